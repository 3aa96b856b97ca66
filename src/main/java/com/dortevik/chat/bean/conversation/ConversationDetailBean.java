/*
 * Holds every field a conversation row can need, on top of the coordinates and address text
 * inherited from PlaceBean, which also makes it Serializable. Every field, inherited ones
 * included, is a String or a primitive, so a whole row can be serialized. Sorting a list of these
 * orders it by timestamp alone. getMessageDefaultId falls back to the local row id when no other
 * id was set. Most fields start as null, 0 or false; only swipeMessage, swipeMessageId and
 * swipeMessageData start as "", so a row without a reply holds no null there.
 */
package com.dortevik.chat.bean.conversation;

import com.dortevik.chat.bean.PlaceBean;

/**
 * One row of a conversation: a message (text, media, location, call notice) or a date header
 * (type 1), with its delivery state, local file, translation and the message it replies to
 * (the swipe fields).
 */
public class ConversationDetailBean extends PlaceBean implements Comparable<ConversationDetailBean> {
    /**
     * Besides naming the local row, this id is what getMessageDefaultId answers with while
     * messageDefaultId is null.
     */
    private String localDBId;
    private String messageId;
    /**
     * Null until set; setting it back to null brings back the fallback to localDBId.
     */
    private String messageDefaultId;
    private String senderId;
    private String receiverId;
    private String conversationId;
    private String mimeType;
    private String body;
    private String lastMessageRead;
    private String secureUrl;
    private String localFilePath;
    private String videoThumb;
    private String date;
    private String dateHeader;
    private String createdAt;
    private String updatedAt;
    private String downloadId;
    /**
     * Kept apart from body; this class never chooses between body and the two translations,
     * whatever isTranslated or currentLanguage hold.
     */
    private String messageInEnglish;
    private String messageInSpanish;
    /** The replied-to message's body and id, "" for none: the rows and the offline sync read them unchecked. */
    private String swipeMessage = "";
    private String swipeMessageId = "";
    /**
     * Unlike the reply body, id and JSON, these reply fields start as null. A row that replies to
     * nothing has null sender, type, url and coordinates here, and 0 in swipeDuration.
     */
    private String swipeSenderId;
    private String swipeMimeType;
    private String swipeSecureUrl;
    private String swipeLatitude;
    private String swipeLongitude;
    /** The replied-to message as JSON, "" for none (the socket emitter sends it only when not empty). */
    private String swipeMessageData = "";
    private int type;
    private int readStatus;
    private int syncStatus;
    private int isFileDownloaded;
    private int blockUserStatus;
    private int isTranslated;
    private int currentLanguage;
    private int audioCurrentProgress;
    private int requestCode;
    private int isFileCompress;
    private int adapterPosition;
    /**
     * Public, and also reachable through its getter and setter; both ways read and write this same
     * int.
     */
    public int isAudioPlaying;
    /**
     * The only key compareTo uses; no other field breaks ties.
     */
    private long timestamp;
    private long bytes;
    private long duration;
    private long swipeDuration;
    private boolean edited;
    private boolean trash;
    private boolean seekToEnable;
    private boolean swipeSelected;

    public String getLocalDBId() {
        return localDBId;
    }

