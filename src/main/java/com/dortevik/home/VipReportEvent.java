package com.dortevik.home;

/** Sticky event for this list: a user was reported (and blocked when isBlocked); the list drops that user. */
public class VipReportEvent extends UserReportEvent {
    public VipReportEvent(boolean blocked, String userId) {
        super(blocked, userId);
    }
}
