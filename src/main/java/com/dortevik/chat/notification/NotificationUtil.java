package com.dortevik.chat.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

public class NotificationUtil {


    public static String createNotificationChannel(Context context, BaseNotificationData notificationData) {

        if(Build.VERSION.SDK_INT<26)
            return null;

        // NotificationChannels are required for Notifications on O (API 26) and above.


        // The id of the channel.
        String channelId = notificationData.getChannelId();

        // The user-visible name of the channel.
        CharSequence channelName = notificationData.getChannelName();

        // The user-visible description of the channel.
        String channelDescription = notificationData.getChannelDescription();
        int channelImportance = notificationData.getChannelImportance();
        boolean channelEnableVibrate = notificationData.isChannelEnableVibrate();
        int channelLockscreenVisibility = notificationData.getChannelLockscreenVisibility();

        // Initializes NotificationChannel.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableVibration(channelEnableVibrate);
        notificationChannel.setLockscreenVisibility(channelLockscreenVisibility);
        notificationChannel.enableLights(notificationData.mChannelEnableLights);
        notificationChannel.setLightColor(Color.WHITE);

        int customNotificationSound = notificationData.getCustomNotificationSound();
        if(customNotificationSound != 0) {

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            Uri uri = BigTextStyleConversation.resourceToUri(context, customNotificationSound);
            notificationChannel.setSound(uri, attributes);
        }

        // Adds NotificationChannel to system. Attempting to create an
        // existing notification channel with its original values performs
        // no operation, so it's safe to perform the below sequence.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);

        return channelId;
    }
}
