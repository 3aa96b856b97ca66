package com.dortevik.chat.bean;

/** A block (status 1) or unblock (0) between two users, from the friend.block socket event. */
public class BlockStatusBean {
    private int status;
    private String to;
    private String from;
    public String blockId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }
}
