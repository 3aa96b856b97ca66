/*
 * Base activity that shares one socket manager, held in a static field of BaseApplicationActivty,
 * across all activities. It turns that manager's callbacks into database writes, EventBus posts
 * and calls to the subclass's onSocketApiResult. onCreate and onStart create or attach to the
 * manager, and onDestroy detaches only this activity's listener. Screen-off and UI-hidden events
 * disconnect the socket. A connectivity broadcast reconnects after one second and then queues
 * background syncs of offline messages and the conversation user list.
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
import com.dortevik.baseClasses.BaseActivity;
import com.dortevik.call.bean.ScreenOnOffReceiver;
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

/**
 * Base class for all socket listeners
 */
public abstract class SocketBaseActivity extends BaseActivity {
    /**
     * Listener handed to the shared NetworkManager. Every socket event arrives here as a request
     * code from NetworkSocketConstant plus a varargs payload.
     */
    private NetworkManager.NetworkInterface networkInterface = new NetworkManager.NetworkInterface() {
        @Override
        public void networkCallReceive(int requestcode, Object... result) {

            // Codes with no case, such as SEND_MESSAGE_RESPONSE, fall through to default and are
            // ignored.
            switch (requestcode) {
                case SERVER_CONNECTION_ERROR:
                    break;

                // A timeout retries on the existing manager without rebuilding it, and falls back
                // to full initialisation only when the static manager is gone.
                case SERVER_CONNECTION_TIMEOUT:
                    if (BaseApplicationActivty.networkManager != null) {
                        BaseApplicationActivty.networkManager.onlyConnect();
                    } else {
                        socketInit();
                    }
                    break;

                // Posts an empty OfflineFriendStatusBean so EventBus subscribers can react to the
                // loss of the connection.
                case SERVER_DISCONNECTED:
                    EventBus.getDefault().post(new OfflineFriendStatusBean());
                    break;

                // On connect, login is emitted before the online-friends request. The subclass is
                // told SERVER_CONNECTED with the value 1 in between. Nothing is emitted when no
                // user is logged in.
                case SERVER_CONNECTED:
                    String userId = getSessionMngmnt().getUserId();

                    if (!ValidationUtils.isFieldEmpty(userId)) {
                        SocketEmitter.emitLoginSocket(getSessionMngmnt().getUserId());
                        onSocketApiResult(SERVER_CONNECTED, 1);
                        SocketEmitter.emitOnlineFriendsSocket(userId);
                    }
                    break;

                case TEST_RESPONSE:
                    onSocketApiResult(TEST_RESPONSE, result);
                    break;

                // Unlike SERVER_CONNECTED, a login response does not emit login again; it only
                // repeats the subclass notification and the online-friends request.
                case LOGIN_RESPONSE:
                    String usersId = getSessionMngmnt().getUserId();

                    if (!ValidationUtils.isFieldEmpty(usersId)) {
                        onSocketApiResult(SERVER_CONNECTED, 1);
                        SocketEmitter.emitOnlineFriendsSocket(usersId);
                    }
                    break;
                // This case has no try block, so an empty result array or a null result[0] would
                // throw out of the callback.
                case GET_MESSAGE_RESPONSE:
                    Log.e("response", result[0].toString());
                    String loggedInuser = getSessionMngmnt().getUserId();
                    ConversationDetailBean conversationDetailBean =
                            SocketResponseParser.parseGetMessageResponse(result[0].toString(), loggedInuser);

                    if (conversationDetailBean != null) {
                        // The request code tags the bean so EventBus subscribers can tell it came
                        // in over the socket.
                        conversationDetailBean.setRequestCode(Constants.CONVERSATION_MESSAGE_GET_SOCKET);
                        DatabaseHelper.getInstance(getApplicationContext())
                                .updateLastMessageDetailInUserDetailsDatabase(conversationDetailBean, false);
                        Log.d("LastMessageType", conversationDetailBean.getType() + "  cf3");
                        EventBus.getDefault().post(conversationDetailBean);
                        // The acknowledgement goes back to the message's sender as "to", with the
                        // logged-in user as "from". This is what produces a MESSAGE_ACKNOWLEDGE
                        // response on the sender's side.
                        SocketEmitter.emitMessageAcknowledgementSocket(getApplicationContext(),
                                conversationDetailBean.getSenderId(),
                                conversationDetailBean.getMessageId(),
                                conversationDetailBean.getConversationId(),
                                getSessionMngmnt().getUserId());
                        // The subclass receives only the conversation id, after the database row
                        // has been updated and the bean posted.
                        onSocketApiResult(GET_MESSAGE_RESPONSE, conversationDetailBean.getConversationId());

                    }
                    break;
                case TYPING_INDICATOR_RESPONSE:
                    TypingEventBean typingEventBean =
                            SocketResponseParser.parseTypingEventResponse(result[0].toString());
                    if (typingEventBean != null) {
                        EventBus.getDefault().post(typingEventBean);
                    }
                    break;
                case ONLINE_FRIENDS_SOCKET_RESPONSE:
                    ArrayList<OnlineFriendStatusBean> onlineFriendStatusBeans =
                            SocketResponseParser.parseOnlineFriendsList(result[0].toString());
                    // An empty list is not posted, so subscribers never receive a zero-length
                    // friends list.
                    if (onlineFriendStatusBeans != null && onlineFriendStatusBeans.size() > 0) {
                        EventBus.getDefault().post(onlineFriendStatusBeans);
                    }
                    break;

                // The online and offline cases share one parser and differ only in the status
                // string passed in: "1" here, "0" below.
                case ONLINE_FRIEND_SOCKET_RESPONSE:
                    OnlineFriendStatusBean onlineFriendStatusBeanOn =
                            SocketResponseParser.parseFriendOnlineStatusBean(result[0].toString(), "1");
                    if (onlineFriendStatusBeanOn != null) {
                        EventBus.getDefault().post(onlineFriendStatusBeanOn);
                    }
                    break;
                case OFFLINE_FRIEND_SOCKET_RESPONSE:
                    OnlineFriendStatusBean onlineFriendStatusBeanOff =
                            SocketResponseParser.parseFriendOnlineStatusBean(result[0].toString(), "0");
                    if (onlineFriendStatusBeanOff != null) {
                        EventBus.getDefault().post(onlineFriendStatusBeanOff);
                    }
                    break;
                // The parsed bean is posted first, then the delivered state (2) is written for
                // that message in its conversation.
                case MESSAGE_ACKNOWLEDGE_SOCKET_RESPONSE:
                    // status 2: delivered
                    MessageReadStatusBean messageAcknowledgedBean =
                            SocketResponseParser.parserMessageReadResponse(result[0].toString(), 2);
                    if (messageAcknowledgedBean != null) {
                        EventBus.getDefault().post(messageAcknowledgedBean);
                        new DatabaseHelper(getApplicationContext()).updateDeliveredStatus(messageAcknowledgedBean.getMessageId(),
                                messageAcknowledgedBean.getConversationId()
                                , 2);
                    }
                    break;
                // Read state uses 3, one step above delivered, and is also tied to the logged-in
                // user id when it is stored.
                case MESSAGE_READ_SOCKET_RESPONSE:
                    // status 3: read
                    MessageReadStatusBean messageReadStatusBean =
                            SocketResponseParser.parserMessageReadResponse(result[0].toString(), 3);
                    if (messageReadStatusBean != null) {
                        // Posted sticky, so a subscriber that registers later still receives the
                        // most recent read status.
                        EventBus.getDefault().postSticky(messageReadStatusBean);
                        new DatabaseHelper(getApplicationContext())
                                .updateReadStatus(messageReadStatusBean.getMessageId(),
                                        messageReadStatusBean.getConversationId()
                                        , 3,
                                        getSessionMngmnt().getUserId());
                    }
                    break;
                // Any exception in parsing or in the database update is caught and printed, so a
                // bad payload never escapes the callback.
                case BLOCK_FRIEND_SOCKET_RESPONSE:
                    try {
                        BlockStatusBean blockStatusBean =
                                SocketResponseParser.parseBlockedUserResponse(result[0].toString());
                        // friendId stays null when the parser returns no bean, and that null then
                        // reaches the emptiness check below.
                        String friendId = null;
                        if (blockStatusBean != null) {
                            friendId = blockStatusBean.getFrom();
                        }
                        // The block id and the status go to the database together with the sender
                        // id, and the bean is posted only after that write.
                        if (!ValidationUtils.isFieldEmpty(friendId)) {
                            new DatabaseHelper(getApplicationContext()).
                                    updateBlockUserStatus(friendId, blockStatusBean.blockId,
                                            String.valueOf(blockStatusBean.getStatus()));
                            EventBus.getDefault().post(blockStatusBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Call signalling is passed to the subclass as the raw payload string, without
                // parsing.
                case CALL_MULTIPURPOSE_SOCKET_RESPONSE:
                    onSocketApiResult(CALL_MULTIPURPOSE_SOCKET_RESPONSE, result[0].toString());
                    break;
                // Incoming call data is handled entirely inside the parser, which gets the context
                // and the session. It is skipped when no user id is stored.
                case CALL_INCOMING_SOCKET_RESPONSE:
                    try {
                        String userID = getSessionMngmnt().getUserId();
                        if (userID != null) {
                            SocketResponseParser.parseIncomingCallResponse(result[0].toString(),
                                    getApplicationContext(),
                                    userID,
                                    getSessionMngmnt());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: the socket listener is attached first, then the screen receiver, and
        // finally the asynchronous Firebase token fetch.
        super.onCreate(savedInstanceState);
        socketInit();
        registerScreenReceiver();
        generateFirebaseAccessToken();
    }

    /**
     * Creates, registers and connects the shared manager only when none exists yet. Otherwise it
     * attaches this activity's listener to the existing connection without reconnecting. It is
     * called from onCreate, onStart and both reconnect paths.
     */
    private void socketInit() {
        if (BaseApplicationActivty.networkManager == null) {
            BaseApplicationActivty.networkManager = NetworkManager.getInstance(getApplicationContext());
            BaseApplicationActivty.networkManager.registerInterface(networkInterface);
            BaseApplicationActivty.networkManager.connectToSocket();
        } else {
            // An existing manager is not reconnected here; reconnection happens through the
            // onlyConnect calls in the timeout and connectivity paths.
            BaseApplicationActivty.networkManager.registerInterface(networkInterface);
        }
    }

    /**
     * This method will listen all the callbacks related to socket connectivity
     *
     * @param result
     */
    protected abstract void onSocketApiResult(int requestCode, Object... result);


    /**
     * The screen receiver registered in onCreate is released here. The shared manager itself stays
     * alive for other activities; only this activity's listener is removed.
     */
    @Override
    protected void onDestroy() {
        Log.d("APPLIFECYCLE", "onDestroy Parent");


        unregisterReceiver(mScreenOnOffReceiver);
        if (BaseApplicationActivty.networkManager != null)
            BaseApplicationActivty.networkManager.unregisterInterface(networkInterface);

        super.onDestroy();
    }

    /**
     * Registered in onCreate and released in onDestroy, so it also runs while the activity is
     * stopped.
     */
    private BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on matches but does nothing; only screen-off posts the event and drops the
            // socket.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                EventBus.getDefault().post(new ScreenOnOffReceiver());
                if(BaseApplicationActivty.networkManager!=null)
                    BaseApplicationActivty.networkManager.disconnectFromSocket();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            }

        }
    };

    /**
     * Registered in onStart and removed in onStop, so it reacts to connectivity only while the
     * activity is visible.
     */
    private BroadcastReceiver mInternetConnectionBroadCastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                // Runs only when an active network is both available and connected. A null
                // NetworkInfo, meaning no network at all, does nothing.
                if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
                    // A subclass hook called at once, before the delayed reconnect.
                    getRequestMessageFromServer();

                    // The reconnect and syncs run one second later, on the looper of the thread
                    // that created this Handler.
                    Handler callingHandler = new Handler();
                    callingHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseApplicationActivty.networkManager != null) {
                                BaseApplicationActivty.networkManager.onlyConnect();
                            }else{
                                socketInit();
                            }
                            // Both syncs are queued after the reconnect call, once per qualifying
                            // connectivity broadcast.
                            SocketBaseActivity.this.syncOfflineMessages();
                            SocketBaseActivity.this.syncUserList();
                        }
                    }, 1000);


                }
            }
        }
    };


    /**
     * Empty by default; subclasses override it to fetch messages when the network comes back.
     */
    public void getRequestMessageFromServer() {
    }


    @Override
    protected void onStart() {

        // The receiver is registered before super.onStart, and socketInit runs last, so this
        // activity's listener is attached again on every start.
        registerReceiver(mInternetConnectionBroadCastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        super.onStart();
        System.out.println("Response on Start");

        socketInit();
    }

    /**
     * Unregistering here matches the registration in onStart; the pair must stay balanced, or
     * unregisterReceiver throws for a receiver that is not registered.
     */
    @Override
    protected void onStop() {
        unregisterReceiver(mInternetConnectionBroadCastReceiver);
        super.onStop();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Check whether memory trimming was issued as a result
        // of being in background.
        Log.d("Conversation", "Trim Memory background");
        // TRIM_MEMORY_UI_HIDDEN is the level the platform sends when the app's UI stops being
        // visible, so the socket is dropped when the app goes to the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Log.d("Conversation", "app went to background");


            if(BaseApplicationActivty.networkManager!=null)
            BaseApplicationActivty.networkManager.disconnectFromSocket();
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
     * Listens for both screen on and screen off through one filter. The priority only affects
     * ordering among receivers of ordered broadcasts.
     */
    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(100);
        registerReceiver(mScreenOnOffReceiver, filter);
    }

    public void syncOfflineMessages() {
        // The static flag gates the enqueue, so no new job is queued while
        // SyncOfflineMessageToServer has it set to true.
        if (!SyncOfflineMessageToServer.isSyncOfflineMessageToServer) {
            SyncOfflineMessageToServerJobIntentService.enqueueWork(getApplicationContext(),new Intent());
        }
    }
    /**
     * Always enqueues, with no guard against a sync that is already queued.
     */
    public void syncUserList() {
        SyncConversationUserListJobIntentService.enqueueWork(getApplicationContext(),new Intent());
    }

    /**
     * The token is fetched asynchronously, and the callback runs whenever the task completes,
     * independent of the socket setup.
     */
    private void generateFirebaseAccessToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed fetch is only logged; there is no retry, so the token is sent
                        // only on a later onCreate.
                        if (!task.isSuccessful()) {
                            Log.w("Firebase", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d("Firebase", "token received");
                        // A non-null token is sent to the server through
                        // UpdateGCMToken.updateUserLocation.
                        if (token != null) {
                            new UpdateGCMToken().updateUserLocation(getApplicationContext(), token);
                        }
                    }
                });
    }


}
