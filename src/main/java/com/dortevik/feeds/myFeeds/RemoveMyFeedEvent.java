package com.dortevik.feeds.myFeeds;

/**
 * Carries the id of a deleted feed so that the list holding it can drop that row.
 */
public class RemoveMyFeedEvent {
    private Integer feedId;

    public RemoveMyFeedEvent(Integer feedId) {
        this.feedId = feedId;
    }

    public Integer getFeedId() {
        return feedId;
    }
}
