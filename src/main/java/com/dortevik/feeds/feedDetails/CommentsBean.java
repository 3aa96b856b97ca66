package com.dortevik.feeds.feedDetails;

import java.util.List;

/**
 * One comment on a feed (the same fields as a reply) with the replies made to it (newest first).
 */
public class CommentsBean extends ReplyBean {
    private List<ReplyBean> replies;

    public CommentsBean(Integer id, String fullName, String comment, String replyCount, String createdDate,
                        String profileImage, List<ReplyBean> replies) {
        super(id, fullName, comment, replyCount, createdDate, profileImage);
        this.replies = replies;
    }

    public List<ReplyBean> getReplies() {
        return replies;
    }
}