    public void setLocalDBId(String localDBId) {
        this.localDBId = localDBId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /** The adapter keys row selection by this id; unless set, it is the local row id the screen selects by. */
    public String getMessageDefaultId() {
        // An empty string is not null, so it is returned as it is. For example, with
        // messageDefaultId null and localDBId "17" the answer is "17"; after
        // setMessageDefaultId("abc") it is "abc".
        return messageDefaultId != null ? messageDefaultId : localDBId;
    }

    public void setMessageDefaultId(String messageDefaultId) {
        this.messageDefaultId = messageDefaultId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getLastMessageRead() {
        return lastMessageRead;
    }

    public void setLastMessageRead(String lastMessageRead) {
        this.lastMessageRead = lastMessageRead;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSecureUrl() {
        return secureUrl;
    }

    public void setSecureUrl(String secureUrl) {
        this.secureUrl = secureUrl;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateHeader() {
        return dateHeader;
    }

    public void setDateHeader(String dateHeader) {
        this.dateHeader = dateHeader;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getMessageInEnglish() {
        return messageInEnglish;
    }

    public void setMessageInEnglish(String messageInEnglish) {
        this.messageInEnglish = messageInEnglish;
    }

    public String getMessageInSpanish() {
        return messageInSpanish;
    }

    public void setMessageInSpanish(String messageInSpanish) {
        this.messageInSpanish = messageInSpanish;
    }

    public String getSwipeMessage() {
        return swipeMessage;
    }

    public void setSwipeMessage(String swipeMessage) {
        // Pass "" rather than null for a row without a reply, since readers use this value
        // unchecked.
        this.swipeMessage = swipeMessage;
    }

    public String getSwipeMessageId() {
        return swipeMessageId;
    }

    public void setSwipeMessageId(String swipeMessageId) {
        // Same rule as the reply body: "" marks no reply.
        this.swipeMessageId = swipeMessageId;
    }

    public String getSwipeSenderId() {
        return swipeSenderId;
    }

    public void setSwipeSenderId(String swipeSenderId) {
        this.swipeSenderId = swipeSenderId;
    }

    public String getSwipeMimeType() {
        return swipeMimeType;
    }

    public void setSwipeMimeType(String swipeMimeType) {
        this.swipeMimeType = swipeMimeType;
    }

    public String getSwipeSecureUrl() {
        return swipeSecureUrl;
    }

    public void setSwipeSecureUrl(String swipeSecureUrl) {
        this.swipeSecureUrl = swipeSecureUrl;
    }

    public String getSwipeLatitude() {
        return swipeLatitude;
    }

    public void setSwipeLatitude(String swipeLatitude) {
        this.swipeLatitude = swipeLatitude;
    }

    public String getSwipeLongitude() {
        return swipeLongitude;
    }

    public void setSwipeLongitude(String swipeLongitude) {
        this.swipeLongitude = swipeLongitude;
    }

    public String getSwipeMessageData() {
        return swipeMessageData;
    }

    public void setSwipeMessageData(String swipeMessageData) {
        // Keep "" for no reply; a null here would not match the empty-string check the socket
        // emitter makes.
        this.swipeMessageData = swipeMessageData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getIsFileDownloaded() {
        return isFileDownloaded;
    }

    public void setIsFileDownloaded(int isFileDownloaded) {
        this.isFileDownloaded = isFileDownloaded;
    }

    public int getBlockUserStatus() {
        return blockUserStatus;
    }

    public void setBlockUserStatus(int blockUserStatus) {
        this.blockUserStatus = blockUserStatus;
    }

    public int getIsTranslated() {
        return isTranslated;
    }

    public void setIsTranslated(int isTranslated) {
        this.isTranslated = isTranslated;
    }

    public int getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(int currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public int getAudioCurrentProgress() {
        return audioCurrentProgress;
    }

    public void setAudioCurrentProgress(int audioCurrentProgress) {
        this.audioCurrentProgress = audioCurrentProgress;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getIsFileCompress() {
        return isFileCompress;
    }

    public void setIsFileCompress(int isFileCompress) {
        this.isFileCompress = isFileCompress;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void setAdapterPosition(int adapterPosition) {
        // Stored as plain data; nothing in this class keeps it in step with where the row really
        // sits in a list.
        this.adapterPosition = adapterPosition;
    }

    public int getIsAudioPlaying() {
        return isAudioPlaying;
    }

    public void setIsAudioPlaying(int isAudioPlaying) {
        this.isAudioPlaying = isAudioPlaying;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Changing this after a list was sorted leaves that list out of order until it is sorted
     * again.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSwipeDuration() {
        return swipeDuration;
    }

    public void setSwipeDuration(long swipeDuration) {
        this.swipeDuration = swipeDuration;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isTrash() {
        return trash;
    }

    public void setTrash(boolean trash) {
        this.trash = trash;
    }

    public boolean isSeekToEnable() {
        return seekToEnable;
    }

    public void setSeekToEnable(boolean seekToEnable) {
        this.seekToEnable = seekToEnable;
    }

    public boolean isSwipeSelected() {
        return swipeSelected;
    }

    public void setSwipeSelected(boolean swipeSelected) {
        this.swipeSelected = swipeSelected;
    }

    /** Oldest first: messages are ordered by their timestamp. */
    @Override
    public int compareTo(ConversationDetailBean other) {
        // Long.compare avoids the overflow that subtracting two long timestamps and casting to int
        // could hit. For example, 1000 against 2000 gives a negative result, so 1000 sorts first.
        // Equal timestamps compare as 0, and a stable sort such as Collections.sort keeps those
        // rows in their earlier order. In a sorted set or map keyed by this order, two rows with
        // the same timestamp count as the same key, so only one of them is kept.
        return Long.compare(timestamp, other.timestamp);
    }
}
