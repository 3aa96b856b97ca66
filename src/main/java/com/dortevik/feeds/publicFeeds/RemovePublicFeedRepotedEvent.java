/*
 * Mutable holder of one int feed id, which is zero until setFeedId is called.
 */
package com.dortevik.feeds.publicFeeds;

public class RemovePublicFeedRepotedEvent {
    private int feedId;

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }
}
