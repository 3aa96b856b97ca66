/*
 * Holds the state for one conversation entry. This covers receiver identity, last-message details,
 * unread count, block, mute and online state, and UI flags such as selection and typing. All of it
 * is plain fields with getters and setters. The one piece of behaviour is compareTo, which orders
 * entries by the long timeStamp with the newest first, so sorting a list puts the most recent
 * conversation at the top. Fields are declared in several places, often next to their accessors.
 */
package com.dortevik.chat.bean.user;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * No field is transient, so the UI flags isSelected, isTyping and isAppInForground are written
 * along with the data whenever an instance is serialized.
 */
public class ConversationUserBean implements Serializable, Comparable<ConversationUserBean> {
    private String conversationId;
    private int unread;
    private String receiverId;
    private String receiverName;
    private String lastMessage;
    private String receiverImage;
    private String lastMessageTimestamp;
    private String lastMessageId;
    private int lastMessageType;
    private String messageType;
    private String readStatus;
    private long bytes;
    private String mimeType;
    private String secureUrl;
    private String lastMessageSenderId;
    private String isProfileMute;
    private String  expiryTime;
    private String blockId;
    private int messageSyncStatus;
    private int messageReadStatus;
    private int isPaid;
    /**
     * Public and without accessors, so callers read and write it directly. It starts false.
     */
    public boolean isAppInForground;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Public as well as wrapped by isSelected and setSelected, so direct writes bypass the setter.
     */
    public boolean isSelected;

    public String getLastMessageSenderId() {
        return lastMessageSenderId;
    }

    public void setLastMessageSenderId(String lastMessageSenderId) {
        this.lastMessageSenderId = lastMessageSenderId;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Declared after its accessors and starts at 0 until setIsAdmin is called.
     */
    private int  isAdmin;
    public ConversationUserBean(){}

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public int getBlockedUserStatus() {
        return blockedUserStatus;
    }

    public void setBlockedUserStatus(int blockedUserStatus) {
        this.blockedUserStatus = blockedUserStatus;
    }

    private int blockedUserStatus;

    /**
     * isProfileMute has two accessor pairs that share one String field:
     * getIsProfileMute/setIsProfileMute and isProfileMute/setProfileMute. A write through either
     * pair is seen by both getters.
     */
    public String getIsProfileMute() {
        return isProfileMute;
    }

    public void setIsProfileMute(String isProfileMute) {
        this.isProfileMute = isProfileMute;
    }

    public String  getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String  expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String  isProfileMute() {
        return isProfileMute;
    }

    public void setProfileMute(String  profileMute) {
        isProfileMute = profileMute;
    }

    /**
     * Only this long timeStamp drives ordering; the String lastMessageTimestamp plays no part in
     * compareTo.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isTyping() {
        return isTyping;
    }

    public void setTyping(boolean typing) {
        isTyping = typing;
    }

    private long  timeStamp;
    private boolean  isTyping;

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    private String  onlineStatus;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverImage() {
        return receiverImage;
    }

    public void setReceiverImage(String receiverImage) {
        this.receiverImage = receiverImage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getLastMessageType() {
        return lastMessageType;
    }

    public void setLastMessageType(int lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public String getLastMessageTimestamp() {
        return lastMessageTimestamp;
    }

    public void setLastMessageTimestamp(String lastMessageTimestamp) {
        this.lastMessageTimestamp = lastMessageTimestamp;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public String getSecureUrl() {
        return secureUrl;
    }

    public void setSecureUrl(String secureUrl) {
        this.secureUrl = secureUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    // newest first: a larger timestamp sorts earlier
    @Override
    public int compareTo(@androidx.annotation.NonNull ConversationUserBean compare) {

        // With timeStamp 200 against 100, it returns -1, so the 200 entry sorts first; equal
        // values return 0. The result comes from comparisons rather than subtracting the longs, so
        // widely separated values cannot overflow an int.
        return (timeStamp==compare.getTimeStamp())?0:(timeStamp>compare.getTimeStamp())?-1:1;

    }

    @Override
    public String toString() {
        // Falls through to Object.toString, which gives the class name and hash code, so no field
        // values appear when an instance is printed or logged.
        return super.toString();
    }

    /**
     * Plain int that defaults to 0; no code here gives its values any meaning.
     */
    public int getMessageSyncStatus() {
        return messageSyncStatus;
    }

    public void setMessageSyncStatus(int messageSyncStatus) {
        this.messageSyncStatus = messageSyncStatus;
    }

    public int getMessageReadStatus() {
        return messageReadStatus;
    }

    public void setMessageReadStatus(int messageReadStatus) {
        this.messageReadStatus = messageReadStatus;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }
}
