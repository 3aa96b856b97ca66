package com.dortevik.home.nearBy;

import com.dortevik.home.UserReportEvent;

/** Sticky event for this list: a user was reported (and blocked when isBlocked); the list drops that user. */
public class NearByReportEvent extends UserReportEvent {
    public NearByReportEvent(boolean blocked, String userId) {
        super(blocked, userId);
    }
}
