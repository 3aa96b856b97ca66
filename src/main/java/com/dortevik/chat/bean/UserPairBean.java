package com.dortevik.chat.bean;

/** The two users of a socket event: the one it comes from and the one it goes to. */
public class UserPairBean {
    private String to;
    private String from;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
