package com.dortevik.home.newbie;

import com.dortevik.home.UserReportEvent;

/** Sticky event for this list: a user was reported (and blocked when isBlocked); the list drops that user. */
public class NewbieReportEvent extends UserReportEvent {
    public NewbieReportEvent(boolean blocked, String userId) {
        super(blocked, userId);
    }
}
