package com.dortevik.feeds.feedDetails;

import java.util.List;

/**
 * One comment on a feed with the replies made to it (newest first).
 */
public class CommentsBean {
    private Integer id;
    private String fullName, comment, replyCount, createdDate, profileImage;
    private List<ReplyBean> replies;

    public CommentsBean(Integer id, String fullName, String comment, String replyCount, String createdDate,
                        String profileImage, List<ReplyBean> replies) {
        this.id = id;
        this.fullName = fullName;
        this.comment = comment;
        this.replyCount = replyCount;
        this.createdDate = createdDate;
        this.profileImage = profileImage;
        this.replies = replies;
    }

    public Integer getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public String getComment() {
        return comment;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public List<ReplyBean> getReplies() {
        return replies;
    }
}
