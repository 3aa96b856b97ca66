/*
 * Keeps one shared NotificationCompat.Builder for the whole process; each set call replaces the
 * previous builder, and get returns null until set has been called once.
 */
package com.dortevik.chat.notification;

import androidx.core.app.NotificationCompat;

public final class GlobalNotificationBuilder {


    private static NotificationCompat.Builder sGlobalNotificationCompatBuilder;//Global instance of notificationCompat builder
    private GlobalNotificationBuilder() {
    }


    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder instance) {

        sGlobalNotificationCompatBuilder = instance;

    }


    public static NotificationCompat.Builder getNotificationCompatBuilderInstance() {

        return sGlobalNotificationCompatBuilder;

    }
}
