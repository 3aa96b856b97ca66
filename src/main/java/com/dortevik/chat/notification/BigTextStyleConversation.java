/*
 * Holds the text and channel settings for a high-priority notification with an expanded text body.
 * A static factory passes a mode number to the private constructor, which copies the texts and
 * then picks one of three channels through manageNotificationChannels. After that it turns on
 * vibration, lights and private lock-screen visibility. createNotificationChannel in
 * NotificationUtil reads these inherited values back to build the system channel, and uses
 * resourceToUri to turn the sound resource into a URI.
 */
package com.dortevik.chat.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dortevik.R;

public class BigTextStyleConversation extends BaseNotificationData {


    private static BigTextStyleConversation sInstance;
    private String mBigContentTitle;    //Content Title
    private String mBigText;            //Content
    private String mSummaryText;


    //Sets up notification data and assigns values
    public static BigTextStyleConversation getBigTextStyleConversationData(String contentTitle, String contentText,String bigText,String summaryText,int mode) {

        return new BigTextStyleConversation( contentTitle, contentText, bigText, summaryText,mode);
    }


    //Initializes values
    private BigTextStyleConversation(String contentTitle, String contentText,String bigText,String summaryText,int mode) {

        mContentTitle = contentTitle;
        mContentText = contentText;
        mPriority=NotificationCompat.PRIORITY_HIGH;
        // The expanded title reuses the collapsed title, so both views show the same heading.
        mBigContentTitle = contentTitle;
        mBigText = bigText;
        mSummaryText = summaryText;
        manageNotificationChannels(mode);

        // Below API 24, importance keeps whatever value the base class holds.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            mChannelImportance = NotificationManager.IMPORTANCE_HIGH;

        mChannelEnableVibrate = true;
        mChannelEnableLights=true;

        mChannelLockscreenVisibility = Notification.VISIBILITY_PRIVATE;    //Sets the lock screen visiblity

    }


    //Getters
    public String getBigContentTitle() {
        return mBigContentTitle;
    }
    public String getBigText() {
        return mBigText;
    }
    public String getSummaryText() {
        return mSummaryText;
    }



    @Override
    public String toString() {
        // No separator is added: title "New" and text "message" give "Newmessage", and a null part
        // shows as "null".
        return getBigContentTitle() + getBigText();
    }

    public static Uri resourceToUri(Context context, int resID) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resID) + '/' + context.getResources().getResourceTypeName(resID) + '/' + context.getResources().getResourceEntryName(resID) );
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void manageNotificationChannels(int mode){
        // Mode 1 selects the chat channel and is the only case that sets a custom sound. Mode 2
        // selects the call channel. Any other value, such as 0 or 3, falls through to the general
        // app channel.
        switch (mode){
            case 1:
                mChannelId = "channel_chat_1";
                mChannelName = "Conversation Notification";
                mChannelDescription = "For conversation";
                mCustomNotificationSound = R.raw.messagereceived1;
                mChannelCategory= NotificationCompat.CATEGORY_MESSAGE;
                break;

            case 2:
                mChannelId = "channel_call_1";
                mChannelName = "Call Notification";
                mChannelDescription = "For Manage Calls";
                mChannelCategory= NotificationCompat.CATEGORY_CALL;

                break;


            default:

                mChannelId = "channel_app_1";
                mChannelName = "App Notification";
                mChannelDescription = "For manage friend request";
                mChannelCategory= NotificationCompat.CATEGORY_SOCIAL;

                break;
        }



    }


}
