/*
 * Pairs a friend id with a presence flag kept as text, "1" or "0", so it compares as a string, not
 * a number; both are null until set.
 */
package com.dortevik.chat.bean;

/** Presence of a friend: status "1" online, "0" offline. */
public class OnlineFriendStatusBean {
    private String friendId;
    private String status;

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
