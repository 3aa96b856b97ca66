package com.dortevik.home.nearBy;

/** Sticky event: a request was sent to the user with this id; the card lists drop that user. */
public class RemoveUserRequestSendEvent {
    private final String position;

    public RemoveUserRequestSendEvent(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }
}
