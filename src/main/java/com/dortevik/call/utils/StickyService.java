/*
 * Keeps a call notification in the foreground while a call is placed, received, ringing or
 * running. It is driven by start intents that carry an action string and a serialized CallInvite
 * under "call_detail". Each start copies the invite's user, room, conversation and call-type
 * fields into instance fields. The action then either rebuilds the foreground notification with a
 * status message or clears the phone-call flag and stops the service. When the app's task is
 * removed from recents, the service uses the last stored fields to send a socket reject and two
 * REST requests, then stops.
 */
package com.dortevik.call.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dortevik.R;
import com.dortevik.call.ManageCallNavigation;
import com.dortevik.chat.socket.SocketEmitter;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.chat.webservices.retrofit.APIResponseInterface;
import com.dortevik.utils.SessionMgmt;
import com.calnelix.bean.CallInvite;
import com.calnelix.utils.CallConstant;
import com.calnelix.utils.PhoneCallReceiver;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class StickyService extends Service implements APIResponseInterface {

    /**
     * The key under which the call SID is stored in the notification's extras.
     */
    private static final String CALL_SID_KEY = "CALL_SID";
    static String GROUP_KEY_WORK_EMAIL = "com.android.example.WORK_EMAIL";
    int SUMMARY_ID = 0;

    // Notification channel ID to be used for the call service notification.
    private static final String VOICE_CHANNEL = "channel_call_1";

    /**
     * These come from the most recent invite and are read later by onTaskRemoved and
     * rejectCallRequest; they stay null if no invite has arrived.
     */
    private String mHostUserName, mHostProfileImg, roomId;
    private String mLoggedInUserId;
    private int mNotificationId, mCallType;
    private String userId;
    private String conversationId;

    private NotificationManager notificationManager;

    private CallInvite mCallInvite;
    private SessionMgmt sessionMgmt;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so the manager and session are ready by
        // the time notify uses them.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        sessionMgmt = new SessionMgmt(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; in that case
        // nothing changes and the current state is kept.
        if (intent != null) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            mCallInvite = (CallInvite) bundle.getSerializable("call_detail");
            if (mCallInvite != null) {
                userId = mCallInvite.getHostUserId();
                mLoggedInUserId = mCallInvite.getLoggedInUserId();
                mCallType = mCallInvite.getCallType();
                mHostProfileImg = mCallInvite.getHostProfileImg();
                mHostUserName = mCallInvite.getHostUserName();
                conversationId = mCallInvite.getConversationId();
                roomId = mCallInvite.getRoomId();
            } else {
                // Without call details the service stops and returns before the action switch.
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }
            // message is filled only by the ongoing-call branch.
            String message = "";
            if (action != null) {
                int actionCode;
                // Action strings map to codes 0 to 4, and any other string gets -1, which falls to
                // the default branch and stops the service like a cancel. For example, the ringing
                // action gives 3 and shows the ringing_ text.
                switch (action) {
                    case "com.dortevik.foregroundservice.action.outgoing.call":
                        actionCode = 0;
                        break;
                    case "com.dortevik.foregroundservice.action.incoming.call":
                        actionCode = 1;
                        break;
                    case "com.dortevik.foregroundservice.action.cancel.call":
                        actionCode = 2;
                        break;
                    case "com.dortevik.foregroundservice.action.ringing.call":
                        actionCode = 3;
                        break;
                    case "com.dortevik.foregroundservice.action.ongoing.call":
                        actionCode = 4;
                        break;
                    default:
                        actionCode = -1;
                        break;
                }
                switch (actionCode) {
                    case 0:
                        // Every notify call uses the FOREGROUND_SERVICE id and SID 1, so each
                        // status update replaces the one foreground notification instead of adding
                        // another.
                        notify(getApplicationContext(), CallConstant.FOREGROUND_SERVICE, 1, roomId, mHostProfileImg, mHostUserName,
                                userId, mLoggedInUserId, conversationId, mCallType, getString(R.string.calling_));
                        System.out.println("Call Activty  start call...");
                        break;
                    case 1:
                        // Text starts as the video prompt and is swapped for the voice prompt when
                        // the call type is 1 or 3.
                        String incomingMessage = getString(R.string.video_incoming_call);
                        // call types 1 and 3 are voice calls
                        if (mCallType == 1 || mCallType == 3) {
                            incomingMessage = getString(R.string.incoming_voice_call);
                        }
                        notify(getApplicationContext(), CallConstant.FOREGROUND_SERVICE, 1, roomId, mHostProfileImg, mHostUserName,
                                userId, mLoggedInUserId, conversationId, mCallType, incomingMessage);
                        System.out.println("Call Activty  start call... incon");
                        break;
                    case 2:
                        // The flag is static in PhoneCallReceiver, so clearing it here changes
                        // state read elsewhere before the service stops.
                        PhoneCallReceiver.isUserOnPhoneCall = false;
                        stopForeground(true);
                        stopSelf();
                        break;
                    case 3:
                        notify(getApplicationContext(), CallConstant.FOREGROUND_SERVICE, 1, roomId, mHostProfileImg, mHostUserName
                                , userId, mLoggedInUserId, conversationId, mCallType, getString(R.string.ringing_));
                        System.out.println("Call Activty  start call... incon");
                        break;
                    case 4:
                        if (mCallType == 1 || mCallType == 3) {
                            message = getString(R.string.ongoig_voice_call);

                        } else {
                            message = getString(R.string.ongoing_video_call);
                        }
                        notify(getApplicationContext(), CallConstant.FOREGROUND_SERVICE, 1, roomId, mHostProfileImg, mHostUserName
                                , userId, mLoggedInUserId, conversationId, mCallType, message);
                        System.out.println("Call Activty  start call... incon");
                        break;
                    default:
                        PhoneCallReceiver.isUserOnPhoneCall = false;
                        stopForeground(true);
                        stopSelf();
                        break;
                }
            }
        }
        // Every path that does not stop early for a missing invite returns START_STICKY, including
        // the paths that have just called stopSelf.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The socket reject goes out first, then the REST reject and decline requests, and only
        // then does the service leave the foreground and stop; all of them use the fields from the
        // last invite.
        SocketEmitter.emitMiscellaneousCallSocket(userId, "reject", mLoggedInUserId, roomId);
        Log.d(getClass().getName(), "App just got removed from Recents!");
        System.out.println("App just got removed from Recents!.. ");
        rejectCallRequest();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Sends up to two requests, a call reject and a "decline" status update; each is skipped when
     * its JSON builder returns null. Replies go to the empty callbacks below.
     */
    private void rejectCallRequest() {
        PhoneCallReceiver.isUserOnPhoneCall = false;
        APIManager apiManager = new APIManager(this, this);
        JSONObject jsonObject = ManageCallNavigation.rejectCallRequest(userId, roomId, mLoggedInUserId);
        if (jsonObject != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            apiManager.makeRequestForRejectCall(body, CallConstant.REQUEST_CALL_REJECT);
        }
        JSONObject reqObj = ManageCallNavigation.makeRequestForUpdateCallStatus(mLoggedInUserId, userId, "decline",
                roomId, mCallType);
        if (reqObj != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), reqObj.toString());
            apiManager.makeRequestForUpdateCallStatus(body, CallConstant.REQUEST_CALL_STATUS);
        }
    }

    /**
     * Results of both requests are ignored, so nothing retries or reports a failed reject.
     */
    @Override
    public void isSuccess(Object response, int requestCode, int responseStatus) {

    }

    @Override
    public void isError(Object errorBody, int requestCode, int responseStatus) {

    }

    private void notify(Context context, int notificationId, int callSid, String roomId, String profileImg, String userName
            , String userId, String loggedInUserId, String conversationId, int callType, String message) {
        // The tap target is built from the stored invite; if the helper returns null, no
        // notification is posted and startForeground is not called.
        Intent notifyIntent = ManageCallNavigation.connectToRoom1(context, mCallInvite, sessionMgmt, "Service");
        if (notifyIntent != null) {
            // The request code is the notification id, and FLAG_UPDATE_CURRENT swaps in the new
            // intent's extras whenever the notification is rebuilt.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            Bundle extras = new Bundle();
            extras.putInt("NOTIFICATION_ID", notificationId);
            extras.putInt(CALL_SID_KEY, callSid);
            // API 26 and later need a channel. Creating one that already exists is allowed and
            // keeps its settings, so this runs on every update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(VOICE_CHANNEL, "Call Notification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification callNotification = buildNotification(userName,
                        message, pendingIntent, extras, context);
                // Assigning flags replaces any flags the builder set, leaving only the ongoing
                // flag.
                callNotification.flags = Notification.FLAG_ONGOING_EVENT; // no clear notification
                startForeground(notificationId, callNotification);
            } else {
                // Before API 26 the compat builder needs no channel, and ongoing state and low
                // priority are set directly on the builder.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_action_call)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.launcher_icon))
                        .setContentTitle(userName)
                        .setContentText(message)
                        .setAutoCancel(false)
                        .setExtras(extras)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setSound(null)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setColor(Color.rgb(214, 10, 37));
                Notification notification = builder.build();
                startForeground(notificationId, notification);
            }
        }
    }

    /**
     * The builder constructor that takes a channel id exists from API 26, and this method is
     * called only inside the version check above.
     */
    @TargetApi(26)
    private static Notification buildNotification(String title, String text, PendingIntent pendingIntent, Bundle extras, Context packageContext) {
        Notification.Builder builder = new Notification.Builder(packageContext, VOICE_CHANNEL)
                .setSmallIcon(R.drawable.ic_action_call)
                .setLargeIcon(BitmapFactory.decodeResource(packageContext.getResources(), R.mipmap.launcher_icon))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setExtras(extras)
                .setAutoCancel(false)
                .setColor(Color.rgb(214, 10, 37));
        return builder.build();
    }
}
