package com.dortevik.home;

/**
 * Body of the sticky "user reported" events (one subclass per list, each its own EventBus type):
 * a user was reported (and blocked when isBlocked); the list drops that user.
 */
public abstract class UserReportEvent {
    private final boolean blocked;
    private final String userId;

    protected UserReportEvent(boolean blocked, String userId) {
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
