/*
 * Pairs a feed bean with an int position in a mutable holder. The constructor sets both values and
 * each has a getter and a setter, with no checks on either value.
 */
package com.dortevik.feeds.publicFeeds;

import com.dortevik.feeds.MyFeedsBean;

public class PublicFeedEvent {


    private MyFeedsBean myFeedsBean;
    private int position;

    public PublicFeedEvent(MyFeedsBean myFeedsBean, int position) {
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
