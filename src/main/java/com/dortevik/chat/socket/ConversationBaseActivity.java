/*
 * Chat screens extend this base, which keeps one shared socket connection alive and turns socket
 * events into database writes, EventBus posts and subclass callbacks. onCreate and onStart both
 * call socketInit, which builds the NetworkManager stored in BaseApplicationActivty only once and
 * otherwise just re-registers this activity's listener. networkCallReceive dispatches each
 * response id: typing and friend-presence events are parsed and posted, while message, receipt and
 * block events also update the database. The socket is dropped when the screen turns off or the
 * app's UI is hidden. It is reconnected one second after connectivity returns, together with the
 * offline-message and user-list sync jobs.
 */
package com.dortevik.chat.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dortevik.baseClasses.LocationBaseActivity;
import com.dortevik.chat.background.SyncConversationUserListJobIntentService;
import com.dortevik.chat.background.SyncOfflineMessageToServer;
import com.dortevik.chat.background.SyncOfflineMessageToServerJobIntentService;
import com.dortevik.chat.bean.BlockStatusBean;
import com.dortevik.chat.bean.MessageReadStatusBean;
import com.dortevik.chat.bean.OfflineFriendStatusBean;
import com.dortevik.chat.bean.OnlineFriendStatusBean;
import com.dortevik.chat.bean.TypingEventBean;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.constants.Constants;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.chat.utils.ValidationUtils;
import com.dortevik.network.UpdateGCMToken;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import static com.dortevik.chat.socket.NetworkSocketConstant.*;

