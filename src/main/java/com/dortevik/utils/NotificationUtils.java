/*
 * Builds and posts the app's Android notifications. Public show methods return early when the
 * message is empty and otherwise hand the title, message, image URL and numbers to one of three
 * private builders. Each builder picks a large icon: the launcher icon for "logo", otherwise a
 * circle-cropped image fetched through Glide. It then gets display and channel settings from
 * BigTextStyleConversation and creates the channel through NotificationUtil. After posting a
 * big-text notification, it badges the launcher icon on MIUI and turns the screen on if it is off.
 * The ongoing notification, cancel helpers and system-property lookup work on their own.
 */
package com.dortevik.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.dortevik.R;
import com.dortevik.chat.notification.BigTextStyleConversation;
import com.dortevik.chat.notification.GlobalNotificationBuilder;
import com.dortevik.chat.notification.NotificationUtil;
import com.dortevik.chat.utils.GlideUtils;
import com.dortevik.chat.utils.NumberConversion;
import com.dortevik.chat.utils.ValidationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

public class NotificationUtils{
  private static String TAG = NotificationUtils.class.getSimpleName();

  public static final String CHANNEL_ID = "102";
  public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
  public static final int PUSH_NOTIFICATION = 1000;

  /**
   * These type codes are public, static and not final, so any code can reassign them at run time.
   */
  public static int NOTIFICATION_ID = 100;
  public static int FRIEND_REQUEST = 1;
  public static int ACCEPT_FRIEND_REQUEST = 2;
  public static int TAGGED_IN_FEED = 3;
  public static int FEED_COMMENT = 4;
  public static int FEED_COMMENT_REPLY = 5;
  public static int FEED_LIKE = 6;
  public static int RECEIVE_GIFT = 7;
  public static int RECEIVE_GIFTS = 8;
  public static int NOTIFICATION_MISSED_CALL = 12;
  /**
   * NOTIFICATION_CONVERSATION and GREETINGS are both 11, and NOTIFICATION_MISSED_CALL and
   * EMAIL_ACTIVATED are both 12, so a check against one value of a pair also matches the other.
   */
  public static int NOTIFICATION_CONVERSATION = 11;
  public static int GREETINGS = 11;
  public static int EMAIL_ACTIVATED = 12;
  public static int IMAGE_LIKE = 13;
  public static int FEED_REPLY_ON_COMMENT=10;

  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT = 32;
  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE_AND_ACCIDENT = 39;
  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE = 36;
  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_ACCIDENT = 37;
  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_ACCIDENT = 38;
  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE = 31;
  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE = 30;

  private SessionMgmt sessionMgmt;
  private Context mContext;

  public static int ADMIN_BEVIP_PUSH = 29;

  /**
   * The context is kept for resources and system services; SessionMgmt supplies the badge count
   * used on MIUI.
   */
  public NotificationUtils(Context mContext) {
    sessionMgmt = new SessionMgmt(mContext);
    this.mContext = mContext;

  }

  public static int ADMIN_MUNUTES_PUSH = 28;

  public static int FRIEND_ONLINE_PUSH = 27;

  public static int ADMIN_SUBSCRIPTION_PLAN_PUSH = 25;

  public static int AVAILABLE_POPUP = 23;

  public static int VIP_PLAN = 18;

  public static int SUBSCRIPTION_PLAN = 19;

  public static int MISSED_CALL_PUSH = 20;

  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_COUNT = 34;
  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_COUNT = 33;
  public static int NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT_WITH_COUNT = 35;


  public void showNotificationMessage(String title, String message, Intent intent, String imageUrl, int msgCount) {

    if (TextUtils.isEmpty(message)) {
      return;
    }

    // The message serves as both text and big text. msgCount becomes the PendingIntent request
    // code and 3 the channel argument. The notification itself is posted under a random id, so
    // repeated calls add entries rather than replace one.
    generateBigTextStyleNotification(intent, title, message, message, "", imageUrl, msgCount, 3);
  }

  public void showPushNotifications(String title, String message, Intent intent, String imageUrl, String playerId, int msgCount) {

    if (TextUtils.isEmpty(message)) {
      return;
    }

    // Same as above, but also passes playerId, which the push builder loads as a second image for
    // the large icon.
    generatePushNotification(intent, title, message, message, "", imageUrl, playerId, msgCount, 3);
  }

