package com.dortevik.home.searchUsers;

import com.dortevik.home.UserReportEvent;

/** Sticky event for this list: a user was reported (and blocked when isBlocked); the list drops that user. */
public class SearchUsersReportEvent extends UserReportEvent {
    public SearchUsersReportEvent(boolean blocked, String userId) {
        super(blocked, userId);
    }
}
