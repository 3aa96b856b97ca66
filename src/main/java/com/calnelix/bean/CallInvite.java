/*
 * Holds the details of one call invite as a plain data object: the call type, the room and
 * conversation ids, the host's id, name and profile image, the logged-in user's id, type, name and
 * profile image, and an access token. Every field is private behind a getter and setter that store
 * and return the value as given, with no checks. Anything unset reads back as null, or as 0 for
 * the call type.
 */
package com.calnelix.bean;

import java.io.Serializable;

/**
 * Implementing Serializable lets the whole invite be written and read back with Java
 * serialization. No serialVersionUID is declared, so adding, removing or retyping a field changes
 * the computed one, and copies written before the change no longer load.
 */
public class CallInvite implements Serializable
{

    private int mCallType;
    private  String roomId;
    private  String mConversationId;

    private  String mHostProfileImg;
    private  String mHostUserName;
    private  String mHostUserId;
    private  String mLoggedInUserId;
    private  String mLoggedInUserType;

    private  String mLoggedInProfileImg;
    private  String mLoggedInUserName;
    private  String accessToken;



    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public void setConversationId(String mConversationId) {
        this.mConversationId = mConversationId;
    }

    public String getHostProfileImg() {
        return mHostProfileImg;
    }

    public void setHostProfileImg(String mHostProfileImg) {
        this.mHostProfileImg = mHostProfileImg;
    }

    public String getHostUserName() {
        return mHostUserName;
    }

    public void setHostUserName(String mHostUserName) {
        this.mHostUserName = mHostUserName;
    }

    public String getHostUserId() {
        return mHostUserId;
    }

    public void setHostUserId(String mHostUserId) {
        this.mHostUserId = mHostUserId;
    }

    public String getLoggedInUserId() {
        return mLoggedInUserId;
    }

    public void setLoggedInUserId(String mLoggedInUserId) {
        this.mLoggedInUserId = mLoggedInUserId;
    }

    public String getLoggedInUserType() {
        return mLoggedInUserType;
    }

    public void setLoggedInUserType(String mLoggedInUserType) {
        this.mLoggedInUserType = mLoggedInUserType;
    }

    public String getLoggedInProfileImg() {
        return mLoggedInProfileImg;
    }

    public void setLoggedInProfileImg(String mLoggedInProfileImg) {
        this.mLoggedInProfileImg = mLoggedInProfileImg;
    }

    public String getLoggedInUserName() {
        return mLoggedInUserName;
    }

    public void setLoggedInUserName(String mLoggedInUserName) {
        this.mLoggedInUserName = mLoggedInUserName;
    }


    public int getCallType() {
        return mCallType;
    }

    public void setCallType(int mCallType) {
        this.mCallType = mCallType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
