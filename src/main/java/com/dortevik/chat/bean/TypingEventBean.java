/*
 * Carries a typing indicator as three strings: an id, the sender in from and the text in messages,
 * each null until its setter runs.
 */
package com.dortevik.chat.bean;

/** A typing indicator from the typing.listener socket event. */
public class TypingEventBean {
    private String id;
    private String from;
    private String messages;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }
}
