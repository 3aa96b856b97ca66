package com.dortevik.chat.bean.user;

import java.util.ArrayList;

/** The parsed chat list: one ConversationUserBean per conversation. */
public class ConversationUserResponseBean {
    private ArrayList<ConversationUserBean> data;

    public ArrayList<ConversationUserBean> getData() {
        return data;
    }

    public void setData(ArrayList<ConversationUserBean> data) {
        this.data = data;
    }
}
