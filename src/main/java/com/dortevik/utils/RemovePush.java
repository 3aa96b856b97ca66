/*
 * Cancels this app's notifications through the system NotificationManager, either one by id or all
 * at once. Both methods look up the service from the application context.
 */
package com.dortevik.utils;

import android.app.NotificationManager;
import android.content.Context;

public class RemovePush {
  /**
   * Only removes a notification posted with this exact id.
   */
  public static void removeNotification(Context context, int id) {

    NotificationManager notificationManager =
        (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    notificationManager.cancel(id);
  }

  public static void removeAllNotification(Context context) {

    NotificationManager notificationManager =
        (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    notificationManager.cancelAll();
  }
}
