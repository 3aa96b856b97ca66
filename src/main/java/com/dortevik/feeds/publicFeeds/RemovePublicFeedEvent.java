package com.dortevik.feeds.publicFeeds;

/**
 * Carries the id of a deleted feed so that the list holding it can drop that row.
 */
public class RemovePublicFeedEvent {
    private Integer feedId;

    public RemovePublicFeedEvent(Integer feedId) {
        this.feedId = feedId;
    }

    public Integer getFeedId() {
        return feedId;
    }
}