  public void showAvailableNotificationMessage(String title, String message, Intent intent, String imageUrl, int msgCount) {

    if (TextUtils.isEmpty(message)) {
      return;
    }

    // Unlike the other show methods, the popup builder also posts under msgCount, so a later call
    // with the same count replaces the earlier notification.
    setAvailablePopupNotification(intent, title, message, message, "", imageUrl, msgCount, 3);
  }

  public void showNotificationMessageCall(String title, String message, Intent intent, String imageUrl, int msgCount, int notificationId) {

    if (TextUtils.isEmpty(message)) {
      return;
    }

    // Here the caller's notificationId becomes the channel argument, while msgCount is still the
    // PendingIntent request code.
    generateBigTextStyleNotification(intent, title, message, message, "", imageUrl, msgCount, notificationId);
  }

  public void showNotificationMessageConversation(String title, String message, String timeStamp, Intent intent,
                                                  String imageUrl, String chatId, int notificationId) {

    if (TextUtils.isEmpty(message)) {
      return;
    }

    // The request code is 11 plus the integer NumberConversion gives for chatId; if chatId
    // converts to 42, the code is 53, so each chat gets its own PendingIntent.
    generateBigTextStyleNotification(intent, title, message, message, "", imageUrl, NOTIFICATION_CONVERSATION + NumberConversion.convertInInteger(chatId), notificationId);
  }

  /**
   * Only acts when the screen is off. The full wake lock with ACQUIRE_CAUSES_WAKEUP turns the
   * display on, and the partial lock keeps the CPU running. Both are acquired with a 10-second
   * timeout, so they release themselves without an explicit release call.
   */
  private void onScreenLight() {
    final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    //Check if screen is turned on
    boolean isScreenOn = pm.isScreenOn();
    if (!isScreenOn) {

      final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
      wakeLock.acquire(10000);

      PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
      wl_cpu.acquire(10000);// hold for 10 seconds max
    }
  }

  /**
   * Posts under the caller's id, so calling again with the same id updates one entry, and
   * setOnlyAlertOnce keeps those updates silent. The caller supplies and keeps the builder. When
   * isBackUpOngoing is false no content intent is set, so tapping does nothing.
   */
  public void showSmallOnGoingNotification(NotificationCompat.Builder builder, String title, String text, int id, boolean isBackUpOngoing) {
    PendingIntent pendingIntent = null;
    if (isBackUpOngoing) {
      Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      // Fixed request code 120 with FLAG_UPDATE_CURRENT means every such notification shares one
      // PendingIntent that opens the location settings screen.
      pendingIntent = PendingIntent.getActivity(mContext, 120, intent,
          PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
    inboxStyle.addLine(text);
    Notification n = builder.setSmallIcon(R.mipmap.notification_icon).setTicker(title).setWhen(0)
        .setOngoing(true)
        .setContentIntent(pendingIntent)
        .setColor(ContextCompat.getColor(mContext, R.color.chocolateColor))
        .setContentTitle(title).setOnlyAlertOnce(true).setStyle(inboxStyle)
        .setSmallIcon(R.mipmap.notification_icon)
        .setPriority(Notification.PRIORITY_HIGH).setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.launcher_icon))
        .setContentText(text).build();

    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(
        Context.NOTIFICATION_SERVICE);
    notificationManager.notify(id, n);
  }

  public static void clearNotifications(Context context) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(
        Context.NOTIFICATION_SERVICE);

