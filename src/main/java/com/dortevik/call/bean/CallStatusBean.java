package com.dortevik.call.bean;

/** Status of a call pushed to the call screen: 1 rejected, 0 other. */
public class CallStatusBean {
    private int callStatus;
    private String roomId;
    private String senderId;

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
}
