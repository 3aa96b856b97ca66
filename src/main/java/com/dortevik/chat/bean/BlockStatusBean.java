package com.dortevik.chat.bean;

/** A block (status 1) or unblock (0) between two users, from the friend.block socket event. */
public class BlockStatusBean extends UserPairBean {
    private int status;
    public String blockId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }
}
