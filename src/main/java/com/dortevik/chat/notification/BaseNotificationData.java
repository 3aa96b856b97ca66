package com.dortevik.chat.notification;

/**
 * What a notification and its channel (Android O and later) are built from: the content, its
 * priority, and the channel's id, name, description, importance, category, vibration, lights,
 * lock-screen visibility and sound.
 */
public abstract class BaseNotificationData {
    protected String mContentTitle;
    protected String mContentText;
    protected int mPriority;

    protected String mChannelId;
    protected String mChannelName;
    protected String mChannelDescription;
    protected int mChannelImportance;
    protected String mChannelCategory;
    protected boolean mChannelEnableVibrate;
    protected boolean mChannelEnableLights;
    protected int mChannelLockscreenVisibility;
    protected int mCustomNotificationSound;

    public String getContentTitle() {
        return mContentTitle;
    }

    public String getContentText() {
        return mContentText;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getChannelDescription() {
        return mChannelDescription;
    }

    public int getChannelImportance() {
        return mChannelImportance;
    }

    public String getChannelCategory() {
        return mChannelCategory;
    }

    public boolean isChannelEnableVibrate() {
        return mChannelEnableVibrate;
    }

    public int getChannelLockscreenVisibility() {
        return mChannelLockscreenVisibility;
    }

    public int getCustomNotificationSound() {
        return mCustomNotificationSound;
    }
}
