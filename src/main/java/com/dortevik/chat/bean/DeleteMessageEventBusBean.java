/*
 * Carries a list of message ids, a conversation id and a from value, with plain getters and
 * setters and no other behaviour.
 */
package com.dortevik.chat.bean;

import java.util.ArrayList;

public class DeleteMessageEventBusBean {
    private ArrayList<String> messageIds;
    /**
     * The conversation id is written with setConversationid and read with getConversationId; the
     * two names are spelled differently.
     */
    private String mConversationid, from;

    public ArrayList<String> getMessageIds() {
        return messageIds;
    }

    public void setMessageIds(ArrayList<String> messageIds) {
        this.messageIds = messageIds;
    }

    public String getConversationId() {
        return mConversationid;
    }

    public void setConversationid(String conversationId) {
        this.mConversationid = conversationId;

    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
