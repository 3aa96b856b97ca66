/*
 * Names the conversation and the message a receipt is about. readStatusType holds 2 for delivered
 * or 3 for read, and the two users come from the inherited to and from fields.
 */
package com.dortevik.chat.bean;

/** Delivery (type 2) or read (type 3) receipt of a message. */
public class MessageReadStatusBean extends UserPairBean {
    private String conversationId;
    private String messageId;
    private int readStatusType;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getReadStatusType() {
        return readStatusType;
    }

    public void setReadStatusType(int readStatusType) {
        this.readStatusType = readStatusType;
    }
}
