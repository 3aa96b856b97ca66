package com.dortevik.home.onlineUsers;

import com.dortevik.home.UserReportEvent;

/** Sticky event for this list: a user was reported (and blocked when isBlocked); the list drops that user. */
public class OnlineReportEvent extends UserReportEvent {
    public OnlineReportEvent(boolean blocked, String userId) {
        super(blocked, userId);
    }
}
