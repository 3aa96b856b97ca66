package com.dortevik.home;

/** Sticky event: the unread notification count the server sent with a location update. */
public class NotificationCount {
    private final String count;

    public NotificationCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
