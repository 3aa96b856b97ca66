package com.dortevik.home.newbie;

/** Sticky event: a user was reported (and blocked when isBlocked); the list drops that user. */
public class NewbieReportEvent {
    private final boolean blocked;
    private final String userId;

    public NewbieReportEvent(boolean blocked, String userId) {
        this.blocked = blocked;
        this.userId = userId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getUserId() {
        return userId;
    }
}
