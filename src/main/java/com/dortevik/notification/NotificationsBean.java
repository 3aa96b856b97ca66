/*
 * Holds one notification row: the server's fields as strings, a local selection flag and,
 * depending on its type, a user or feed bean attached after construction. Once the row is built,
 * only isRead, selected and the two attached beans can change. Identity rests on id alone, so
 * contains checks and hash sets treat a refetched row as the one already present.
 */
package com.dortevik.notification;

import com.dortevik.feeds.MyFeedsBean;
import com.dortevik.home.nearBy.UsersBean;

import java.util.Objects;

/**
 * One row of the notifications tab as the server sends it. file_id holds the entity id the
 * notification points at (a conversation, gallery file, feed...). A user-type notification carries
 * usersBean, a feed-type one feedsBean. Two beans are equal when their ids are, so a page fetched
 * again adds no duplicates.
 */
public class NotificationsBean {
    /**
     * isRead is a string, as the server sends it; setIsRead lets a row be marked read locally
     * without fetching it again.
     */
    private String id, message, url, createdDate, languageId, messageId, senderId, senderName, senderImage,
            isRead, file_id, isReported, userBlockStatus;
    /**
     * Local UI state that the server never sends and that plays no part in equality.
     */
    private boolean selected;
    /**
     * Both stay null until set, and which one is set depends on the notification type, so check
     * for null before use.
     */
    private UsersBean usersBean;
    private MyFeedsBean feedsBean;

    public NotificationsBean(String id, String message, String url, String createdDate, String languageId,
                             String messageId, String senderId, String senderName, String senderImage, String isRead,
                             String file_id, String isReported, String userBlockStatus) {
        this.id = id;
        this.message = message;
        this.url = url;
        this.createdDate = createdDate;
        this.languageId = languageId;
        this.messageId = messageId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderImage = senderImage;
        this.isRead = isRead;
        this.file_id = file_id;
        this.isReported = isReported;
        this.userBlockStatus = userBlockStatus;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getFile_id() {
        return file_id;
    }

    public String getIsReported() {
        return isReported;
    }

    public String getUserBlockStatus() {
        return userBlockStatus;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public UsersBean getUsersBean() {
        return usersBean;
    }

    public void setUsersBean(UsersBean usersBean) {
        this.usersBean = usersBean;
    }

    public MyFeedsBean getFeedsBean() {
        return feedsBean;
    }

    public void setFeedsBean(MyFeedsBean feedsBean) {
        this.feedsBean = feedsBean;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationsBean)) return false;
        // Rows with the same id are equal even if their other fields differ, and two rows with
        // null ids are equal too.
        return Objects.equals(id, ((NotificationsBean) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, as hash collections need; a null id hashes
        // to 0.
        return Objects.hashCode(id);
    }
}
