package com.dortevik.feeds.userFeeds;

/**
 * Carries the id of a deleted feed so that the list holding it can drop that row.
 */
public class RemoveUsersFeedEvent {
    private Integer feedId;

    public RemoveUsersFeedEvent(Integer feedId) {
        this.feedId = feedId;
    }

    public Integer getFeedId() {
        return feedId;
    }
}
