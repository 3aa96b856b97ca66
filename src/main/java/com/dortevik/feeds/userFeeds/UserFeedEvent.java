package com.dortevik.feeds.userFeeds;

import com.dortevik.feeds.MyFeedsBean;

/**
 * Pairs an edited feed with its position in a user's feed list so that row can be replaced.
 */
public class UserFeedEvent {
    private MyFeedsBean myFeedsBean;
    private int position;

    public UserFeedEvent(MyFeedsBean myFeedsBean, int position) {
        this.myFeedsBean = myFeedsBean;
        this.position = position;
    }

    public MyFeedsBean getMyFeedsBean() {
        return myFeedsBean;
    }

    public int getPosition() {
        return position;
    }
}
