/*
 * Keeps chat-wide conversation state in one place: static maps of unread-message counts and
 * missed-call notification counts keyed by string, a static set of user ids, and a lazily created
 * instance holding two lists of ConversationDetailBean. getInstance builds the instance on first
 * use. clearConversationInstance empties both count maps and drops the instance, so the next
 * getInstance call starts with fresh empty lists. The usersID set is left as it is by that reset.
 */
package com.dortevik.chat;

import com.dortevik.chat.bean.conversation.ConversationDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ConversationSingleton {

    private static ConversationSingleton mInstance;
    public static HashMap<String, Integer> mConversationUnReadMessageCount = new HashMap<>();
    public static HashMap<String, Integer> missedCallNotificationCount = new HashMap<>();
    public static Set<String > usersID = new HashSet<>();

    public ArrayList<ConversationDetailBean> getConversationProfileMediaList() {
        return mConversationProfileMediaList;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getConversationProfileMediaList.
     */
    public void setConversationProfileMediaList(ArrayList<ConversationDetailBean> mConversationProfileMediaList) {
        this.mConversationProfileMediaList = mConversationProfileMediaList;
    }

    public ArrayList<ConversationDetailBean> getConversationMediaDetailList() {
        return mConversationMediaDetailList;
    }

    public void setConversationMediaDetailList(ArrayList<ConversationDetailBean> mConversationMediaDetailList) {
        this.mConversationMediaDetailList = mConversationMediaDetailList;
    }

    private ArrayList<ConversationDetailBean> mConversationProfileMediaList = new ArrayList();
    private ArrayList<ConversationDetailBean> mConversationMediaDetailList = new ArrayList();


    /**
     * Returns the same object until clearConversationInstance nulls it, so lists set through the
     * setters are shared by every caller in between.
     */
    public static ConversationSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ConversationSingleton();
        }
        return mInstance;
    }

    public static void clearConversationInstance() {
        mConversationUnReadMessageCount.clear();
        ConversationSingleton.missedCallNotificationCount.clear();
        mInstance = null;
    }
}
