package com.dortevik.home;

/** Sticky event: the user rated a friend; the lists copy the new rating onto that friend's row. */
public class EventBusRateUser {
    private String friendId;
    private float rating;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
