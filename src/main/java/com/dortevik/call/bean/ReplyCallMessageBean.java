package com.dortevik.call.bean;

/** A quick reply chosen while declining a call. */
public class ReplyCallMessageBean {
    private String selectedMessage;

    public String getSelectedMessage() {
        return selectedMessage;
    }

    public void setSelectedMessage(String selectedMessage) {
        this.selectedMessage = selectedMessage;
    }
}
