/*
 * Carries a feed item together with its list position, so both values travel as one event object;
 * setters let either value be changed after creation.
 */
package com.dortevik.feeds.myFeeds;

import com.dortevik.feeds.MyFeedsBean;

public class MyFeedEvent {
    private MyFeedsBean myFeedsBean;
    private int position;
    public MyFeedEvent(MyFeedsBean myFeedsBean, int position){
        this.myFeedsBean = myFeedsBean;
        this.position = position;
    }
    public MyFeedsBean getMyFeedsBean() {
        return myFeedsBean;
    }

    public void setMyFeedsBean(MyFeedsBean myFeedsBean) {
        this.myFeedsBean = myFeedsBean;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
