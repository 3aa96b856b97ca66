/*
 * Holds one public id that is set in the constructor and can still be reassigned directly
 * afterwards.
 */
package com.dortevik.chat.bean.conversation;

public class ClearBadge {
    public String id;

    public ClearBadge(String id) {
        this.id = id;
    }
}
