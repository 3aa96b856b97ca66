/*
 * Turns incoming Firebase Cloud Messaging data pushes into local actions: notifications, database
 * writes, EventBus events, server requests and call screens. onMessageReceived first reloads
 * shared per-push state (the session, NotificationUtils, the application object and the foreground
 * flag), then routes the push. A "message" entry goes to parseMessage, which switches on its
 * numeric type to one of the parse or process helpers. Otherwise the "metadata" JSON goes to
 * manageCalling, to one of three action handlers, or to processConversationNotification for chat
 * messages. Every helper reads the fields set at the top of onMessageReceived, so that setup must
 * run before any dispatch.
 */
package com.dortevik.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.dortevik.R;
import com.dortevik.activities.MyAlertDialogActivity;
import com.dortevik.activities.SplashActivity;
import com.dortevik.application.ApplicationClass;
import com.dortevik.call.ManageCallNavigation;
import com.dortevik.call.bean.CallStatusBean;
import com.dortevik.chat.ConversationSingleton;
import com.dortevik.chat.activityies.ConversationActivity3;
import com.dortevik.chat.background.SyncConversationUserListJobIntentService;
import com.dortevik.chat.bean.DeleteMessageEventBusBean;
import com.dortevik.chat.bean.MessageReadStatusBean;
import com.dortevik.chat.bean.RefreshAdminMessage;
import com.dortevik.chat.bean.RefreshHomeUnReadMessageCount;
import com.dortevik.chat.bean.user.ConversationUserBean;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.chat.socket.SocketEmitter;
import com.dortevik.chat.utils.NumberConversion;
import com.dortevik.chat.utils.ValidationUtils;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.feeds.MyFeedsBean;
import com.dortevik.feeds.feedDetails.FeedDetailsActivity;
import com.dortevik.geofence.workermanager.ModifiedLocationService;
import com.dortevik.home.EventBusPopupBeen;
import com.dortevik.home.EventBusShowPopup;
import com.dortevik.home.HomeActivity;
import com.dortevik.home.MeFragmentClickBeen;
import com.dortevik.home.maps.MapsActivity;
import com.dortevik.home.userDetails.UserProfileDetailActivity;
import com.dortevik.logInSignUp.LogInAndSignUp;
import com.dortevik.me.myAccount.MyAccountActivity;
import com.dortevik.me.myGifts.MyGiftsActivity;
import com.dortevik.network.UpdateGCMToken;
import com.dortevik.network.UpdateLocation;
import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.notification.RefreshNotifications;
import com.dortevik.pushnotification.OpenViewNotification;
import com.dortevik.userGallery.GalleryFullScreenImages;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.LocaleHelper;
import com.dortevik.utils.NotificationUtils;
import com.dortevik.utils.RemovePush;
import com.dortevik.utils.SessionMgmt;
import com.calnelix.bean.CallInvite;
import com.calnelix.utils.PhoneCallReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements VolleyCustomRequest.ServiceResultListener, but both callbacks have empty bodies,
 * so any result or error delivered to this service has no effect.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements VolleyCustomRequest.ServiceResultListener {

    private static final String TAG = "VoiceFCMService";
    private static final String VOICE_CHANNEL = "default";
    private static final String CALL_SID_KEY = "CALL_SID";
    /**
     * Extra key under which sendCallInviteToActivity stores the notification id on the call-screen
     * intent.
     */
    private static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";

    /*
     * Push types
     */
    public static final int TAGGED_IN_FEED = 3;
    /**
     * parseMessage matches each of these values against the push's numeric "type" field. CHAT,
     * VIP_PLAN and FEED_TAG have no case there, so such pushes get only the shared steps that
     * parseMessage runs before the switch.
     */
    public static final int FEED_COMMENT = 4;
    public static final int FEED_COMMENT_REPLY = 5;
    public static final int FEED_LIKE = 6;
    public static final int RECEIVE_GIFT = 7;
    public static final int RECEIVE_GIFTS = 8;
    public static final int FEED_REPLY_ON_COMMENT = 10;
    public static final int EMAIL_ACTIVATED = 12;
    public static final int GREETINGS = 11;
    public static final int IMAGE_LIKE = 13;
    public static final int CHAT = 14;
    public static final int VIP_PLAN = 18;
    public static final int SUBSCRIPTION_PLAN = 19;
    /**
     * Both missed-call types share one switch case and are handled as MISSED_VOICE_CALL_PUSH.
     */
    public static final int MISSED_VOICE_CALL_PUSH = 20;
    public static final int MISSED_VIDEO_CALL_PUSH = 26;
    public static final int FEED_TAG = 21;
    public static final int AVAILABLE_POPUP = 23;
    public static final int FLAG_REMOVE = 24;
    public static final int ADMIN_SUBSCRIPTION_PLAN_PUSH = 25;
    public static final int FRIEND_ONLINE_PUSH = 27;
    public static final int ADMIN_MUNUTES_PUSH = 28;
    public static final int ADMIN_BEVIP_PUSH = 29;
    /**
     * These ten flag types, 30 to 39, all go to parseRemoveFlagData, and each passes its own type
     * number as the messageId argument.
     */
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE = 30;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE = 31;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT = 32;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_COUNT = 33;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_COUNT = 34;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT_WITH_COUNT = 35;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE = 36;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_ACCIDENT = 37;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_ACCIDENT = 38;
    public static final int NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE_AND_ACCIDENT = 39;
    public static final int NOTIFICATION_FREE_TRIAL_SUBSCRIPTION = 40;
    public static final int ADMIN_FREE_TRIAL_SUBSCRIPTION = 41;
    public static final int ADMIN_FREE_TRIAL_SUBSCRIPTION_EXPIRE = 42;
    public static final int OPEN_FREE_TRIAL_POPUP_BY_ADMIN = 43;
    /**
     * Types 46 to 51 go to processPushNotification after parseMessage sets
     * NotificationUtils.NOTIFICATION_ID to 1001 through 1006 in the same order.
     */
    public static final int NOTIFICATION_FREE_TRIAL_POPUP = 46;
    public static final int NOTIFICATION_SUBSCRIPTION_POPUP = 47;
    public static final int NOTIFICATION_BUY_MINUTES_PAGE = 48;
    public static final int NOTIFICATION_MAP_PAGE = 49;
    public static final int NOTIFICATION_HOME_PAGE = 50;
    public static final int NOTIFICATION_MY_PROFILE_PAGE = 51;

    public final int MESSAGE_STAUS = 100;

    /**
     * Obtained once in onCreate, unlike the fields below, which onMessageReceived reassigns on
     * every push.
     */
    private NotificationManager notificationManager;
    private ApplicationClass mApplicationInstance;
    private NotificationUtils notificationUtils;
    /**
     * Data map of the push being handled right now, replaced at the start of each
     * onMessageReceived call.
     */
    private Map<String, String> values;

    private SessionMgmt sessionMgmt;
    /**
     * Starts as true but is overwritten from the session on every push. The call, chat, popup and
     * free-trial handlers branch on it, so it reflects the session value at the moment the push
     * arrived.
     */
    private boolean isAppInForeground = true;
    /**
     * Set by processConversationNotification from the chat payload's messageId just before that id
     * is reported to the server through messageStatus.
     */
    private String messageID;

    /**
     * Takes the first locale in the device configuration and its three-letter ISO 639-2 code (for
     * example "eng" for English) and hands both to LocaleHelper.onAttach. The context that call
     * returns becomes the service's base context. Exceptions are only printed.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        try {
            LocaleListCompat localeList = ConfigurationCompat.getLocales(newBase.getResources().getConfiguration());
            String currentLanguage = localeList.get(0).getISO3Language();
            super.attachBaseContext(LocaleHelper.onAttach(newBase, currentLanguage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Firebase calls this when the registration token changes. A non-null token is sent to the
     * server through UpdateGCMToken.updateUserLocation.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "Refreshed token");
        if (s != null) {
            new UpdateGCMToken().updateUserLocation(MyFirebaseMessagingService.this, s);
        }
    }

    /**
     * Required by ServiceResultListener; does nothing in this service.
     */
    @Override
    public void onError(String message, String tag, String response, int errorCode, int serviceType) {
    }

    @Override
    public void onResult(String result, int serviceType) {
    }

    /**
     * Caches the system NotificationManager for the lifetime of the service instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Entry point for every data push. It logs each data key and value, refreshes the shared
     * fields, then routes on "message" versus "metadata". No exception from the metadata path
     * leaves this method, because the catch at its end only prints it.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        for (String key : remoteMessage.getData().keySet()) {

            System.out.println("push message " + key + " " +  remoteMessage.getData().get(key));
        }
        // These assignments must stay ahead of the dispatch below, because every helper reads
        // sessionMgmt, notificationUtils, mApplicationInstance and isAppInForeground from the
        // fields, not from parameters.
        mApplicationInstance = (ApplicationClass) getApplication();
        sessionMgmt = new SessionMgmt(getBaseContext());
        sessionMgmt.isLoggedIn();
        isAppInForeground = sessionMgmt.getIsAppInForeground();
        notificationUtils = new NotificationUtils(MyFirebaseMessagingService.this);
        if (!isAppInForeground) {
            sessionMgmt.setUpdateDialogValue("0");
        }
        values = remoteMessage.getData();
        // Each push with a "message" entry raises the launcher badge before it is parsed. The
        // stored count is read, incremented, saved and applied through ShortcutBadger, so a stored
        // count of 4 becomes 5 on the icon.
        int badgeCount = sessionMgmt.getBadgeCount();
        if (values.get("message") != null) {
            badgeCount++;
            sessionMgmt.setBadgeCount(badgeCount);
            ShortcutBadger.applyCount(MyFirebaseMessagingService.this, badgeCount);
            parseMessage(values.get("message"));
            Log.d("CALLTYPEPUSH",values.get("message"));
        } else {
            // With no "message" entry the push must carry a "metadata" JSON string. If it is
            // absent or not valid JSON, the JSONObject constructor throws and the catch below
            // prints the trace, so nothing else happens.
            String message = values.get("metadata");

            Log.e("CALLTYPE", String.valueOf(message));


            try {
                JSONObject metaData = new JSONObject(message);
                // The order of these checks decides the route. A callType key wins over action, so
                // metadata that holds both is treated as call signalling.
                if (metaData.has("callType")) {
                    manageCalling(values.get("metadata"));
                    Log.d("CALLTYPEPUSH",values.get("metadata"));
                } else if (metaData.has("action")) {
                    String action = metaData.optString("action");

                    // For dbupdate, a non-empty messageId only decides whether an empty
                    // MessageReadStatusBean is posted. The id itself is not placed in the bean
                    // here.
                    if ("dbupdate".equals(action)) {
                        String messageId = metaData.optString("messageId");
                        if (messageId != null && messageId.length() > 0) {
                            MessageReadStatusBean messageReadStatusBean = new MessageReadStatusBean();
                            EventBus.getDefault().post(messageReadStatusBean);
                        }
                        Log.i("DB Update", values.toString());
                    }  else if ("locationupdate".equals(action)) {
                        Log.i("updated successfully1", values.toString());
                        ModifiedLocationService.enqueueWork(MyFirebaseMessagingService.this, new Intent());
                    } else if ("deleteMessage".equals(action)) {
                        JSONArray messageids = metaData.optJSONArray("messageId");
                        if (messageids != null) {
                            String conversationid = metaData.optString("conversationId");
                            String from = metaData.optString("from");
                            ArrayList<String> messageLists = new ArrayList<>();
                            int count = messageids.length();
                            for (int i = 0; i < count; i++) {
                                messageLists.add(messageids.optString(i));
                            }
                            // Steps in order: subscribers get the ids through EventBus, the rows
                            // are deleted for everyone in the local database, the conversation
                            // list is resynced in the background, and the sender's conversation
                            // notification is removed. That notification's id is the sender id
                            // plus NotificationUtils.NOTIFICATION_CONVERSATION, for example 57
                            // plus that offset for sender "57".
                            DeleteMessageEventBusBean deleteMessageEventBusBean = new DeleteMessageEventBusBean();
                            deleteMessageEventBusBean.setFrom(from);
                            deleteMessageEventBusBean.setConversationid(conversationid);
                            deleteMessageEventBusBean.setMessageIds(messageLists);
                            EventBus.getDefault().post(deleteMessageEventBusBean);
                            DatabaseHelper.getInstance(getApplicationContext()).deleteChatEveryone(messageLists, conversationid);
                            SyncConversationUserListJobIntentService.enqueueWork(getApplicationContext(), new Intent());
                            RemovePush.removeNotification(this, NumberConversion.convertInInteger(from) + NotificationUtils.NOTIFICATION_CONVERSATION);
                        }
                    }else{
                        // Any other action value is treated as an ordinary chat message payload.
                        processConversationNotification(values.get("metadata"));
                    }

                } else {
                    processConversationNotification(values.get("metadata"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles call signalling. A callType of reject, or a status of decline, goes to rejectCall
     * with 1; busy goes with 2; ring goes with 3. Any other callType is read as an incoming call
     * invite built from the host object and the room fields. That invite either opens the call
     * screen or becomes a missed-call notice with a busy reply to the server.
     */
    private void manageCalling(String message) {
        try {
            System.out.println("Call response fcm..  " + message);
            String loggedInUserId ;
            loggedInUserId = sessionMgmt.getUserId();
            JSONObject metaData = new JSONObject(message);
            String callType = metaData.optString("callType");
            String status = metaData.optString("status");
            boolean isCallOnAnotherUser = false;
            if (status != null && status.equals("decline"))
                isCallOnAnotherUser = true;
            // Casting the millisecond clock to int keeps only the low 32 bits, so this id can be
            // negative. It is used when the invite is forwarded to the call screen, and the busy
            // path replaces it with a sender-based id.
            int notificationId = (int) System.currentTimeMillis();

            // A status of "decline" takes the reject path whatever callType says, so
            // reject-with-decline and ring-with-decline both send status 1.
            if (callType.equals("reject") || isCallOnAnotherUser) {
                //got reject message
                System.out.println("BroadCast for notify that user is Busy on call");
                rejectCall(1,metaData.optString("roomId"),metaData.optString("senderID"));




            } else if (callType.equals("busy")) {
                System.out.println("BroadCast for notify that user is Busy on call");
                //got busy message
                rejectCall(2,metaData.optString("roomId"),metaData.optString("senderID"));


            }
                //got rings message
            else if (callType.equals("ring")) {
                System.out.println("BroadCast for notify that call is ringing");
                rejectCall(3,metaData.optString("roomId"),metaData.optString("senderID"));


            } else {

                // The host object is required on the invite path. If it is missing, optJSONObject
                // returns null, the next call throws, and the outer catch ends the method before
                // any invite is built.
                JSONObject hostObject = metaData.optJSONObject("host");
                String userName = hostObject.optString("name");
                String userId = hostObject.optString("id");
                String imageUrl = hostObject.optString("image");
                String roomId = metaData.optString("roomId");
                // The conversation id is read from the key spelled convertationId, so the payload
                // must use that exact spelling for the invite to get a conversation id.
                String conversationId = metaData.optString("convertationId");
                String accessToken = metaData.optString("token");
                String messageToShowInMissedCall = "";
                CallInvite callInvite = new CallInvite();
                callInvite.setHostUserName(userName);
                callInvite.setHostUserId(userId);
                callInvite.setHostProfileImg(imageUrl);
                callInvite.setRoomId(roomId);

                callInvite.setConversationId(conversationId);
                callInvite.setLoggedInUserId(loggedInUserId);
                callInvite.setAccessToken(accessToken);
                // Call type codes on the invite are 4 for "video" and 3 for "audio". Any other
                // callType value leaves the type as CallInvite sets it by default. Later, only 4
                // selects the video missed-call strings.
                if ("video".equals(callType)) {
                    callInvite.setCallType(4);
                } else if ("audio".equals(callType)) {
                    callInvite.setCallType(3);
                }
                // The application object keeps the room id of the last invite handled. For
                // example, the first push for room "r1" stores "r1", and a second push for "r1"
                // returns here, so the call screen or missed-call notice is not raised twice.
                String missCallroomId = mApplicationInstance.getCallRoomId();
                if (roomId == null || roomId.equals(missCallroomId)) {
                    //A call for this roomId is already being handled
                    return;
                }
                // The room id is stored before branching, so both the call-screen path and the
                // busy path count the room as handled.
                mApplicationInstance.setCallRoomId(roomId);
                // PhoneCallReceiver.isUserOnPhoneCall is a static flag read once, at the moment
                // the invite arrives.
                if (!PhoneCallReceiver.isUserOnPhoneCall) {
                    sendCallInviteToActivity(callInvite, notificationId,conversationId);
                } else {
                    // A language key of "1" selects the default strings, and any other value
                    // selects the _es variants. The same test is used for every localized text in
                    // this class.
                    if (callInvite.getCallType() == 4) {
                        if (sessionMgmt.getKeyLanguage().equals("1")) {
                            messageToShowInMissedCall = getString(R.string.missed_video_call);
                        } else {
                            messageToShowInMissedCall = getString(R.string.missed_video_call_es);
                        }
                    } else {
                        if (sessionMgmt.getKeyLanguage().equals("1")) {
                            messageToShowInMissedCall = getString(R.string.missed_voice_call);
                        } else {
                            messageToShowInMissedCall = getString(R.string.missed_voice_call_es);
                        }
                    }
                    /**User is on a phone call: show a missed call and notify the caller that the user is busy*/
                    notificationId = NumberConversion.convertInInteger(userId) + NotificationUtils.NOTIFICATION_MISSED_CALL;
                    Intent intent = new Intent(MyFirebaseMessagingService.this, SplashActivity.class);
                    // The missed-call notice opens SplashActivity and uses the sender id plus
                    // NotificationUtils.NOTIFICATION_MISSED_CALL, the same formula
                    // parseMissedCallData uses for missed-call pushes.
                    notificationUtils.showNotificationMessageCall(userName, messageToShowInMissedCall, intent, imageUrl, notificationId, 2);
                    /*Call API*/
                    notifyUserIsBusyOnNetworkCall(userId, roomId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a JSON body such as {"userId":"57","roomId":"r1","callType":"busy"} through
     * APIManager.makeRequestForBusyCall. The final argument is -1, the same value messageStatus
     * passes. Exceptions are only printed.
     */
    private void notifyUserIsBusyOnNetworkCall(String userId, String roomId) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("roomId", roomId);
            params.put("callType", "busy");
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
            APIManager.makeRequestForBusyCall(
                    getApplicationContext(),
                    body,
                    -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Passes the call status on to ManageCallNavigation
    private void rejectCall(int callStatus, String roomId, String senderId) {
        // Status codes come from manageCalling: 1 for reject or decline, 2 for busy, 3 for ring.
        // The room and sender ids travel with the status so ManageCallNavigation can match the
        // right call.
        CallStatusBean callStatusBean = new CallStatusBean();
        callStatusBean.setCallStatus(callStatus);
        callStatusBean.setRoomId(roomId);
        callStatusBean.setSenderId(senderId);
        ManageCallNavigation.sendRejectMessage(callStatusBean);

    }


    /**
     * Handles one chat message JSON, which comes either from push metadata or from an admin gift
     * payload via parseGiftData. It reports the message status to the server and derives a media
     * type and display text from mimeType. It then stores the last-message summary, broadcasts it,
     * acknowledges it over the socket, and notifies unless the user is already viewing that
     * conversation.
     */
    private void processConversationNotification(String message) {


        try {
            Log.d("Message--", message.toString());
            System.out.println("Message badges count receive....");
            JSONObject chatMessage = new JSONObject(message);
            String conversationId = chatMessage.optString("conversationId");
            // The conversation id may be sent as conversationId or as conversationID. optString
            // returns "" for a missing key, so the second spelling is tried only when the first is
            // absent or empty.
            if (conversationId.equals("")) {
                conversationId = chatMessage.optString("conversationID");
            }
            // Admin payloads, which carry is_admin, use messageId instead of _id as the id sent in
            // the socket acknowledgement. isAdmin becomes the parsed is_admin value.
            int isAdmin = 0;
            String id = chatMessage.optString("_id");
            if (chatMessage.has("is_admin")) {
                int value = NumberConversion.convertInInteger(chatMessage.optString("is_admin"));
                isAdmin = value;
                id = chatMessage.optString("messageId");

            }
            messageID = chatMessage.optString("messageId");
            String from = chatMessage.optString("from");
            //Report the message status to the server
            messageStatus(from, conversationId, messageID);

            String body = chatMessage.optString("body");
            String messageText = body;
            long timestamp = chatMessage.optLong("timestamp");
            String userImage = chatMessage.optString("senderProfilePic");
            String userName = chatMessage.optString("name");
            // mediaType codes set below: 2 for image, 3 for video, 10 for a video call request, 5
            // for location, 9 for an audio call request, 4 for other non-empty mime types without
            // "html" (such as "audio/mpeg"), and 0 for everything else, deleted messages included.
            // Each non-zero kind and deleteOverall replace messageText with a localized label,
            // while body stays raw for the database.
            int mediaType = 0;
            String mimetype = chatMessage.optString("mimeType");
            if (mimetype != null) {
                if (mimetype.startsWith("image")) {
                    mediaType = 2;
                    if (sessionMgmt.getKeyLanguage().equals("1")) {
                        messageText = getString(R.string.image_push);
                    } else {
                        messageText = getString(R.string.image_push_es);
                    }
                } else if (mimetype.startsWith("video")) {
                    // "videocallrequest" also starts with "video", so it has to be tested inside
                    // this branch to get code 10 instead of 3.
                    if (mimetype.equals("videocallrequest")) {
                        mediaType = 10;
                        if (sessionMgmt.getKeyLanguage().equals("1")) {
                            messageText = getString(R.string.video_call_req) + " " + userName;
                        } else {
                            messageText = getString(R.string.video_call_req_es) + " " + userName;

                        }
                    } else {
                        mediaType = 3;
                        if (sessionMgmt.getKeyLanguage().equals("1")) {
                            messageText = getString(R.string.video_push);
                        } else {
                            messageText = getString(R.string.video_push_es);
                        }
                    }
                } else if (mimetype.equals("location")) {
                    mediaType = 5;
                    if (sessionMgmt.getKeyLanguage().equals("1")) {
                        messageText = getString(R.string.location_push);
                    } else {
                        messageText = getString(R.string.location_push_es);
                    }
                } else if (mimetype.equals("deleteOverall")) {
                    mediaType = 0;
                    if (sessionMgmt.getKeyLanguage().equals("1")) {
                        messageText = getString(R.string.this_message_was_deleted);
                    } else {
                        messageText = getString(R.string.this_message_was_deleted_spanish);
                    }
                } else if (!ValidationUtils.isFieldEmpty(mimetype) && !mimetype.contains("html")) {
                    if (mimetype.equals("audiocallrequest")) {
                        mediaType = 9;
                        Log.i("VoiceFCMService", "CurrentTime" + System.currentTimeMillis() + "\nPushTime" + timestamp);
                        if (sessionMgmt.getKeyLanguage().equals("1")) {
                            messageText = getString(R.string.audio_call_req) + " " + userName;
                        } else {
                            messageText = getString(R.string.audio_call_req_es) + " " + userName;
                        }
                    } else {
                        mediaType = 4;
                        if (sessionMgmt.getKeyLanguage().equals("1")) {
                            messageText = getString(R.string.audio_push);
                        } else {
                            messageText = getString(R.string.audio_push_es);
                        }
                    }
                } else {
                    mediaType = 0;
                }
            } else {
                mediaType = 0;
            }

            /*Here we store last message body to show in chat list and new message received*/
            ConversationUserBean conversationUserBean = new ConversationUserBean();
            conversationUserBean.setTimeStamp(timestamp);
            conversationUserBean.setConversationId(conversationId);
            conversationUserBean.setMimeType(mimetype);
            conversationUserBean.setLastMessageType(mediaType);
            conversationUserBean.setLastMessage(body);
            conversationUserBean.setReceiverId(from);
            Log.d("ReceiverID 4", from);
            conversationUserBean.setReceiverImage(userImage);
            conversationUserBean.setLastMessageId(chatMessage.optString("messageId"));
            conversationUserBean.setMimeType(chatMessage.optString("mimeType"));
            conversationUserBean.setIsAdmin(isAdmin);
            // The foreground flag is set on the bean before it is written and posted, so the
            // database helper and subscribers can tell whether the app was visible when the
            // message arrived.
            conversationUserBean.isAppInForground = isAppInForeground;
            DatabaseHelper.getInstance(getApplicationContext()).updateLastMessageDetailInUserDetailsDatabase(conversationUserBean);
            // A body that exactly matches either of these two fixed profile-like texts (English or
            // Spanish) stores its message id in the session through setMessageID.
            if (body.equals("I like your profile, lets chat") || body.equals("Me gusta tu perfil, vamos a chatear")) {
                Log.d("INSERTDATA_PUSH", conversationUserBean.getLastMessageId());
                sessionMgmt.setMessageID(conversationUserBean.getLastMessageId());
            }
            // Both events are sticky, so a chat screen that registers later still receives the
            // newest summary and conversation id. Each post replaces the earlier sticky event of
            // the same class, including any earlier sticky String.
            EventBus.getDefault().postSticky(conversationUserBean);
            EventBus.getDefault().postSticky(conversationUserBean.getConversationId());
            // Acknowledges receipt over the socket with the sender, the chosen id (_id, or
            // messageId for admin payloads), the conversation and the logged-in user id.
            SocketEmitter.emitMessageAcknowledgementSocket(getApplicationContext(), from, id, conversationId, sessionMgmt.getUserId());


            String conversationScreenId = mApplicationInstance.getConversationId();

            // For example, with the app in the foreground and conversation "c9" open, a message
            // for "c9" only updates data. A message for "c7", or any message while the app is in
            // the background, goes on to the notification check.
            if ((isAppInForeground && (conversationId != null && conversationId.equals(conversationScreenId)))) {
                //Do nothing
            } else {
                // Notifications are shown only when the session's notification status is "1".
                // Otherwise the message is stored and broadcast but neither notified nor counted
                // on the badge.
                if (sessionMgmt.getNotification_status().equals("1")) {
                    // The payload key is spelled slient. When it is true, the method returns
                    // before the notification and the badge increment.
                    if (chatMessage.optBoolean("slient")) {
                        return;
                    }


                    // Tapping the notification opens ConversationActivity3 for the sender.
                    // onlineStatus is fixed to false, isPaid to "true" and receiverType to empty,
                    // and CLEAR_TOP reuses an existing instance in the task.
                    Intent intent = new Intent(MyFirebaseMessagingService.this, ConversationActivity3.class);
                    intent.putExtra("receiverId", from);
                    intent.putExtra("receiverImg", userImage);
                    intent.putExtra("receiverName", userName);
                    intent.putExtra("conversationId", conversationId);
                    intent.putExtra("onlineStatus", false);


                    intent.putExtra("isAdmin", isAdmin);
                    intent.putExtra("isPaid", "true");
                    intent.putExtra("receiverType", "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // The time passed here is the local receipt time as a string, not the payload
                    // timestamp. The sender id and the final 1 are handed to NotificationUtils
                    // along with the text.
                    notificationUtils.showNotificationMessageConversation(userName, messageText, String.valueOf(System.currentTimeMillis()), intent, userImage, from, 1);
                    // The badge rises here only after a notification is shown. An admin gift push,
                    // which has a "message" entry and is then routed here, can add one in
                    // onMessageReceived and one here.
                    int badgeCount = sessionMgmt.getBadgeCount();

                    badgeCount++;
                    System.out.println("Message badges count...." + badgeCount);
                    sessionMgmt.setBadgeCount(badgeCount);
                    ShortcutBadger.applyCount(MyFirebaseMessagingService.this, badgeCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles pushes that carry a "message" JSON. It first resends the stored location in both
     * language variants, posts a sticky RefreshNotifications and clears the ten flag
     * notifications, then switches on the type. Several cases set the static
     * NotificationUtils.NOTIFICATION_ID (113 to 122, or 1001 to 1006) just before calling their
     * handler. The other cases leave whatever value an earlier push set.
     */
    private void parseMessage(String message) {

        /*Call update location API*/
        UpdateLocation updateLocation = new UpdateLocation();
        // The Location has an empty provider name. When the session has no stored latitude, it
        // keeps the default 0.0 coordinates and is still sent.
        Location location = new Location("");

        if (sessionMgmt.getLat() != null && !sessionMgmt.getLat().equals("")) {
            location.setLatitude(Double.parseDouble(sessionMgmt.getLat()));
            location.setLongitude(Double.parseDouble(sessionMgmt.getLng()));
        }
        updateLocation.updateUserLocation(this, location);
        updateLocation.updateUserLocationSpanish(this, location);
        EventBus.getDefault().postSticky(new RefreshNotifications());

        try {
            JSONObject object = new JSONObject(message);
            // optInt returns 0 when type is missing or not numeric. No case matches 0, so such a
            // push gets only the shared steps above.
            int messageType = object.optInt("type");
            /*Remove all notifications related to police, ambulance and accident flags*/
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_COUNT);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_COUNT);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT_WITH_COUNT);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_ACCIDENT);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_ACCIDENT);
            RemovePush.removeNotification(this, NotificationUtils.NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE_AND_ACCIDENT);
            // There is no default case, so an unlisted type ends here without a notification.
            switch (messageType) {

                case TAGGED_IN_FEED:
                    NotificationUtils.NOTIFICATION_ID = 113;
                    processFeedNotification(object, TAGGED_IN_FEED);
                    break;

                case FEED_COMMENT:
                    NotificationUtils.NOTIFICATION_ID = 114;
                    processFeedNotification(object, FEED_COMMENT);
                    break;

                case FEED_COMMENT_REPLY:
                    NotificationUtils.NOTIFICATION_ID = 115;
                    processFeedNotification(object, FEED_COMMENT_REPLY);
                    break;

                case FEED_LIKE:
                    NotificationUtils.NOTIFICATION_ID = 116;
                    processFeedNotification(object, FEED_LIKE);
                    break;

                case IMAGE_LIKE:
                    NotificationUtils.NOTIFICATION_ID = 121;
                    parseLikePhotoData(object, IMAGE_LIKE);
                    break;
                case RECEIVE_GIFT:
                    NotificationUtils.NOTIFICATION_ID = 118;
                    parseGiftData(object, RECEIVE_GIFT);
                    break;
                case RECEIVE_GIFTS:
                    NotificationUtils.NOTIFICATION_ID = 119;
                    parseGiftData(object, RECEIVE_GIFTS);
                    break;
                case FEED_REPLY_ON_COMMENT:
                    NotificationUtils.NOTIFICATION_ID = 117;
                    processFeedNotification(object, FEED_REPLY_ON_COMMENT);
                    break;
                case GREETINGS:
                    NotificationUtils.NOTIFICATION_ID = 120;
                    parseGreetingData(object, GREETINGS);
                    break;
                // Unlike GREETINGS, this case does not set NotificationUtils.NOTIFICATION_ID, so
                // the static field keeps the value from the previous push.
                case FRIEND_ONLINE_PUSH:
                    parseGreetingData(object, FRIEND_ONLINE_PUSH);
                    break;
                case EMAIL_ACTIVATED:
                    // Only a fresh SessionMgmt marks the user verified; no notification or event
                    // is produced.
                    SessionMgmt verifiedSessionMgmt = new SessionMgmt(this);
                    verifiedSessionMgmt.setIsVerified("1");
                    break;

                // Both missed-call types go through the voice-call type; each sender's notification
                // gets its own id.
                case MISSED_VOICE_CALL_PUSH:
                case MISSED_VIDEO_CALL_PUSH:
                    NotificationUtils.NOTIFICATION_ID = 122;
                    parseMissedCallData(object, MISSED_VOICE_CALL_PUSH);
                    break;
                case SUBSCRIPTION_PLAN:
                    parseSubscriptionData(object, SUBSCRIPTION_PLAN);
                    break;

                case AVAILABLE_POPUP:

                    // Everything in this case runs only when the session's online key is "0". It
                    // sets the on-push popup flag and posts a sticky EventBusShowPopup. A
                    // foreground app then receives the message text as a sticky popup event, while
                    // a background app gets a notification that opens HomeActivity with isHome.
                    if(sessionMgmt.getKeyIsOnline().equals("0")) {

                        sessionMgmt.setShowAvailablepopupOnPush("1");
                        EventBus.getDefault().postSticky(new EventBusShowPopup());

                        if (isAppInForeground) {
                            EventBusPopupBeen popupBeen = new EventBusPopupBeen();
                            popupBeen.setMessage(object.optString("message"));
                            EventBus.getDefault().postSticky(popupBeen);
                        } else {
                            parseAvailablePopupData(object, AVAILABLE_POPUP, false);
                        }
                    }
                    break;
                case FLAG_REMOVE:
                    parseRemoveFlagData(object, FLAG_REMOVE);
                    break;
                case ADMIN_SUBSCRIPTION_PLAN_PUSH:
                    parseAdminSubscriptioPlanPopupData(object, ADMIN_SUBSCRIPTION_PLAN_PUSH);
                    break;
                // Passing true makes parseAvailablePopupData open HomeActivity with mefragment "4"
                // instead of isHome "1".
                case ADMIN_MUNUTES_PUSH:
                    parseAvailablePopupData(object, ADMIN_MUNUTES_PUSH, true);
                    break;
                case ADMIN_BEVIP_PUSH:
                    // The sticky MeFragmentClickBeen is posted before the notification check, so
                    // it is sent even when notifications are turned off.
                    EventBus.getDefault().postSticky(new MeFragmentClickBeen());
                    parseAdminBEVIPSubscriptio(object, ADMIN_BEVIP_PUSH);
                    break;

                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_COUNT:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_COUNT);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_COUNT:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_COUNT);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT_WITH_COUNT:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_ACCIDENT_WITH_COUNT);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_ACCIDENT:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_ACCIDENT);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_ACCIDENT:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_AMBULANCE_WITH_ACCIDENT);
                    break;
                case NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE_AND_ACCIDENT:
                    parseRemoveFlagData(object, NOTIFICATION_ADD_FLAG_NEARBY_USERS_POLICE_WITH_AMBULANCE_AND_ACCIDENT);
                    break;
                // The three free-trial subscription types reuse parseSubscriptionData, so each
                // opens MyAccountActivity just like SUBSCRIPTION_PLAN.
                case NOTIFICATION_FREE_TRIAL_SUBSCRIPTION:
                    parseSubscriptionData(object, NOTIFICATION_FREE_TRIAL_SUBSCRIPTION);
                    break;
                case ADMIN_FREE_TRIAL_SUBSCRIPTION:
                    parseSubscriptionData(object, ADMIN_FREE_TRIAL_SUBSCRIPTION);
                    break;
                case ADMIN_FREE_TRIAL_SUBSCRIPTION_EXPIRE:
                    parseSubscriptionData(object, ADMIN_FREE_TRIAL_SUBSCRIPTION_EXPIRE);
                    break;
                case OPEN_FREE_TRIAL_POPUP_BY_ADMIN:
                    parseAdminFreeTrialPopup(object, OPEN_FREE_TRIAL_POPUP_BY_ADMIN);
                    break;
                case NOTIFICATION_FREE_TRIAL_POPUP:
                    NotificationUtils.NOTIFICATION_ID = 1001;
                    processPushNotification(object, NOTIFICATION_FREE_TRIAL_POPUP);
                    break;
                case NOTIFICATION_SUBSCRIPTION_POPUP:
                    NotificationUtils.NOTIFICATION_ID = 1002;
                    processPushNotification(object, NOTIFICATION_SUBSCRIPTION_POPUP);
                    break;
                case NOTIFICATION_BUY_MINUTES_PAGE:
                    NotificationUtils.NOTIFICATION_ID = 1003;
                    processPushNotification(object, NOTIFICATION_BUY_MINUTES_PAGE);

                    break;
                case NOTIFICATION_MAP_PAGE:
                    NotificationUtils.NOTIFICATION_ID = 1004;
                    processPushNotification(object, NOTIFICATION_MAP_PAGE);
                    break;
                case NOTIFICATION_HOME_PAGE:
                    NotificationUtils.NOTIFICATION_ID = 1005;
                    processPushNotification(object, NOTIFICATION_HOME_PAGE);
                    break;
                case NOTIFICATION_MY_PROFILE_PAGE:
                    NotificationUtils.NOTIFICATION_ID = 1006;
                    processPushNotification(object, NOTIFICATION_MY_PROFILE_PAGE);
                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by FLAG_REMOVE and the ten flag types. Each call builds the same MapsActivity intent
     * with MapFrom 4 and the stored foreground flag, uses the app name as title and "logo" as the
     * image argument, and passes the type number as messageId. There is no notification-status
     * check here, so it shows whatever the setting is.
     */
    private void parseRemoveFlagData(JSONObject object, int messageId) {
        try {
            /*Open the map activity from an Accident/Ambulance/Police flag notification*/
            String message = object.optString("message");
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("MapFrom", 4);
            intent.putExtra("IsAppInForeground", sessionMgmt.getIsAppInForeground());
            notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, "logo", messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the sender's current missed-call count from ConversationSingleton, adds one and stores
     * it back, so 2 becomes 3. It then posts a sticky RefreshHomeUnReadMessageCount. Any exception
     * during the lookup skips both the store and the event.
     */
    private void manageMissedCallCount(String senderId) {
        try {
            int convertInInteger = ConversationSingleton.missedCallNotificationCount.get(senderId);
            convertInInteger = convertInInteger + 1;
            ConversationSingleton.missedCallNotificationCount.put(senderId, convertInInteger);
            EventBus.getDefault().postSticky(new RefreshHomeUnReadMessageCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a ConversationActivity3 intent for the caller and shows it under the id sender_id
     * plus NotificationUtils.NOTIFICATION_MISSED_CALL, then counts the missed call. There is no
     * notification-status check here. A missing data object makes getJSONObject throw, and the
     * catch skips everything.
     */
    private void parseMissedCallData(JSONObject object, int messageId) {
        try {
            Log.d("MissedCallData", object.toString());
            String message = object.optString("message");
            JSONObject dataObject = object.getJSONObject("data");
            String aliasName = dataObject.optString("alias_name");
            String image = dataObject.optString("user_image");
            // optString renders a JSON null as the text "null", so a null alias_name falls back to
            // full_name. A missing alias_name gives "" and keeps the empty alias.
            if (aliasName == null || aliasName.equals("null")) {
                aliasName = dataObject.optString("full_name");
            }


            Intent intent = new Intent(this, ConversationActivity3.class);
            intent.putExtra("receiverId", dataObject.optString("sender_id")).putExtra("receiverImg", image)
                    .putExtra("receiverName", aliasName).putExtra("conversationId", dataObject.optString("conversation_id"));

            String senderId = dataObject.optString("sender_id");
            int notificationId = NumberConversion.convertInInteger(senderId) + NotificationUtils.NOTIFICATION_MISSED_CALL;
            notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, image, notificationId);
            manageMissedCallCount(senderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a GalleryFullScreenImages intent for a liked photo from the payload's fid and id,
     * with an empty imageUrl, position "0" as a string and the logged-in user's id. Only
     * JSONException is caught here, so other runtime exceptions reach parseMessage's catch.
     */
    private void parseLikePhotoData(JSONObject object, int messageId) {
        try {
            String message = object.optString("message");
            JSONObject dataObject = object.getJSONObject("data");

            Intent intent = new Intent(this, GalleryFullScreenImages.class);

            intent.putExtra("file_id", dataObject.optString("fid"));
            intent.putExtra("imageUrl", "");
            intent.putExtra("position", "0");
            intent.putExtra("notification_cick", "1");
            intent.putExtra("id", dataObject.optString("id"));
            intent.putExtra("userID", sessionMgmt.getUserId());
            //The notification is shown only when notifications are enabled
            if (sessionMgmt.getNotification_status().equals("1")) {
                notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, dataObject.optString("sender_image"), messageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens MyAccountActivity. The data object is required, since getJSONObject throws without it,
     * even though only sender_image is read from it.
     */
    private void parseSubscriptionData(JSONObject object, int messageId) {
        try {
            String message = object.optString("message");
            JSONObject dataObject = object.getJSONObject("data");
            Intent intent = new Intent(this, MyAccountActivity.class);
            String notification_status = sessionMgmt.getNotification_status();
            if (notification_status.equals("1")) {
                notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, dataObject.optString("sender_image"), messageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the sender's profile in UserProfileDetailActivity. The foreground extra comes from a
     * live AppUtils check rather than the session flag, and distance is always empty. setFlags
     * replaces any flags with CLEAR_TOP alone, and the notification goes through
     * showAvailableNotificationMessage.
     */
    private void parseGreetingData(JSONObject object, int messageId) {
        try {
            String message = object.optString("message");
            JSONObject dataObject = object.getJSONObject("data");

            String userImage = dataObject.optString("user_image");
            Intent intent = new Intent(this, UserProfileDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("id", dataObject.optString("id")).putExtra("userName", dataObject.optString("full_name")).putExtra("profileImage", userImage).
                    putExtra("age", dataObject.optString("age")).putExtra("aboutMe", dataObject.optString("about_me")).
                    putExtra("isAppForeground",new AppUtils().isApplicationInForeground(getApplicationContext())).
                    putExtra("distance", "");
            String notification_status = sessionMgmt.getNotification_status();

            if (notification_status.equals("1")) {
                notificationUtils.showAvailableNotificationMessage(getString(R.string.app_name), message, intent, userImage, messageId);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A data object that holds is_admin is treated as an admin chat message: its JSON text goes
     * through processConversationNotification, followed by a sticky RefreshAdminMessage. Otherwise
     * the notification opens MyGiftsActivity. If data is missing, optJSONObject returns null, the
     * has call throws, and the catch ends the method.
     */
    private void parseGiftData(JSONObject object, int messageId) {
        try {
            Log.d("GIFTLOG", object.toString());
            JSONObject dataObject = object.optJSONObject("data");

            if (dataObject.has("is_admin")) {
                processConversationNotification(dataObject.toString());
                EventBus.getDefault().postSticky(new RefreshAdminMessage());
            } else {
                String message = object.optString("message");
                Intent intent = new Intent(this, MyGiftsActivity.class);
                String notification_status = sessionMgmt.getNotification_status();
                if (notification_status.equals("1")) {
                    notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, dataObject.optString("sender_image"), messageId);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens MyAccountActivity with the app name as title and "logo" as the image argument.
     */
    private void parseAdminSubscriptioPlanPopupData(JSONObject object, int messageId) {
        try {
            String message = object.optString("message");
            Intent intent = new Intent(this, MyAccountActivity.class);

            //The notification status is read but not checked for this notification
            sessionMgmt.getNotification_status().equals("1");
            notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, "logo", messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens HomeActivity with mefragment "4", and only when the session's notification status is
     * "1".
     */
    private void parseAdminBEVIPSubscriptio(JSONObject object, int messageId) {
        try {
            String message = object.optString("message");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("mefragment", "4");

            String notification_status = sessionMgmt.getNotification_status();
            if (notification_status.equals("1")) {
                notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, "logo", messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag selects the HomeActivity extra: true sets mefragment "4" (the admin minutes push)
     * and false sets isHome "1" (a background AVAILABLE_POPUP). Either way the notification is
     * shown only when notifications are enabled.
     */
    private void parseAvailablePopupData(JSONObject object, int messageId, boolean isMeFragmentOpen) {
        try {
            String message = object.optString("message");
            Intent intent = new Intent(this, HomeActivity.class);

            if (isMeFragmentOpen) {
                intent.putExtra("mefragment", "4");
            } else {
                intent.putExtra("isHome", "1");
            }

            String notification_status = sessionMgmt.getNotification_status();
            if (notification_status.equals("1")) {
                notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, "logo", messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when a running task's top activity equals the listed component string. The
     * dialog is offered only when the user type is "4", the user is not subscribed, the free plan
     * has not been taken and the subscription dialog value is "0". A foreground, logged-in app
     * gets the dialog at once. A background app records the pending dialog in the session and
     * notifies instead.
     */
    private void parseAdminFreeTrialPopup(JSONObject object, int messageId) {
        try {

            ArrayList<String> checkActivity = new ArrayList<String>();
            ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);

            // On current Android versions getRunningTasks returns only the caller's own tasks, so
            // this check sees only this app's activities.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < tasks.size(); i++) {
                checkActivity.add(0, tasks.get(i).topActivity.toString());
            }
            if (checkActivity.contains("ComponentInfo{com.dortevik/com.dortevik.activities.MyAlertDialog}")) {
                Log.d("FREETRIAL", "Activity open allready");
                return;
            }
            Log.d("FREETRIAL--", sessionMgmt.getShowFreeSubscriptionDialogAdmin() + "  --- Subscription");
            if (sessionMgmt.getKeyUserType().equals("4") && sessionMgmt.getIsSubscribed().equals("0") && sessionMgmt.getFreeSubscriptiontakenPlan().equals("0")) {
                if (sessionMgmt.getSubscriptionDialog().equals("0")) {
                    if (isAppInForeground) {
                        if (sessionMgmt.isLoggedIn()) {
                            Intent intent = new Intent(this, MyAlertDialogActivity.class);
                            // A Service has no activity task of its own, so starting an activity
                            // from it requires FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        // The session flag is set before the notification-status check, so the
                        // pending dialog is recorded even when no notification is shown.
                        sessionMgmt.setShowFreeSubscriptionDialogAdmin(true);
                        String message = object.optString("message");
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.putExtra("isShowPopup", "1");

                        // NEW_TASK with CLEAR_TASK makes tapping the notification start
                        // HomeActivity in a fresh task, and isShowPopup "1" tells it to show the
                        // popup.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        String notification_status = sessionMgmt.getNotification_status();
                        if (notification_status.equals("1")) {
                            notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, "logo", messageId);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a MyFeedsBean from data.feed_Details and serializes it with Gson into the feedBean
     * extra for FeedDetailsActivity. feed_Details and its gallery array are required, since
     * getJSONObject and getJSONArray throw otherwise. Gallery entries are copied as strings in
     * order.
     */
    private void processFeedNotification(JSONObject object, int messageId) {
        try {
            AppUtils appUtils = new AppUtils();
            String message = object.optString("message");
            JSONObject dataObject = object.getJSONObject("data");
            JSONObject feedObject = dataObject.getJSONObject("feed_Details");
            JSONArray imagesArray = feedObject.getJSONArray("gallery");
            List<String> galleryImages = new ArrayList<>();
            int length = imagesArray.length();
            for (int i = 0; i < length; i++) {
                galleryImages.add(imagesArray.optString(i));
            }
            Intent intent = new Intent(this, FeedDetailsActivity.class);

            // Title and description are URL-decoded as UTF-8, so "Nice%20day" becomes "Nice day"
            // and a '+' also becomes a space. The constructor's argument order must match
            // MyFeedsBean's fields.
            MyFeedsBean bean = new MyFeedsBean(URLDecoder.decode(feedObject.optString("feed_description"), "UTF-8"),
                    URLDecoder.decode(feedObject.optString("feed_title"), "UTF-8"), feedObject.optString("feed_location_longitude"),
                    feedObject.optString("feed_location_latitude"), feedObject.optString("feed_location_country"),
                    feedObject.optString("feed_location_state"), feedObject.optString("feed_location_city"),
                    feedObject.optInt("id"), feedObject.optString("user_id"), feedObject.optInt("like_count"),
                    feedObject.optInt("comment_count"), feedObject.optString("full_name"),
                    feedObject.optString("user_profile_image"), galleryImages,
                    appUtils.getFormattedDateFeedTime(feedObject.optString("created_at")),
                    feedObject.optString("feed_address"), feedObject.optString("is_like")
            );
            intent.putExtra("feedBean", new Gson().toJson(bean));

            // feedPosition 0 and feedFrom 4 tell FeedDetailsActivity that the feed was opened from
            // a notification rather than from a list position.
            intent.putExtra("feedPosition", 0);
            intent.putExtra("feedFrom", 4);
            intent.putExtra("IsAppInForeground", sessionMgmt.getIsAppInForeground());
            String notification_status = sessionMgmt.getNotification_status();
            if (notification_status.equals("1")) {

                notificationUtils.showNotificationMessage(getString(R.string.app_name), message, intent, dataObject.optString("sender_image"), messageId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the push's title, message and relation_details array (which is required) and builds a
     * pushnotification Data bean, serialized into the userData extra. Logged-in users get a
     * notification to HomeActivity only when notifications are enabled. Logged-out users always
     * get one leading to LogInAndSignUp.
     */
    private void processPushNotification(JSONObject object, int messageId) {
        try {
            String message = object.optString("message");
            // The type is read again as a string and passed on as the type extra, so the target
            // screen gets the same number in text form, for example "48".
            String type = object.optString("type");
            JSONObject dataObject = object.getJSONObject("data");
            String notification_Id = dataObject.optString("notification_id");
            String notification_title = dataObject.optString("notification_title");
            JSONArray relationArray = dataObject.getJSONArray("relation_details");
            List<Object> relation_details = new ArrayList<>();
            int length = relationArray.length();
            for (int i = 0; i < length; i++) {
                relation_details.add(relationArray.optString(i));
            }

            // The notification id is reported with "1" before the login and setting checks, so it
            // is reported even when no notification is shown.
            new OpenViewNotification().updateNotificationCount(MyFirebaseMessagingService.this, notification_Id, "1");

            if (sessionMgmt.isLoggedIn()) {
                Intent intent = new Intent(this, HomeActivity.class);

                // Both branches pass the same payload fields in the same order. A change to Data's
                // constructor must be made in both places.
                com.dortevik.pushnotification.bean.Data data = new com.dortevik.pushnotification.bean.Data(dataObject.optString("country"), dataObject.optString("birthdate"), dataObject.optString("city"), dataObject.optString("user_image"), dataObject.optString("notification_id")
                        , dataObject.optString("alias_name"), dataObject.optInt("sender_id"), dataObject.optString("about_me"), relation_details, dataObject.optInt("photo_count")
                        , dataObject.optString("full_name"), dataObject.optString("background_color"), dataObject.optString("is_online"), dataObject.optString("state")
                        , dataObject.optInt("id"), dataObject.optString("button_text"), dataObject.optString("pop_up_image_url"), dataObject.optString("age"),dataObject.optString("recipient_id"));

                intent.putExtra("userData", new Gson().toJson(data));
                intent.putExtra("type", type);
                intent.putExtra("notification_Id", notification_Id);
                String notification_status = sessionMgmt.getNotification_status();
                if (notification_status.equals("1")) {
                    notificationUtils.showPushNotifications(notification_title, message, intent, dataObject.optString("sender_image"), dataObject.optString("pop_up_image_url"), messageId);
                }

            } else {
                Intent intent = new Intent(this, LogInAndSignUp.class);

                com.dortevik.pushnotification.bean.Data data = new com.dortevik.pushnotification.bean.Data(dataObject.optString("country"), dataObject.optString("birthdate"), dataObject.optString("city"), dataObject.optString("user_image"), dataObject.optString("notification_id")
                        , dataObject.optString("alias_name"), dataObject.optInt("sender_id"), dataObject.optString("about_me"), relation_details, dataObject.optInt("photo_count")
                        , dataObject.optString("full_name"), dataObject.optString("background_color"), dataObject.optString("is_online")
                        , dataObject.optString("state"), dataObject.optInt("id"), dataObject.optString("button_text"), dataObject.optString("pop_up_image_url"), dataObject.optString("age"),dataObject.optString("recipient_id"));

                intent.putExtra("userData", new Gson().toJson(data));
                intent.putExtra("type", type);
                intent.putExtra("notification_Id", notification_Id);

                notificationUtils.showPushNotifications(notification_title, message, intent, dataObject.optString("sender_image"), dataObject.optString("pop_up_image_url"), messageId);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ManageCallNavigation.connectToRoom1 decides which call intent to build. A null result means
     * no activity is started. The notification id rides along under NOTIFICATION_ID_KEY, and the
     * intent is started from the service context.
     */
    private void sendCallInviteToActivity(CallInvite callInvite, int notificationId, String conversation_id) {
        if (callInvite == null) {
            return;
        }
        Intent intent = ManageCallNavigation.connectToRoom1(this, callInvite, sessionMgmt,"Push");
        if (intent != null) {
            intent.putExtra(NOTIFICATION_ID_KEY, notificationId);

            startActivity(intent);
        }


    }

    /**
     * Posts a JSON body with the keys from, conversationId and messageId through
     * APIManager.makeRequestForStatusMessage. The first parameter is written under "from" and the
     * third under "messageId", which matches processConversationNotification passing the sender id
     * first and the message id last.
     */
    private void messageStatus(String messagesId, String conversationID, String form) {

        JSONObject params = new JSONObject();
        try {

            params.put("from", messagesId);
            params.put("conversationId", conversationID);
            params.put("messageId", form);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is sent even if building params threw, in which case the body holds only the
        // keys added before the failure.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        APIManager.makeRequestForStatusMessage(
                getApplicationContext(),
                body,
                -1);


    }
}
