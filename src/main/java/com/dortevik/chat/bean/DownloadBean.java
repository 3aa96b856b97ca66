/*
 * Wraps a single ConversationDetailBean in its own type. The wrapped bean is null until the setter
 * is called.
 */
package com.dortevik.chat.bean;

import com.dortevik.chat.bean.conversation.ConversationDetailBean;

public class DownloadBean {
    private ConversationDetailBean mConversationDetail;

    public ConversationDetailBean getmConversationDetail() {
        return mConversationDetail;
    }

    public void setmConversationDetail(ConversationDetailBean mConversationDetail) {
        this.mConversationDetail = mConversationDetail;
    }
}