public abstract class ConversationBaseActivity extends LocationBaseActivity {
    /*  ========== Overridden Method ========== */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        socketInit();
        generateFirebaseAccessToken();
        registerScreenReceiver();
    }

    /**
     * The manager is created and connected only while the shared static is null. Later calls reuse
     * the existing connection and only register this activity's listener, so calling from both
     * onCreate and onStart opens no second socket here.
     */
    private void socketInit() {
        if (BaseApplicationActivty.networkManager == null) {
            BaseApplicationActivty.networkManager = NetworkManager.getInstance(getApplicationContext());
            BaseApplicationActivty.networkManager.registerInterface(networkInterface);
            BaseApplicationActivty.networkManager.connectToSocket();
        } else {
            BaseApplicationActivty.networkManager.registerInterface(networkInterface);
        }
    }


    /*  ========== Abstract Method ========== */
    protected abstract void onSocketApiResult(int requestCode, Object... data);

    /** Handles socket connection events and incoming socket responses. */
    private NetworkManager.NetworkInterface networkInterface = new NetworkManager.NetworkInterface() {
        // Cases that read a payload take it from data[0] as a string, so those events need at
        // least one argument. A parser result of null is dropped without posting.
        @Override
        public void networkCallReceive(int responseId, Object... data) {
            switch (responseId) {
                // Reconnects through the existing manager, or rebuilds it via socketInit if the
                // shared field is null.
                case SERVER_CONNECTION_TIMEOUT:
                    if (BaseApplicationActivty.networkManager != null) {
                        BaseApplicationActivty.networkManager.onlyConnect();
                    } else {
                        socketInit();
                    }
                    break;

                case SERVER_CONNECTED:
                    String loggedInUserId = getSessionMngmnt().getUserId();
                    // Login is emitted only for a non-empty session user id. The subclass then
                    // gets SERVER_CONNECTED with payload 1 before the online-friends list is requested.
                    if (!ValidationUtils.isFieldEmpty(loggedInUserId)) {
                        SocketEmitter.emitLoginSocket(getSessionMngmnt().getUserId());
                        onSocketApiResult(SERVER_CONNECTED, 1);
                        SocketEmitter.emitOnlineFriendsSocket(loggedInUserId);
                    }
                    break;

                case TEST_RESPONSE:
                    // Forwarded to the subclass with the original varargs untouched.
                    onSocketApiResult(responseId, data);
                    break;

                case SERVER_DISCONNECTED:
                    // Posts an empty offline-status bean without reading any payload.
                    EventBus.getDefault().post(new OfflineFriendStatusBean());
                    break;

                case LOGIN_RESPONSE:
                    // The server's reply to login: same guard and callback as SERVER_CONNECTED, then the
                    // online-friends request once. Login is not emitted again (the server would
                    // answer it with another LOGIN_RESPONSE).
                    if (!ValidationUtils.isFieldEmpty(getSessionMngmnt().getUserId())) {
                        onSocketApiResult(SERVER_CONNECTED, 1);
                        SocketEmitter.emitOnlineFriendsSocket(getSessionMngmnt().getUserId());
                    }
                    break;

                case GET_MESSAGE_RESPONSE:
                    Log.e("response", data[0].toString());
                    String loggedInUser = getSessionMngmnt().getUserId();
                    // The message is parsed against the logged-in user id and tagged with request
                    // code 105. The last-message summary is stored before the bean is posted, then
                    // the sender is acknowledged and the subclass receives code 7.
                    ConversationDetailBean senderBean = SocketResponseParser.parseGetMessageResponse(data[0].toString(),loggedInUser);
                    if (null != senderBean) {
                        senderBean.setRequestCode(Constants.CONVERSATION_MESSAGE_GET_SOCKET);
                        DatabaseHelper.getInstance(getApplicationContext()).updateLastMessageDetailInUserDetailsDatabase(senderBean,false);
                        Log.d("LastMessageType",senderBean.getType()+"  cf2");
                        EventBus.getDefault().post(senderBean);
                        SocketEmitter.emitMessageAcknowledgementSocket(getApplicationContext(), senderBean.getSenderId(), senderBean.getMessageId(), senderBean.getConversationId(), getSessionMngmnt().getUserId());
                        onSocketApiResult(GET_MESSAGE_RESPONSE, senderBean);
                    }
                    break;

                case TYPING_INDICATOR_RESPONSE:
                    TypingEventBean typingEventBean = SocketResponseParser.parseTypingEventResponse(data[0].toString());
                    // Typing events go straight to EventBus once parsing succeeds.
                    if (null!=typingEventBean)
                        EventBus.getDefault().post(typingEventBean);
                    break;

                case ONLINE_FRIENDS_SOCKET_RESPONSE:
                    ArrayList<OnlineFriendStatusBean> onlineUserList = SocketResponseParser.parseOnlineFriendsList(data[0].toString());
                    // An empty list is not posted, so subscribers only receive lists with at least
                    // one entry.
                    if (null != onlineUserList && onlineUserList.size() > 0) {
                        EventBus.getDefault().post(onlineUserList);
                    }
                    break;

                case ONLINE_FRIEND_SOCKET_RESPONSE:
                    // Cases 11 and 12 share one parser and differ only in the status string
                    // passed, "1" here and "0" in OFFLINE_FRIEND_SOCKET_RESPONSE.
                    OnlineFriendStatusBean onlineFriendStatusBean = SocketResponseParser.parseFriendOnlineStatusBean(data[0].toString(), "1");
                    if (null != onlineFriendStatusBean)
                        EventBus.getDefault().post(onlineFriendStatusBean);
                    break;

                case OFFLINE_FRIEND_SOCKET_RESPONSE:
                    OnlineFriendStatusBean offlineFriendStatusBean = SocketResponseParser.parseFriendOnlineStatusBean(data[0].toString(), "0");
                    if (null != offlineFriendStatusBean)
                        EventBus.getDefault().post(offlineFriendStatusBean);
                    break;

                case MESSAGE_ACKNOWLEDGE_SOCKET_RESPONSE:
                    // The delivery receipt is parsed with status 2 and posted, then status 2 is
                    // written for that message within its conversation.
                    MessageReadStatusBean messageReadStatusBean = SocketResponseParser.parserMessageReadResponse(data[0].toString(), 2);
                    if (messageReadStatusBean != null) {
                        EventBus.getDefault().post(messageReadStatusBean);
                        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                        databaseHelper.updateDeliveredStatus(messageReadStatusBean.getMessageId(),
                                messageReadStatusBean.getConversationId(), 2);
                    }
                    break;

                case MESSAGE_READ_SOCKET_RESPONSE:
                    MessageReadStatusBean messageRead = SocketResponseParser.parserMessageReadResponse(data[0].toString(), 3);
                    if (messageRead != null) {
                        // The read receipt uses status 3 and is posted sticky, so a subscriber
                        // that registers later still receives the latest one. The stored read
                        // status also records the current user id.
                        EventBus.getDefault().postSticky(messageRead);
                        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                        String readerUserId = getSessionMngmnt().getUserId();
                        databaseHelper.updateReadStatus(messageRead.getMessageId(),
                                messageRead.getConversationId(), 3, readerUserId);
                    }
                    break;

                case BLOCK_FRIEND_SOCKET_RESPONSE:
                    // Wrapped so that a parse or database error is printed instead of leaving the
                    // socket callback.
                    try {
                        BlockStatusBean blockStatusBean = SocketResponseParser.parseBlockedUserResponse(data[0].toString());
                        String deviceId = null;
                        if (null != blockStatusBean)
                            deviceId = blockStatusBean.getFrom();
                        // A null bean leaves deviceId null, which this check rejects, so
                        // blockStatusBean is non-null inside the block.
                        if (!ValidationUtils.isFieldEmpty(deviceId)) {
                            DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                            databaseHelper.updateBlockUserStatus(deviceId, blockStatusBean.blockId, String.valueOf(blockStatusBean.getStatus()));
                            EventBus.getDefault().post(blockStatusBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case CALL_INCOMING_SOCKET_RESPONSE:
                    try {
                        String loggedIncomingCallInUserId = getSessionMngmnt().getUserId();
                        // Incoming-call parsing is skipped when no user id is stored, and any
                        // exception is printed and swallowed.
                        if (loggedIncomingCallInUserId!=null)
                        SocketResponseParser.parseIncomingCallResponse(data[0].toString(),getApplicationContext(),loggedIncomingCallInUserId,getSessionMngmnt());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /*===============getting broadcast receiver if screen is off or on ===============*/
    private BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off drops the socket if a manager exists. Screen-on only logs and does not
            // reconnect.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                System.out.println("Response on Screen OFF");
                if (BaseApplicationActivty.networkManager != null) {
                    BaseApplicationActivty.networkManager.disconnectFromSocket();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                System.out.println("Response on Screen on");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate. Unregistering a receiver that is not
        // registered throws, so the two must stay paired.
        unregisterReceiver(mScreenOnOffReceiver);
        if (BaseApplicationActivty.networkManager != null)
            BaseApplicationActivty.networkManager.unregisterInterface(networkInterface);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and removed in onStop, so connectivity changes are handled only while
        // the activity is started.
        registerReceiver(mInternetConnectionBroadCastReceiver, intentFilter);
        super.onStart();
        System.out.println("Response on Start");
        // Runs after super.onStart, so returning to the activity re-registers its listener on the
        // shared manager.
        socketInit();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(mInternetConnectionBroadCastReceiver);
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI leaves the screen. The
        // socket is therefore dropped when the app goes to the background, not when one activity
        // stops.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // the app's UI is no longer visible
            Log.d("Conversation", "app went to background");
            System.out.println("Response on Screen on");
            if (BaseApplicationActivty.networkManager != null) {
                BaseApplicationActivty.networkManager.disconnectFromSocket();
            }
        }
    }

    @Override
    protected void onResume() {
        System.out.println("Response on Resume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        System.out.println("Response on Pause");
        super.onPause();
    }

    /**
     * used to resync conversation messages
     */
    public void syncOfflineMessages() {
        // The static flag stops another offline sync from being enqueued while it reports one as
        // running.
        if (!SyncOfflineMessageToServer.isSyncOfflineMessageToServer){
            SyncOfflineMessageToServerJobIntentService.enqueueWork(getApplicationContext(), new Intent());
        }
    }

    /**
     * used to resync conversation user list
     */
    public void syncUserList() {
        // Enqueued on every call, with no check for a sync already in progress.
        SyncConversationUserListJobIntentService.enqueueWork(getApplicationContext(), new Intent());
    }

    /**
     * Called from onCreate and must stay matched with the unregister in onDestroy.
     */
    public void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.setPriority(100);
        registerReceiver(mScreenOnOffReceiver, intentFilter);
    }

    /**
     * Has no body here. Subclasses can override it to act as soon as connectivity returns, before
     * the delayed reconnect runs.
     */
    public void getRequestMessageFromServer(){

    }

    /*===============getting broadcast receiver if internet connectivity changes ===============*/
    private BroadcastReceiver mInternetConnectionBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // Only an available, connected network triggers work, and disconnect events are
                // ignored.
                if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
                    getRequestMessageFromServer();
                    // The handler uses the main looper, since this receiver runs on the main
                    // thread. The reconnect and both sync jobs run one second after the change is
                    // seen.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseApplicationActivty.networkManager!=null){
                                BaseApplicationActivty.networkManager.onlyConnect();
                            }else{
                                socketInit();
                            }
                            syncOfflineMessages();
                            syncUserList();
                        }
                    }, 1000);

                }
            }
        }
    };

    /**
     * Generate fire base Access token
     */
    private void generateFirebaseAccessToken() {
        // Asynchronous, so the token arrives later in onComplete, and a failed task is only
        // logged.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("Firebase", "getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult().getToken();
                Log.d("Firebase", token);
                // A non-null token is sent using the application context, not the activity.
                if (token != null){
                    new UpdateGCMToken().updateUserLocation(ConversationBaseActivity.this.getApplicationContext(), token);
                }
            }
        });
    }
}
