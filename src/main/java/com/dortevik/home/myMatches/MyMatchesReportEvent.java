package com.dortevik.home.myMatches;

import com.dortevik.home.UserReportEvent;

/** Sticky event for this list: a user was reported (and blocked when isBlocked); the list drops that user. */
public class MyMatchesReportEvent extends UserReportEvent {
    public MyMatchesReportEvent(boolean blocked, String userId) {
        super(blocked, userId);
    }
}