    // Removes every notification this app has posted, including ongoing ones.
    notificationManager.cancelAll();
  }

  public static void clearNotification(Context context, int id) {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(
        Context.NOTIFICATION_SERVICE);

    notificationManager.cancel(id);
  }

  /**
   * A device counts as MIUI when the ro.miui.ui.version.name property is non-empty;
   * TextUtils.isEmpty treats both null and "" as absent.
   */
  public static boolean isMiUi() {
    return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
  }

  /**
   * Runs the getprop shell command as a child process and returns the first line it prints. It
   * returns null if the command fails with an IOException or prints nothing.
   */
  public static String getSystemProperty(String propName) {
    String line;
    BufferedReader input = null;
    try {
      Process p = Runtime.getRuntime().exec("getprop " + propName);
      input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
      line = input.readLine();
      input.close();
    } catch (IOException ex) {
      return null;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return line;
  }

  /**
   * imageUrl and playerId must not be null, because equals is called on them directly. The Glide
   * loads use submit().get(), which blocks until the image arrives. Any load failure is printed
   * and leaves that bitmap null.
   */
  private void generatePushNotification(Intent intent, String title, String message, String bigText, String contentText,
                                        String imageUrl, String playerId, int notificationId, int channelId) {
    Bitmap bitmap = null;
    // "logo" and the empty string both choose the bundled launcher icon; any other non-empty URL
    // is downloaded at 90 by 110 and circle-cropped.
    if (imageUrl.equals("logo") || imageUrl.equals("")) {
      try {
        bitmap = BitmapFactory.decodeResource(mContext.getResources(),
            R.mipmap.launcher_icon);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (!ValidationUtils.isFieldEmpty(imageUrl)) {
      try {
        bitmap = Glide.with(FacebookSdk.getApplicationContext())
            .asBitmap()
            .load(imageUrl)
            .apply(GlideUtils.createRequestOptions(R.drawable.avatar_contact).override(90, 110).circleCrop())
            .submit()
            .get();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    Bitmap playerIcon = null;

    // playerId is loaded as an image address at the same size, without cropping.
    if (!playerId.equals("")) {

      try {
        playerIcon = Glide.with(FacebookSdk.getApplicationContext())
            .asBitmap()
            .load(playerId)
            .apply(GlideUtils.createRequestOptions(R.drawable.avatar_contact).override(90, 110))
            .submit()
            .get();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    Log.d(TAG, "generateBigTextStyleNotification()");
    // The channel argument, 3 from the show methods, decides the title, texts, sound, priority,
    // category and lock-screen visibility returned here.
    BigTextStyleConversation bigTextStyleConversation =
        BigTextStyleConversation.getBigTextStyleConversationData(title, message, bigText, contentText, channelId);

    // The channel is created before the builder because the builder needs the returned channel id.
    String channelIds = NotificationUtil.createNotificationChannel(FacebookSdk.getApplicationContext(), bigTextStyleConversation);
    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
        .bigText(bigTextStyleConversation.getBigText())
        .setBigContentTitle(bigTextStyleConversation.getBigContentTitle())
        .setSummaryText(bigTextStyleConversation.getSummaryText());

    // notificationId here is only the request code; FLAG_ONE_SHOT lets the intent be sent once,
    // and FLAG_UPDATE_CURRENT refreshes extras on an existing one with the same code.
    PendingIntent contentIntent = PendingIntent.getActivity(FacebookSdk.getApplicationContext(), notificationId, intent,
        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(FacebookSdk.getApplicationContext(), channelIds);
    // Stores this builder in GlobalNotificationBuilder, so other code can reach the most recently
    // built notification's builder.
    GlobalNotificationBuilder.setNotificationCompatBuilderInstance(mBuilder);

    if (bitmap != null) {
      mBuilder.setLargeIcon(bitmap);
    } else {
      mBuilder.setLargeIcon(BitmapFactory.decodeResource(FacebookSdk.getApplicationContext().getResources(), R.drawable.avatar_contact));
    }

    int notificationSound = bigTextStyleConversation.getCustomNotificationSound();
    // A non-zero resource id plays that sound and keeps only default lights and vibration; 0 uses
    // all system defaults, including the default sound.
    if (notificationSound != 0) {
      Uri path = BigTextStyleConversation.resourceToUri(FacebookSdk.getApplicationContext(), notificationSound);
      mBuilder.setSound(path);
      mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

    } else {
      mBuilder.setDefaults(Notification.DEFAULT_ALL);
    }

    // The large icon set in this chain replaces the one chosen above: player image first, then the
    // fetched or launcher bitmap, then the avatar placeholder.
    Notification notification = mBuilder.setStyle(bigTextStyle)
        .setContentTitle(bigTextStyleConversation.getContentTitle())
        .setContentText(bigTextStyleConversation.getContentText())
        .setSmallIcon(R.mipmap.notification_icon)
        .setLargeIcon(playerIcon != null ? playerIcon : bitmap != null ? bitmap : BitmapFactory.decodeResource(FacebookSdk.getApplicationContext().getResources(), R.drawable.avatar_contact))
        .setContentIntent(contentIntent)
        .setColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.colorPrimary))
        .setCategory(bigTextStyleConversation.getChannelCategory())
        .setPriority(bigTextStyleConversation.getPriority())
        .setVisibility(bigTextStyleConversation.getChannelLockscreenVisibility())
        .setLights(Color.WHITE, 2000, 3000)
        .build();
    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(FacebookSdk.getApplicationContext());
    // A random id gives each push its own entry, which clearNotification cannot target later
    // because the id is not returned.
    notificationManagerCompat.notify(new Random().nextInt(), notification);

    if (isMiUi()) {
      // On MIUI the badge count is attached to this notification so the launcher icon shows it.
      ShortcutBadger.applyNotification(mContext.getApplicationContext(), notification, sessionMgmt.getBadgeCount());
    }

    // Runs after posting, so the screen turns on with the notification already shown.
    onScreenLight();

  }

  /**
   * Same flow as the push builder, but the image is 120 by 120 and there is no player icon. The
   * large icon is the fetched or launcher bitmap, or the avatar placeholder when loading failed.
   */
  private void generateBigTextStyleNotification(Intent intent, String title, String message, String bigText,
                                                String contentText, String imageUrl, int notificationId, int channelId) {
    Bitmap bitmap = null;

    // Both "logo" and "" pick the launcher icon without a network fetch.
    if (imageUrl.equals("logo") || imageUrl.equals("")) {
      try {
        bitmap = BitmapFactory.decodeResource(mContext.getResources(),
            R.mipmap.launcher_icon);

      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (!ValidationUtils.isFieldEmpty(imageUrl)) {
      try {
        bitmap = Glide.with(FacebookSdk.getApplicationContext())
            .asBitmap()
            .load(imageUrl)
            .apply(GlideUtils.createRequestOptions(R.drawable.avatar_contact).override(120, 120).circleCrop())
            .submit()
            .get();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    Log.d(TAG, "generateBigTextStyleNotification()");
    BigTextStyleConversation bigTextStyleConversation =
        BigTextStyleConversation.getBigTextStyleConversationData(title, message, bigText, contentText, channelId);

    // The channel must exist before the builder is created with its id.
    String channelIds = NotificationUtil.createNotificationChannel(FacebookSdk.getApplicationContext(), bigTextStyleConversation);
    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
        .bigText(bigTextStyleConversation.getBigText())
        .setBigContentTitle(bigTextStyleConversation.getBigContentTitle())
        .setSummaryText(bigTextStyleConversation.getSummaryText());
    // notificationId is the request code, so two notifications built with the same value share one
    // PendingIntent and the later extras win.
    PendingIntent contentIntent = PendingIntent
        .getActivity(FacebookSdk.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(FacebookSdk.getApplicationContext(), channelIds);
    GlobalNotificationBuilder.setNotificationCompatBuilderInstance(mBuilder);
    if (bitmap != null) {
      mBuilder.setLargeIcon(bitmap);
    } else {
      mBuilder.setLargeIcon(BitmapFactory.decodeResource(FacebookSdk.getApplicationContext().getResources(), R.drawable.avatar_contact));
    }
    int notificationSound = bigTextStyleConversation.getCustomNotificationSound();
    if (notificationSound != 0) {
      Uri path = BigTextStyleConversation.resourceToUri(FacebookSdk.getApplicationContext(), notificationSound);
      mBuilder.setSound(path);

      mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
    } else {
      mBuilder.setDefaults(Notification.DEFAULT_ALL);
    }
    Notification notification = mBuilder.setStyle(bigTextStyle)
        .setContentTitle(bigTextStyleConversation.getContentTitle())
        .setContentText(bigTextStyleConversation.getContentText())
        .setSmallIcon(R.mipmap.notification_icon)
        .setContentIntent(contentIntent)
        .setColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.colorPrimary))
        .setCategory(bigTextStyleConversation.getChannelCategory())
        .setPriority(bigTextStyleConversation.getPriority())
        .setVisibility(bigTextStyleConversation.getChannelLockscreenVisibility())
        .setLights(Color.WHITE, 2000, 3000)
        .build();

    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(FacebookSdk.getApplicationContext());
    // Posted under a random id, so notifications stack and cannot be cancelled by a known id.
    notificationManagerCompat.notify(new Random().nextInt(), notification);

    if (isMiUi()) {
      ShortcutBadger.applyNotification(mContext.getApplicationContext(), notification, sessionMgmt.getBadgeCount());
    }

    onScreenLight();
  }

  /**
   * Same as the other builders, except that it posts under notificationId instead of a random id,
   * and only "logo" selects the launcher icon.
   */
  private void setAvailablePopupNotification(Intent intent, String title, String message, String bigText,
                                             String contentText, String imageUrl, int notificationId, int channelId) {

    Bitmap bitmap = null;

    if (imageUrl.equals("logo")) {

      try {
        bitmap = BitmapFactory.decodeResource(mContext.getResources(),
            R.mipmap.launcher_icon);

      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (!ValidationUtils.isFieldEmpty(imageUrl)) {

      try {
        bitmap = Glide.with(FacebookSdk.getApplicationContext())
            .asBitmap()
            .load(imageUrl)
            .apply(GlideUtils.createRequestOptions(R.drawable.avatar_contact).override(120, 120).circleCrop())
            .submit()
            .get();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    Log.d(TAG, "generateBigTextStyleNotification()");
    BigTextStyleConversation bigTextStyleConversation =
        BigTextStyleConversation.getBigTextStyleConversationData(title, message, bigText, contentText, channelId);

    String channelIds = NotificationUtil.createNotificationChannel(FacebookSdk.getApplicationContext(), bigTextStyleConversation);

    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
        .bigText(bigTextStyleConversation.getBigText())
        .setBigContentTitle(bigTextStyleConversation.getBigContentTitle())
        .setSummaryText(bigTextStyleConversation.getSummaryText());

    PendingIntent contentIntent = PendingIntent
        .getActivity(FacebookSdk.getApplicationContext(), notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(FacebookSdk.getApplicationContext(), channelIds);
    GlobalNotificationBuilder.setNotificationCompatBuilderInstance(mBuilder);
    if (bitmap != null) {
      mBuilder.setLargeIcon(bitmap);
    } else {
      mBuilder.setLargeIcon(BitmapFactory.decodeResource(FacebookSdk.getApplicationContext().getResources(), R.drawable.avatar_contact));
    }

    int notificationSound = bigTextStyleConversation.getCustomNotificationSound();
    if (notificationSound != 0) {
      Uri path = BigTextStyleConversation.resourceToUri(FacebookSdk.getApplicationContext(), notificationSound);
      mBuilder.setSound(path);

      mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
    } else {

      mBuilder.setDefaults(Notification.DEFAULT_ALL);
    }

    Notification notification = mBuilder.setStyle(bigTextStyle)
        .setContentTitle(bigTextStyleConversation.getContentTitle())
        .setContentText(bigTextStyleConversation.getContentText())
        .setSmallIcon(R.mipmap.notification_icon)
        .setContentIntent(contentIntent)
        .setColor(ContextCompat.getColor(FacebookSdk.getApplicationContext(), R.color.colorPrimary))
        .setCategory(bigTextStyleConversation.getChannelCategory())
        .setPriority(bigTextStyleConversation.getPriority())
        .setVisibility(bigTextStyleConversation.getChannelLockscreenVisibility())
        .setLights(Color.WHITE, 2000, 3000)
        .build();

    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(FacebookSdk.getApplicationContext());
    // The fixed id means a new popup replaces the previous one, and clearNotification(context,
    // notificationId) can remove it.
    notificationManagerCompat.notify(notificationId, notification);

    if (isMiUi()) {
      ShortcutBadger.applyNotification(mContext.getApplicationContext(), notification, sessionMgmt.getBadgeCount());
    }

    onScreenLight();
  }

}
