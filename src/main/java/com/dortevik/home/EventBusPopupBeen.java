package com.dortevik.home;

/** Sticky event: an "available" push arrived while the app is in front; carries its message. */
public class EventBusPopupBeen {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
