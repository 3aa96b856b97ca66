/*
 * Runs a one-to-one voice call screen on the Twilio Video SDK, from ringing through connection to
 * teardown. A CallInvite in the intent extras decides the call side. Call type 1 is outgoing: it
 * fetches a room token from the server, and the token response joins the room. Any other type is
 * incoming: it takes the token from the invite, creates only the microphone track, and connects
 * once the user accepts. Socket and EventBus status events, a 30-second no-answer timeout, a
 * per-minute billing timer and the Room listener all change the UI and end in clearSetUp, whose
 * one-shot flag makes teardown, the server status update, the rating screen and finish happen
 * once. The screen also handles proximity screen-off, speaker and mute toggles, quick-reply
 * messages and an app version prompt.
 */
package com.dortevik.call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dortevik.R;
import com.dortevik.application.VipFirebaseAnalytics;
import com.dortevik.call.adapter.ReplyCallMessageAdapter;
import com.dortevik.call.audio.AppRTCAudioManager;
import com.dortevik.call.bean.CallStatusBean;
import com.dortevik.call.bean.ReplyCallMessageBean;
import com.dortevik.call.bean.ScreenOnOffReceiver;
import com.dortevik.call.utils.StickyService;
import com.dortevik.chat.activityies.ConversationActivity3;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.payment.PaymentActivity;
import com.dortevik.chat.socket.BaseApplicationActivty;
import com.dortevik.chat.socket.NetworkSocketConstant;
import com.dortevik.chat.socket.SocketBaseActivity;
import com.dortevik.chat.socket.SocketEmitter;
import com.dortevik.chat.socket.SocketResponseParser;
import com.dortevik.chat.utils.ClickGuard;
import com.dortevik.chat.utils.DateFormatManger;
import com.dortevik.chat.utils.DialogManagerUtils;
import com.dortevik.chat.utils.GlideUtils;
import com.dortevik.chat.utils.ManagePermission;
import com.dortevik.chat.utils.interfaces.PermissionCallbacks;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.chat.webservices.retrofit.APIResponseInterface;
import com.dortevik.chat.webservices.retrofit.CreateHashMap;
import com.dortevik.network.NetworkStatus;
import com.dortevik.network.VolleyCustomRequest;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.CustomToasts;
import com.dortevik.utils.DatabaseHelper;
import com.dortevik.utils.MinutesBean;
import com.dortevik.utils.ScreenNamesAndEvent;
import com.dortevik.utils.SessionMgmt;
import com.twilio.video.AudioCodec;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.EncodingParameters;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.OpusCodec;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoRenderer;
import com.twilio.video.VideoTrack;
import com.calnelix.bean.CallInvite;
import com.calnelix.utils.CallConstant;
import com.calnelix.utils.PhoneCallReceiver;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own permission, REST, click, proximity-sensor and Volley listener, so every
 * asynchronous result comes back into this activity's methods and shared fields.
 */
public class TwilioVoiceActivity2 extends SocketBaseActivity implements PermissionCallbacks, APIResponseInterface, View.OnClickListener, SensorEventListener, VolleyCustomRequest.ServiceResultListener {



    /**
     * Log tag, also used as the tag of the proximity wake lock.
     */
    private static final String TAG = "TwilioVideoCallActivity";

    /**
     * Request code passed when asking for the microphone permissions; onPermissionsGranted
     * compares against it to retry joinRoom.
     */
    private static final int MIC_PERMISSION_REQUEST_CODE = 1;
    private static final int CAMERA_MIC_PERMISSION_REQUEST_CODE = 1;
    private ImageView contact_photo;
    private ImageView audioProfilePictureImg;
    private LinearLayout footerLyt, answerCallBtnsLty;
    private FrameLayout callEndBtn;
    private TextView call_status;
    private FrameLayout failCallLyt, audioCallProfileLyt;
    private TextView mCallTypeLabel, name;
    private FrameLayout caller_contact_photo;
    /**
     * Raw resource ids played by playSound, which returns at once for a zero id.
     */
    private int RINGING_OUTGOING = R.raw.ringing, RINGING_INCOMING = R.raw.ringtone;
    /**
     * Created on the activity's thread; holds only the no-answer timeout, so stopCountDownTimer
     * may clear all of its callbacks.
     */
    private Handler countDown = new Handler();
    /**
     * Busy tone and the two low-minute clips, chosen by the session language key in isSuccess.
     */
    private int RINGING_DISCONNECT = R.raw.busy, RINGING_LOW_MINUTES_EN = R.raw.mp3_english, RINGING_LOW_MINUTES_SP = R.raw.mp3_spanish;
    /**
     * isPushSend means the room may be connected (token received or call accepted);
     * isCallConnected becomes true once a remote participant is added; isActivity follows
     * onStart/onStop and gates minute dialogs.
     */
    private boolean isPushSend, isOutgoingCall, isCallConnected, isCallAccepted,
            isActivity = false;
    /**
     * 1 for an outgoing call; any other value from the invite is handled as incoming.
     */
    private int mCallType;
    private MediaPlayer player;
    /**
     * userId is the other party's id, matched against incoming status events and used as friend_id
     * in server requests.
     */
    private String accessToken, userId, remoteParticipantIdentity;

    /**
     * roomId doubles as the Twilio room name and the call id sent to the server; call-back
     * replaces it with the current time in milliseconds.
     */
    private String mHostUserName, mHostProfileImg, roomId, mLoggedInUserName, mLoggedInProfileImg;
    private String mLoggedInUserId, mLoggedInUserType, conversationID;
    private Activity mActivity;
    private HeadsetStateReceiver mHeadsetReceiver;


    private LocalParticipant localParticipant;

    private static final String LOCAL_AUDIO_TRACK_NAME = "mic";

    private static final String LOCAL_VIDEO_TRACK_NAME = "camera";
    /**
     * The first per-minute charge response clears both flags without alerting, so low-minute
     * alerts start from the second response onward.
     */
    private boolean isMinutesAmountAlert = true;
    private boolean isMinutesAmountAlertNotShow = false;


    private Room room;
    /**
     * One-shot guard for clearSetUp; set before room.disconnect so the onDisconnected callback
     * that follows does not tear down a second time.
     */
    private boolean disconnectedFromOnDestroy;

    private LocalAudioTrack localAudioTrack;


    /**
     * Checked before the microphone track is created; missing ones are requested with
     * MIC_PERMISSION_REQUEST_CODE.
     */
    private static final String[] MANDATORY_PERMISSIONS = {

            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Any result for this code finishes the activity in onActivityResult.
     */
    private static final int PAYMENT_REQUEST_CODE = 2;

    private VideoRenderer localVideoView;
    private SessionMgmt sessionMngmnt;
    private Chronometer timeChronometer;
    private EncodingParameters encodingParameters;
    NetworkStatus networkStatus;


    /*
     * Audio and video codec configuration settings
     */
    private AudioCodec audioCodec;
    public static final String PREF_AUDIO_CODEC_DEFAULT = "opus";

    public static final String PREF_VIDEO_CODEC_DEFAULT = "VP8";
    public static final String PREF_AUDIO_CODEC = "audio_codec";
    public static final String PREF_VIDEO_CODEC = "video_codec";

    String installCode;
    /**
     * isFriend is only declared here and not read in this class.
     */
    private int isFriend;
    /**
     * Counts low-minute notices; while it is zero a low balance shows the buy dialog, afterwards a
     * short spoken clip is played instead.
     */
    private int count = 0;

    /**
     * Started in initializeAudioManager and stopped and nulled by configureAudio(false); speaker()
     * recreates it if needed, but getValuesFromIntent and callConnectionEstablished assume it is
     * still present.
     */
    private AppRTCAudioManager audioManager = null;

    /**
     * Keeps startTimeDuration from resetting the chronometer base when a connection is reported
     * again.
     */
    private boolean isTimerRunning;

    /**
     * Per-minute billing timer; cancelled in onPause and onDestroy and replaced on each startTimer
     * call.
     */
    private Timer timer;

    private boolean previousMicrophoneMute;
    private int previousAudioMode;
    /**
     * Returns a new OpusCodec whatever key and default are passed, so Opus is always the preferred
     * codec in connectToRoom.
     */
    private AudioCodec getAudioCodecPreference(String key, String defaultValue) {

        return new OpusCodec();
    }


    /**
     * The sensor manager and proximity sensor are looked up once; a null sensor means the listener
     * is never registered.
     */
    private SensorManager mSensorManager;

    private Sensor mProximitySensor;

    /**
     * Screen-off lock held while something is near the proximity sensor.
     */
    private PowerManager.WakeLock mProximityWakeLock;

    /**
     * Filled by getVersionName and sent by callVersionUpdateApi; stays empty if the package lookup
     * fails.
     */
    String currentVersion = "";
    /**
     * Full wake lock with ACQUIRE_CAUSES_WAKEUP, acquired for 100 ms during teardown to light the
     * display.
     */
    private PowerManager.WakeLock mWakeLock;


    /**
     * Per-conversation store of an unanswered-call counter and the start time of its window, used
     * by manageMissedCall.
     */
    private DatabaseHelper db;

    /**
     * Must run before getValuesFromIntent, which calls setDefaultAudioDevice on the manager
     * created here.
     */
    private void initializeAudioManager() {
        audioManager = AppRTCAudioManager.create(getApplicationContext());
        Log.d(TAG, "Starting the audio manager...");
        // Device changes reported by the audio manager are only logged.
        audioManager.start((audioDevice, set) -> {
            onAudioManagerDevicesChanged(audioDevice, set);
        });
    }

    /**
     * Socket request type 16 carries a call status JSON; it is parsed into a CallStatusBean and
     * handled by the same method as the EventBus events. Parse failures are printed and dropped.
     */
    @Override
    protected void onSocketApiResult(int requestType, Object... response) {
        switch (requestType) {
            case NetworkSocketConstant.CALL_MULTIPURPOSE_SOCKET_RESPONSE:
                try {
                    manageCallAccordingToStatus(SocketResponseParser.parseCallStatusResponse(response[0].toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The call order matters: the audio manager and the views must exist before
     * getValuesFromIntent, and acceptFriendRequest needs userId from the intent.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Lets the call screen show over the lock screen and turn the display on when a call
        // arrives.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_audio_call);
        mActivity = this;
        registerHeadsetReceiver();
        // Global flag saying a call is in progress; cleared in clearSetUp and rejectCallRequest.
        PhoneCallReceiver.isUserOnPhoneCall = true;
        // Routes the hardware volume keys to the call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        sessionMngmnt = new SessionMgmt(this);
        initializeAudioManager();
        configureAudio(true);

        //check for api call to update
        if (sessionMngmnt.getUpadteDialogValue().equals("0")) {
            getVersionName();
            callVersionUpdateApi();
        }


        audioCodec = getAudioCodecPreference(PREF_AUDIO_CODEC,
                PREF_AUDIO_CODEC_DEFAULT);

        db = new DatabaseHelper(this);
        intializeUI();
        // Reads the invite, picks the call side, starts ringing and, for outgoing calls, requests
        // the room token.
        getValuesFromIntent(getIntent());

        // Both call sides get a 30-second timeout; callConnectionEstablished and
        // acceptIncomingCall cancel it.
        startCountDownTimer();
        startServiceDuringCall(mCallType);

        // EventBus delivers sticky status events already posted at registration time, so a status
        // that arrived before the screen opened is handled now.
        EventBus.getDefault().register(this);

        initializePowerManager();
        manageProximitySensor();
        acceptFriendRequest();

        VipFirebaseAnalytics.getInstance().setScreenName(this, ScreenNamesAndEvent.get.INSTANCE.getAUDIO_CALL_SCREEN(),"");
    }

    private void onAudioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
    }

    /**
     * Handles a second invite delivered to this running screen. An invite with the same room id is
     * ignored; a new room reloads the call fields and restarts ringing, the timeout and the
     * service. Missing extras or a null roomId throw and are printed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("DorteVik New Intent ");
        Log.d("APPLIFECYCLE", "onNewIntent");
        setIntent(intent);



        try {
            CallInvite mCallInvite = (CallInvite) intent.getExtras().getSerializable("call_detail");
            String id = mCallInvite.getRoomId();
            if (!roomId.equals(id)) {
                System.out.println("DorteVik New Intent different ");
                getValuesFromIntent(intent);
                startCountDownTimer();
                startServiceDuringCall(mCallType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Charges one minute immediately and then every 60000 ms; TimerTask runs on a background
     * thread, so the request is posted to the UI thread.
     */
    public void startTimer() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        makeRequestForCallMinuteReduce();
                    }
                });

                System.out.println("scheduleAtFixedRate---------");
            }
        }, 0, 60000);
    }

    /**
     * Asks the server to deduct one minute for this pair of users; the reply arrives in isSuccess
     * as request type 101. manageMissedCall also calls this outside a connected call.
     */
    private void makeRequestForCallMinuteReduce() {

        HashMap<String, String> minute = new HashMap<>();
        minute.put("user_id", mLoggedInUserId);
        minute.put("friend_id", userId);
        minute.put("call_type", "1");
        minute.put("total_minutes", "1");
        minute.put("device_type_id", "1");

        Log.d("REQUEST_CALL_REDUCE id", userId);
        new APIManager(this, this).makeRequestForCallReduceMinute(minute, 101);
    }


    /**
     * The billing timer is cancelled before clearSetUp; clearSetUp does not touch it.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        Log.d("APPLIFECYCLE", "onDestroy");

        clearSetUp("onDestroy");

        super.onDestroy();
    }

    /**
     * Shared teardown for every end path. The first part (player, headset receiver, audio manager)
     * runs on every call and copes with repeats; the part under the guard runs once.
     */
    public void clearSetUp(String s) {


        Log.d("APPLIFECYCLE", s);
        PhoneCallReceiver.isUserOnPhoneCall = false;


        // Keeps the screen on and briefly wakes it, so the display is lit while the call screen
        // closes after a proximity screen-off.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Keep screen on
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (mWakeLock != null) {
                    mWakeLock.acquire(100);
                }
            }
        });

        mediaPlayRelease();


        unRegisterHeadsetReceiver();
        configureAudio(false);


        // Reached from buttons, timers, room callbacks, status events and onDestroy; the flag
        // ensures the server update, rating screen and finish happen only once.
        if (!disconnectedFromOnDestroy) {
            disconnectedFromOnDestroy = true;

            stopCountDownTimer();

            // Drops the socket connection held by the base activity.
            if (BaseApplicationActivty.networkManager != null) {
                BaseApplicationActivty.networkManager.disconnectFromSocket();
            }

            // Disconnecting triggers onDisconnected, which only re-enters here if the flag above
            // were still false.
            if (room != null && room.getState() != Room.State.DISCONNECTED) {
                room.disconnect();
            }
            if (localAudioTrack != null) {
                localAudioTrack.release();
                localAudioTrack = null;
            }

            if (mProximitySensor != null) {

                mSensorManager.unregisterListener(this);
            }
            releaseWakeLock();
            stopTimeDuration();
            // Always reports the status "decline" with the current call type, whether or not the
            // call had connected.
            makeRequestForUpdateCallStatus();

            // 6 falls into the default branch of startServiceDuringCall, which sends the cancel
            // action to the service.
            startServiceDuringCall(6);

            // Opens the rating screen only for calls that reached the connected state.
            callRateDialog(roomId, userId, mLoggedInUserId);

            // Inside the guard, so EventBus is unregistered exactly once to match the single
            // register in onCreate.
            EventBus.getDefault().unregister(this);


            if (mWakeLock != null) {
                mWakeLock.acquire(100);
            }
            finish();

        }
    }


    /**
     * Creates the microphone track once permissions are present; otherwise asks for them and
     * re-enters from onPermissionsGranted. Before an incoming call is accepted isPushSend is
     * false, so only the track is created and no room is joined.
     */
    private void joinRoom() {
        if (!ManagePermission.hasPermissions(this, MANDATORY_PERMISSIONS)) {
            ManagePermission.requestForPermission(this, getString(R.string.can_not_start_voip_call_without_record_permission), MANDATORY_PERMISSIONS, MIC_PERMISSION_REQUEST_CODE);
        } else {
            createAudioAndVideoTracks();
            if (isOutgoingCall || isPushSend) {
                connectToRoom(roomId, accessToken);
            }
        }
    }


    /**
     * The configureAudio(true) call has no effect, since only the disable branch acts; the audio
     * manager was already started in onCreate.
     */
    private void connectToRoom(String roomName, String token) {
        configureAudio(true);


        /*
         * Create connect options with local media
         */
        ConnectOptions.Builder connectOptionsBuilder = new ConnectOptions.Builder(token).roomName(roomName);

        // Publishes the microphone track only if it was created; without it the room is joined
        // with no local audio.
        if (localAudioTrack != null) {
            connectOptionsBuilder.audioTracks(Collections.singletonList(localAudioTrack));
        }
        connectOptionsBuilder.preferAudioCodecs(Collections.singletonList(audioCodec));
        connectOptionsBuilder.encodingParameters(encodingParameters);
        // Video.connect returns the Room at once; connection state then arrives through
        // roomListener.
        room = Video.connect(this, connectOptionsBuilder.build(), roomListener());
    }


    /**
     * Room callbacks that change views post to the UI thread first.
     */
    private Room.Listener roomListener() {
        return new Room.Listener() {
            @Override
            public void onConnected(@NonNull Room room) {
                localParticipant = room.getLocalParticipant();


                // Only the first participant already in the room is taken, keeping the call
                // one-to-one.
                for (RemoteParticipant participant : room.getRemoteParticipants()) {
                    addRemoteParticipant(participant);
                    break;
                }
            }

            @Override
            public void onReconnecting(@NonNull Room room, @NonNull TwilioException twilioException) {
                TwilioVoiceActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Reconnect status is shown only for an established call; during ringing
                        // the current status text stays.
                        if (isCallConnected) {
                            showCallStatus(getString(R.string.reconnecting));

                        }
                    }
                });

            }

            @Override
            public void onReconnected(@NonNull Room room) {
                TwilioVoiceActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isCallConnected) {
                            hideCallStatus();

                        }
                    }
                });
            }

            // A failed connect only stops the audio manager; the screen stays until the timeout or
            // the user ends the call.
            @Override
            public void onConnectFailure(Room room, TwilioException e) {
                configureAudio(false);

            }

            // Clears room so clearSetUp skips a second disconnect.
            @Override
            public void onDisconnected(Room room, TwilioException e) {

                Log.d("APPLIFECYCLE", "onDisconnected");
                // A room left before a call-back no longer belongs to this screen.
                if (room != TwilioVoiceActivity2.this.room) {
                    return;
                }

                localParticipant = null;
                TwilioVoiceActivity2.this.room = null;
                configureAudio(false);
                // Only clean up if clearSetUp() has not already run
                if (!disconnectedFromOnDestroy) {
                    clearSetUp("onDisconnected");
                }

            }

            @Override
            public void onParticipantConnected(Room room, RemoteParticipant participant) {
                addRemoteParticipant(participant);

            }

            @Override
            public void onParticipantDisconnected(Room room, RemoteParticipant participant) {
                removeRemoteParticipant(participant);
            }

            @Override
            public void onRecordingStarted(Room room) {
                Log.d(TAG, "onRecordingStarted");
            }

            @Override
            public void onRecordingStopped(Room room) {
                Log.d(TAG, "onRecordingStopped");
            }


        };
    }

    /**
     * Once connected, later participants are ignored, so timers and UI are not restarted by extra
     * joins.
     */
    private void addRemoteParticipant(RemoteParticipant remoteParticipant) {
        if (isCallConnected) {
            return;
        } else {
            remoteParticipantIdentity = remoteParticipant.getIdentity();

            // No video is rendered; this call only marks the call as connected.
            addRemoteParticipantVideo(null);


            remoteParticipant.setListener(remoteParticipantListener());
        }
    }

    private void addRemoteParticipantVideo(VideoTrack videoTrack) {

        callConnectionEstablished();
    }

    /**
     * Only the tracked peer leaving ends the call; other identities are ignored.
     */
    private void removeRemoteParticipant(RemoteParticipant remoteParticipant) {
        if (!remoteParticipant.getIdentity().equals(remoteParticipantIdentity)) {
            return;
        }

        clearSetUp("removeRemoteParticipant");
    }

    private void removeParticipantVideo(VideoTrack videoTrack) {
    }

    /**
     * Only video subscription events act here; the audio and data callbacks are empty.
     */
    private RemoteParticipant.Listener remoteParticipantListener() {
        return new RemoteParticipant.Listener() {
            @Override
            public void onAudioTrackPublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
            }

            @Override
            public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
            }

            @Override
            public void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, TwilioException twilioException) {
            }

            @Override
            public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication) {
            }

            @Override
            public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteAudioTrackPublication remoteAudioTrackPublication, RemoteAudioTrack remoteAudioTrack) {
            }

            @Override
            public void onVideoTrackPublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {

            }

            @Override
            public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
                // A subscribed video track reports the connection again through
                // callConnectionEstablished.
                addRemoteParticipantVideo(remoteVideoTrack);
            }

            @Override
            public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, TwilioException twilioException) {
                Log.i(TAG, String.format("onVideoTrackSubscriptionFailed: [RemoteParticipant: identity=%s], " + "[RemoteVideoTrackPublication: sid=%b, name=%s]" + "[TwilioException: code=%d, message=%s]", remoteParticipant.getIdentity(), remoteVideoTrackPublication.getTrackSid(), remoteVideoTrackPublication.getTrackName(), twilioException.getCode(), twilioException.getMessage()));

            }

            @Override
            public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication) {
            }

            @Override
            public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteVideoTrackPublication remoteVideoTrackPublication, RemoteVideoTrack remoteVideoTrack) {
                Log.i(TAG, String.format("onVideoTrackUnsubscribed: [RemoteParticipant: identity=%s], " + "[RemoteVideoTrack: enabled=%b, name=%s]", remoteParticipant.getIdentity(), remoteVideoTrack.isEnabled(), remoteVideoTrack.getName()));
                removeParticipantVideo(remoteVideoTrack);
            }

            @Override
            public void onDataTrackPublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {

            }

            @Override
            public void onDataTrackSubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {

            }

            @Override
            public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, TwilioException e) {

            }

            @Override
            public void onDataTrackUnpublished(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication) {

            }

            @Override
            public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant, RemoteDataTrackPublication remoteDataTrackPublication, RemoteDataTrack remoteDataTrack) {

            }

            @Override
            public void onAudioTrackEnabled(RemoteParticipant participant, RemoteAudioTrackPublication publication) {

            }

            @Override
            public void onAudioTrackDisabled(RemoteParticipant participant, RemoteAudioTrackPublication publication) {

            }

            @Override
            public void onVideoTrackEnabled(RemoteParticipant participant, RemoteVideoTrackPublication publication) {

            }

            @Override
            public void onVideoTrackDisabled(RemoteParticipant participant, RemoteVideoTrackPublication publication) {

            }
        };
    }


    /**
     * Only the disable path acts: it stops the audio manager and nulls it so repeated calls are
     * harmless.
     */
    private void configureAudio(boolean enable) {
        if (!enable) {
            if (audioManager != null) {
                audioManager.stop();
                audioManager = null;
            }
        }
    }

    /**
     * Creates only the microphone track; a second call keeps the existing track, so joinRoom can
     * run more than once.
     */
    private void createAudioAndVideoTracks() {

        if (localAudioTrack != null) return;

        // Share your microphone

        localAudioTrack = LocalAudioTrack.create(this, true, LOCAL_AUDIO_TRACK_NAME);
    }


    /**
     * Prefers the front camera and falls back to the back camera when the front is not available.
     */
    private CameraCapturer.CameraSource getAvailableCameraSource() {
        return (CameraCapturer.isSourceAvailable(CameraCapturer.CameraSource.FRONT_CAMERA)) ?
                (CameraCapturer.CameraSource.FRONT_CAMERA) : (CameraCapturer.CameraSource.BACK_CAMERA);
    }

    /**
     * A null invite keeps the previous field values. Outgoing calls ring back on the earpiece and
     * request a token; incoming calls ring on the speaker, tell the server the phone is ringing,
     * and prepare the microphone track.
     */
    private void getValuesFromIntent(Intent mIncomingIntent) {


        CallInvite mCallInvite=(CallInvite)mIncomingIntent.getExtras().getSerializable("call_detail");



        if(mCallInvite!=null){
            userId =mCallInvite.getHostUserId();

            mLoggedInUserId =mCallInvite.getLoggedInUserId();
            mCallType =mCallInvite.getCallType();
            mHostProfileImg = mCallInvite.getHostProfileImg();
            mHostUserName =mCallInvite.getHostUserName();
            roomId = mCallInvite.getRoomId();
            conversationID = mCallInvite.getConversationId();
            mLoggedInProfileImg =mCallInvite.getLoggedInProfileImg();
            mLoggedInUserName = mCallInvite.getLoggedInUserName();
            mLoggedInUserType =mCallInvite.getLoggedInUserType();

        }


        // Call type 1 is outgoing; every other type takes the incoming branch.
        isOutgoingCall = (mCallType == 1);


        if (isOutgoingCall) {
            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            // The caller counts as having accepted, since it placed the call.
            isCallAccepted = true;
            playSound(RINGING_OUTGOING, true);
            makeRequestForAccessToken();
        } else {

            isCallAccepted = false;
            isPushSend = false;
            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
            // Incoming calls join with the token carried in the invite, so no token request is
            // made on this side.
            accessToken = mCallInvite.getAccessToken();

            notifyUserIsBusyOnNetworkCall(userId, roomId, "ring");

            playSound(RINGING_INCOMING, true);

            joinRoom();

        }
        manageUIComponentsAccordingToCallType();
    }

    /**
     * Setting isPushSend before joinRoom makes joinRoom actually connect to the room; the timeout
     * and ringtone stop first.
     */
    private void acceptIncomingCall() {
        stopCountDownTimer();
        mediaPlayRelease();
        changeCallStatus(getString(R.string.connecting));
        answerCallBtnsLty.setVisibility(View.GONE);
        footerLyt.setVisibility(View.VISIBLE);
        callEndBtn.setVisibility(View.VISIBLE);
        caller_contact_photo.setVisibility(View.GONE);
        isPushSend = true;
        joinRoom();
        isCallAccepted = true;

    }

    /**
     * Runs when the peer is added to the room. It moves an incoming call from speaker to earpiece,
     * starts per-minute billing and the on-screen duration, and switches the service to the
     * ongoing action (9).
     */
    private void callConnectionEstablished() {
        stopCountDownTimer();

        if (!isOutgoingCall) {
            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }
        isCallConnected = true;
        mediaPlayRelease();

        failCallLyt.setVisibility(View.GONE);
        answerCallBtnsLty.setVisibility(View.GONE);
        footerLyt.setVisibility(View.VISIBLE);
        callEndBtn.setVisibility(View.VISIBLE);
        changeVisibilityChronometer(true);

        startTimer();
        startTimeDuration();
        startServiceDuringCall(9);

        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString(ScreenNamesAndEvent.get.INSTANCE.getOnMakingAudioCall(), ScreenNamesAndEvent.get.INSTANCE.getOnMakingAudioCall());
        VipFirebaseAnalytics.getInstance().eventLog(this, bundleAnalytics , ScreenNamesAndEvent.get.INSTANCE.getOnMakingAudioCall());
    }

    private void disconnectCall() {
        clearSetUp("disconnectCall--");
    }

    /**
     * Outgoing calls show the end button; incoming calls show answer, decline and reply buttons.
     * The peer's image is loaded twice: as a full profile picture and as a circular contact photo.
     */
    private void manageUIComponentsAccordingToCallType() {

        failCallLyt.setVisibility(View.GONE);

        if (mCallType == 1) {
            caller_contact_photo.setVisibility(View.GONE);
        }

        if (isOutgoingCall) {

            answerCallBtnsLty.setVisibility(View.GONE);
            footerLyt.setVisibility(View.VISIBLE);
            callEndBtn.setVisibility(View.VISIBLE);

        } else {
            callEndBtn.setVisibility(View.GONE);
            footerLyt.setVisibility(View.GONE);
            answerCallBtnsLty.setVisibility(View.VISIBLE);
        }

        mCallTypeLabel.setText(getString(R.string.voip_call_label));
        audioCallProfileLyt.setVisibility(View.VISIBLE);
        Glide.with(mActivity)
                .load(mHostProfileImg)
                .apply(GlideUtils.createRequestOptions(R.drawable.avatar_contact_call))
                .into(audioProfilePictureImg);

        Glide.with(mActivity)
                .load(mHostProfileImg)
                .apply(GlideUtils.createRequestOptions(R.drawable.ic_circle_img).circleCrop())
                .into(contact_photo);
        name.setText(mHostUserName);
        if (isOutgoingCall) {
            changeCallStatus(getString(R.string.calling_caps));

        } else {
            changeCallStatus(getString(R.string.incoming_caps));
        }
    }

    private View caller_details;

    private ImageButton microphoneBtn, speakerBtn;

    /**
     * Binds views and routes all button clicks to onClick; the name view uses the calnelix
     * module's resource id.
     */
    private void intializeUI() {


        caller_details = findViewById(R.id.caller_details);
        mCallTypeLabel = findViewById(R.id.voip_call_label);
        caller_contact_photo = findViewById(R.id.caller_contact_photo);
        footerLyt = findViewById(R.id.footer);
        callEndBtn = findViewById(R.id.call_btns);
        answerCallBtnsLty = findViewById(R.id.new_answer_call_btns);
        audioCallProfileLyt = findViewById(R.id.call_profile_layout);
        audioProfilePictureImg = findViewById(R.id.profile_picture);
        contact_photo = findViewById(R.id.contact_photo);
        call_status = findViewById(R.id.call_status);
        name = findViewById(com.calnelix.R.id.name);
        failCallLyt = findViewById(R.id.failed_call_btns);
        timeChronometer = findViewById(R.id.timeChronometer);
        findViewById(R.id.end_call_btn).setOnClickListener(this);
        findViewById(R.id.accept_incoming_call_view).setOnClickListener(this);
        findViewById(R.id.decline_incoming_call_view).setOnClickListener(this);
        findViewById(R.id.cancel_call_back_btn).setOnClickListener(this);
        findViewById(R.id.call_back_btn).setOnClickListener(this);
        findViewById(R.id.reply_incoming_call_view).setOnClickListener(this);
        findViewById(R.id.top_minimize_btn).setOnClickListener(this);
        microphoneBtn = findViewById(R.id.mute_btn);
        microphoneBtn.setOnClickListener(this);
        speakerBtn = findViewById(R.id.speaker_btn);
        speakerBtn.setOnClickListener(this);

        // Guards the end-call button against repeated clicks.
        ClickGuard.guard(findViewById(R.id.end_call_btn));
    }

    /*
     * Show the given status text in place of the call timer
     */
    private void changeCallStatus(String callStatus) {
        // The status text and the chronometer are shown in turn, never both.
        changeVisibilityChronometer(false);
        call_status.setText(callStatus);
        call_status.setVisibility(View.VISIBLE);
    }

    private void hideCallStatus() {
        call_status.setVisibility(View.GONE);
    }


    /**
     * Replaces any current player and starts it once async preparation ends. Outgoing sounds use
     * the voice call stream; incoming use the ring stream and, on Lollipop and later, ringtone
     * audio attributes. Non-looping clips release themselves and stop the audio manager on
     * completion. Any failure is printed and the sound is skipped.
     */
    private void playSound(int sound, boolean isLoop) {

        if (sound == 0) {
            return;
        }


        try {


            mediaPlayRelease();


            player = new MediaPlayer();


            player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + sound));


            player.setLooping(isLoop);

            if (isOutgoingCall) {
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                player.setAudioStreamType(AudioManager.STREAM_RING);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build();
                    player.setAudioAttributes(audioAttributes);
                }

            }


            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });

            player.prepareAsync();

            if (!isLoop) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayRelease();
                        configureAudio(false);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Nulls the player after release, so repeated calls do nothing.
     */
    public void mediaPlayRelease() {

        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * ManagePermission turns the system result into onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ManagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms, String[] permissions) {
        // Retries joinRoom once the microphone permissions are granted.
        if (requestCode == MIC_PERMISSION_REQUEST_CODE) {
            joinRoom();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms, String[] permissions) {
        // Only a permanent denial opens the settings dialog; a plain denial leaves the call screen
        // waiting.
        if (ManagePermission.somePermissionPermanentlyDenied(this, perms)) {
            ManagePermission.openSettingDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the minute purchase screen (request codes 2 and 3) are not acted on here.
        if (requestCode == PAYMENT_REQUEST_CODE) {
            finish();
        }
    }

    /**
     * Handles the token reply for outgoing calls. With success and purchased_minutes 0, session
     * user type "4" gets the no-minutes dialog and no room is joined. With 1 to 5 minutes, type
     * "4" joins with the token and gets the low-minutes dialog, while other types join nothing.
     * With 6 or more, any user joins. Failures show a status by errorStatusCode.
     */
    private void parseAccessTokenResponse(String response, String user_type) {
        try {
            System.out.println("Twilio Audio call response received");
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.optString("type").equals("success")) {

                // Marks the token as obtained, which joinRoom and manageMissedCall read.
                isPushSend = true;
                int minutes_purchased = jsonObject.optInt("purchased_minutes");

                if (minutes_purchased == 0) {

                    if (sessionMngmnt.getKeyUserType().equals("4")) {
                        showCallMinutesDialog(getString(R.string.no_call_minutes), 2);
                        isMinutes = false;
                    }
                } else if (minutes_purchased < 6) {

                    isMinutes = true;
                    if (sessionMngmnt.getKeyUserType().equals("4")) {
                        count++;
                        accessToken = jsonObject.optString("token");
                        joinRoom();
                        showCallMinutesDialog(getString(R.string.minimum_call_minutes), 3);
                    }
                } else {
                    isMinutes = true;
                    accessToken = jsonObject.optString("token");
                    joinRoom();
                }
            } else if (jsonObject.has("errorStatusCode")) {

                int errorStatusCode = jsonObject.optInt("errorStatusCode");

                if (errorStatusCode == 2) {

                    // This user type comes from the invite, while the minute checks above read the
                    // session.
                    if ("4".equals(user_type)) {
                        String expiredMessage = getString(R.string.your_subscription_has_expired);
                        showCallStatus(expiredMessage);
                        showPaymentConfirmationDialog(expiredMessage);
                    } else {
                        showCallStatus(getString(R.string.payment_not_received));
                    }
                } else if (errorStatusCode == 1) {
                    showCallStatus(mHostUserName + " " + getString(R.string.is_busy_on_other_call));
                } else {
                    String message = jsonObject.optString("message");
                    if (message != null && message.length() > 0) {
                        showCallStatus(getString(R.string.payment_not_received));
                    }
                }
            } else {
                String message = jsonObject.optString("message");
                if (message != null && message.length() > 0) {
                    showCallStatus(getString(R.string.payment_not_received));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCallStatus(String message) {

        changeCallStatus(message);
    }

    /**
     * Runs only for an outgoing call that got a token but never connected. The missed-call notice
     * goes out only when the token reply reported minutes. For session user type "4", a
     * per-conversation counter is bumped; after five unanswered calls within 60 minutes of the
     * window start, each further one charges a minute.
     */
    private void manageMissedCall() {

        if (isOutgoingCall && !isCallConnected && isPushSend) {
            if (mCallType < 3) {
                // Missed call notification for the other user
                HashMap<String, String> missedCallMap = new HashMap<>();
                missedCallMap.put("user_id", mLoggedInUserId);
                missedCallMap.put("friend_id", userId);
                missedCallMap.put("conversation_id", conversationID);
                missedCallMap.put("name", mLoggedInUserName);
                missedCallMap.put("senderProfilePic", mLoggedInProfileImg);
                missedCallMap.put("mimeType", "missedaudiocall");
                APIManager apiMangerUrl = new APIManager(TwilioVoiceActivity2.this.getApplicationContext(), null);
                if (isMinutes) {
                    apiMangerUrl.makeRequestManageMissCallNotification(missedCallMap, 122);
                }
                try {

                    if ("4".equals(sessionMngmnt.getKeyUserType())) {

                        // Creates the counter row on first use with count 0 and the current time
                        // as the window start.
                        MinutesBean mb = db.getNote(conversationID);
                        if (mb == null) {
                            db.insertData(conversationID, "" + 0 + "", String.valueOf(System.currentTimeMillis()));
                            mb = db.getNote(conversationID);
                        }
                        int minutes = 0;
                        if (!mb.getCount().equals("")) {
                            minutes = Integer.parseInt(mb.getCount());
                        }
                        long time = compareTwoTimeStamps(mb.getTime(), String.valueOf(System.currentTimeMillis()));
                        // Example: a stored count of 5 and 30 minutes elapsed becomes 6 and
                        // charges a minute. A count of 5 with 90 minutes elapsed resets the count
                        // to 0 with a new window start. A count of 2 becomes 3 with no charge.
                        if (minutes >= 5) {
                            if (time <= 60) {
                                minutes = minutes + 1;
                                db.updateRecord("" + minutes + "", conversationID, mb.getTime());
                                makeRequestForCallMinuteReduce();
                            } else {
                                db.updateRecord("" + 0 + "", conversationID, String.valueOf(System.currentTimeMillis()));
                            }
                        } else {
                            minutes = minutes + 1;
                            db.updateRecord(minutes + "", conversationID, mb.getTime());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Returns the second time minus the first in whole minutes, truncated. For example, 0 and
     * 150000 give 2. Returns 0 only when both are empty; a single empty or non-numeric value
     * throws NumberFormatException.
     */
    public long compareTwoTimeStamps(String currentDate, String oldDate) {
        long diffMinutes = 0;

        if (currentDate.equals("") && oldDate.equals("")) {
            return 0;
        }

        long time1 = Long.parseLong(currentDate);
        long time2 = Long.parseLong(oldDate);

        long diff = time2 - time1;
        diffMinutes = diff / (60 * 1000);
        return diffMinutes;
    }

    /**
     * Pay opens the payment screen, whose result finishes this activity; Cancel tears the call
     * down.
     */
    private void showPaymentConfirmationDialog(String message) {
        DialogInterface.OnClickListener alertBoxListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int type) {
                switch (type) {
                    case DialogInterface.BUTTON_POSITIVE:
                        try {
                            Intent intent = new Intent(mActivity, PaymentActivity.class);
                            startActivityForResult(intent, PAYMENT_REQUEST_CODE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        clearSetUp("BUTTON_NEGATIVE");
                        break;

                }
            }
        };

        DialogManagerUtils.showConfirmation(mActivity, message, null, true, alertBoxListener, getString(R.string.pay), getString(R.string.cancel));
    }

    /**
     * Tells the peer through the socket and the server through REST (request 119) that the call is
     * rejected. The end button calls it even after the call has connected.
     */
    private void rejectCallRequest() {
        PhoneCallReceiver.isUserOnPhoneCall = false;
        SocketEmitter.emitMiscellaneousCallSocket(userId, "reject", mLoggedInUserId, roomId);
        APIManager apiMangerUrl = new APIManager(this, this);
        JSONObject jsonObjectRequest = ManageCallNavigation.rejectCallRequest(userId, roomId, mLoggedInUserId);
        if (jsonObjectRequest != null) {
            apiMangerUrl.makeRequestForRejectCall(RequestBody.create(MediaType.parse("application/json"), jsonObjectRequest.toString()), CallConstant.REQUEST_CALL_REJECT);
        }
    }

    /**
     * Response arrives as request type 120, which isSuccess does not handle.
     */
    private void makeRequestForUpdateCallStatus() {
        JSONObject jsonObjectRequest = ManageCallNavigation.makeRequestForUpdateCallStatus(mLoggedInUserId, userId, "decline", roomId, mCallType);
        if (jsonObjectRequest != null) {
            APIManager apiMangerUrl = new APIManager(this, this);
            apiMangerUrl.makeRequestForUpdateCallStatus(RequestBody.create(MediaType.parse("application/json"), jsonObjectRequest.toString()), CallConstant.REQUEST_CALL_STATUS);
        }
    }

    /**
     * Sent when an incoming call starts ringing, with the state "ring"; the request is static and
     * reports to no listener here.
     */
    private void notifyUserIsBusyOnNetworkCall(String friendId, String roomId, String state) {
        JSONObject jsonObjectRequest = ManageCallNavigation.notifyUserIsBusyOnNetworkCall(friendId, roomId, state);
        if (jsonObjectRequest != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObjectRequest.toString());
            APIManager.makeRequestForBusyCall(mActivity, body, CallConstant.REQUEST_USER_BUSY);
        }
    }

    /**
     * The reply arrives as request type 118: success goes through parseAccessTokenResponse, and an
     * error or null response ends the call.
     */
    private void makeRequestForAccessToken() {

        JSONObject jsonObject = ManageCallNavigation.makeRequestForAccessToken(mLoggedInUserId, mLoggedInUserName, mLoggedInProfileImg, userId, mHostUserName, mHostProfileImg, roomId, mCallType, conversationID);
        if (jsonObject != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            new APIManager(this, this).makeRequestForCallRoomDetail(body, 1, 118);
        }
    }

    @Override
    public void isError(Object data, int requestType, int rCode) {

        // Only a failed token request ends the call; errors from other requests are ignored.
        if (requestType == 118) {
            clearSetUp("isError");
        }
    }

    @Override
    public void isSuccess(Object response, int requestType, int rCode) {
        switch (requestType) {
            // Request 101 is the per-minute charge. A null response ends the call. For session
            // user type "4", remaining 0 shows the no-minutes dialog. Below 10 with count 0 it
            // shows the low-minutes dialog once; after that it plays the spoken clip. 10 or more
            // does nothing.
            case 101:
                if (response != null) {
                    if (isMinutesAmountAlertNotShow) {

                        String remaining_minutes = "";

                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            remaining_minutes = jsonObject.optString("remaining_minutes");
                            Log.d("REQUEST_CALL_REDUCE", remaining_minutes);
                        } catch (JSONException e) {

                        }

                        if (!remaining_minutes.equals("") && sessionMngmnt.getKeyUserType().equals("4")) {

                            int minutes = Integer.parseInt(remaining_minutes);

                            if (minutes == 0) {

                                showCallMinutesDialog(getString(R.string.no_call_minutes), 2);

                            } else if (minutes < 10) {

                                if (isMinutesAmountAlert) {

                                    showCallMinutesDialog(getString(R.string.minimum_call_minutes), 3);

                                } else {


                                    if (count == 0) {
                                        ++count;
                                        showCallMinutesDialog(getString(R.string.minimum_call_minutes), 3);

                                    } else {


                                        // Language "1" plays the English clip; any other value
                                        // plays the Spanish one.
                                        if (sessionMngmnt.getKeyLanguage().equals("1"))
                                            playSound(RINGING_LOW_MINUTES_EN, false);
                                        else {
                                            playSound(RINGING_LOW_MINUTES_SP, false);
                                        }

                                        // Releases the clip 2500 ms after it starts, whatever its
                                        // length.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                            @Override

                                            public void run() {
                                                mediaPlayRelease();
                                            }
                                        }, 2500);
                                    }
                                }
                            }
                        }
                    }

                    isMinutesAmountAlertNotShow = true;
                    isMinutesAmountAlert = false;
                } else {
                    clearSetUp("REQUEST_CALL_REDUCE_MINUTE");
                }
                break;

            // Request 118 is the room token request from makeRequestForAccessToken.
            case 118:

                if (response != null) {
                    parseAccessTokenResponse(response.toString(), mLoggedInUserType);

                } else {
                    clearSetUp("isSuccess");
                }
                break;



        }
    }

    /**
     * Shown only while the activity is started; otherwise the notice is dropped. Buy opens
     * CallPlanActivity with the given request code. Cancel ends the call only for code 2 (no
     * minutes); code 3 keeps the call going.
     */
    private void showCallMinutesDialog(String msg, int requestCode) {

        if (isActivity == true) {
            DialogInterface.OnClickListener alertBoxListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int type) {
                    switch (type) {
                        case DialogInterface.BUTTON_POSITIVE:
                            try {
                                Intent i = new Intent(mActivity, CallPlanActivity.class);
                                startActivityForResult(i, requestCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            if (requestCode == 2)
                                clearSetUp("BUTTON_NEGATIVE");
                            break;
                    }
                }
            };
            DialogManagerUtils.showConfirmation(mActivity, msg, null, false, alertBoxListener, getString(R.string.buy), getString(R.string.cancel));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.accept_incoming_call_view:
                acceptIncomingCall();
                break;

            // Ending and declining run the same steps: reject to peer and server, missed-call
            // bookkeeping while call state is still intact, then teardown.
            case R.id.end_call_btn:
                System.out.println("MissedCall end call");
                rejectCallRequest();
                manageMissedCall();
                disconnectCall();
                break;
            // Leaves the not-answered screen without another reject or missed-call report.
            case R.id.cancel_call_back_btn:
                //cancel call
                disconnectCall();
                break;

            case R.id.decline_incoming_call_view:
                System.out.println("MissedCall end call");
                rejectCallRequest();
                manageMissedCall();
                disconnectCall();
                break;


            // Redials from the not-answered screen under a fresh room id made from the current
            // time in milliseconds, restarting the service, token request, 30-second timeout and
            // ringback.
            case R.id.call_back_btn:
                startServiceDuringCall(mCallType);
                changeCallStatus(getString(R.string.calling_caps));
                failCallLyt.setVisibility(View.GONE);
                footerLyt.setVisibility(View.VISIBLE);
                callEndBtn.setVisibility(View.VISIBLE);
                roomId = "" + System.currentTimeMillis();
                if (room != null) {
                    Room previousRoom = room;
                    room = null;
                    previousRoom.disconnect();
                }
                makeRequestForAccessToken();
                startCountDownTimer();
                playSound(RINGING_OUTGOING, true);
                break;


            case R.id.mute_btn:
                microphoneEnableDisable();
                break;

            case R.id.speaker_btn:
                speaker();
                break;

            case R.id.reply_incoming_call_view:

                showMessageDialog();

                break;

            default:
                break;
        }
    }

    /**
     * Toggles between speaker and earpiece based on the device selected now; the button's selected
     * state shows the speaker as on.
     */
    private void speaker() {

        if (audioManager == null) {
            audioManager = AppRTCAudioManager.create(getApplicationContext());
        }
        boolean isSpeakerOn = (audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        if (isSpeakerOn) {
            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);

        } else {

            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        }
        speakerBtn.setSelected(!isSpeakerOn);

    }

    /**
     * Flips the microphone track; the button is selected while muted. A different analytics event
     * is logged for each direction. Nothing happens before the track exists.
     */
    private void microphoneEnableDisable() {

        if (localAudioTrack != null) {
            boolean enable = localAudioTrack.isEnabled();
            localAudioTrack.enable(!enable);
            microphoneBtn.setSelected(enable);
            if (!enable) {
                Bundle bundleAnalytics = new Bundle();
                bundleAnalytics.putString(ScreenNamesAndEvent.get.INSTANCE.getOnBlockinguser(), ScreenNamesAndEvent.get.INSTANCE.getOnBlockinguser());
                VipFirebaseAnalytics.getInstance().eventLog(this, bundleAnalytics , ScreenNamesAndEvent.get.INSTANCE.getOnBlockinguser());
            } else {
                Bundle bundleAnalytics = new Bundle();
                bundleAnalytics.putString(ScreenNamesAndEvent.get.INSTANCE.getOnunblockinguser(), ScreenNamesAndEvent.get.INSTANCE.getOnunblockinguser());
                VipFirebaseAnalytics.getInstance().eventLog(this, bundleAnalytics , ScreenNamesAndEvent.get.INSTANCE.getOnunblockinguser());
            }
        }

    }

    private void startCountDownTimer() {
        // 30000 ms no-answer timeout, handled by mCountDownTimer.
        countDown.postDelayed(mCountDownTimer, 30000);

    }

    private void stopCountDownTimer() {
        countDown.removeCallbacksAndMessages(null);
    }

    /**
     * On an outgoing call the timeout rejects the call, records it as missed and shows the
     * not-answered panel with call-back; the screen stays open. On an incoming call it tears the
     * call down.
     */
    private Runnable mCountDownTimer = new Runnable() {
        @Override
        public void run() {

            if (isOutgoingCall) {
                System.out.println("MissedCall countTimer");
                mediaPlayRelease();
                rejectCallRequest();
                changeCallStatus(getString(R.string.not_answered));
                callEndBtn.setVisibility(View.GONE);
                footerLyt.setVisibility(View.INVISIBLE);
                failCallLyt.setVisibility(View.VISIBLE);
                startServiceDuringCall(6);
                manageMissedCall();
                configureAudio(false);

            } else {
                clearSetUp("mCountDownTimer");
            }
        }
    };

    /**
     * Maps a code to a service action: 1 and 2 outgoing, 3 and 4 incoming, 8 ringing, 9 ongoing,
     * anything else (such as 6) cancel. The current intent's extras are copied so the service sees
     * the same invite.
     */
    private void startServiceDuringCall(int mCallType) {
        Intent mIncomingCallServiceIntent = new Intent(this, StickyService.class);
        mIncomingCallServiceIntent.putExtras(getIntent());

        switch (mCallType) {
            case 1:
            case 2:
                mIncomingCallServiceIntent.setAction("com.dortevik.foregroundservice.action.outgoing.call");
                break;

            case 3:
            case 4:
                mIncomingCallServiceIntent.setAction("com.dortevik.foregroundservice.action.incoming.call");
                break;

            case 8:
                mIncomingCallServiceIntent.setAction("com.dortevik.foregroundservice.action.ringing.call");
                break;

            case 9:
                mIncomingCallServiceIntent.setAction("com.dortevik.foregroundservice.action.ongoing.call");
                break;

            default:
                mIncomingCallServiceIntent.setAction("com.dortevik.foregroundservice.action.cancel.call");
                break;
        }
        startService(mIncomingCallServiceIntent);
    }

    /**
     * A screen on/off event silences the ringtone; the sticky copy is removed so it is not
     * delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void screenOnOffEvent(ScreenOnOffReceiver event) {
        mediaPlayRelease();
        EventBus.getDefault().removeStickyEvent(ScreenOnOffReceiver.class);
    }


    /**
     * Status 3 means the peer is ringing and 2 means busy (shown only before connection); 6 to 9
     * are ignored. Any other status ends the call when its room id, or the sender id if the room
     * id is empty, matches the peer or the room. The sticky event is removed at the end so it is
     * not replayed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void manageCallAccordingToStatus(CallStatusBean callStatus) {


        switch (callStatus.getCallStatus()) {
            case 3:
                String id = callStatus.getRoomId();

                if (id != null) {
                    // The id may match either the peer's user id or the room id.
                    if (id.equals(userId) || id.equals(roomId)) {
                        showCallStatus(getString(R.string.ringing_caps));
                        startServiceDuringCall(8);

                    }
                }


                break;

            case 2:

                if (!isCallConnected) {

                    showCallStatus(mHostUserName + " " + getString(R.string.is_busy_on_other_call));
                }
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                break;

            default:

                String id2 = callStatus.getRoomId();

                if (id2 == null || id2.length() == 0) {
                    id2 = callStatus.getSenderId();

                }

                if (id2 != null) {

                    if (id2.equals(userId) || id2.equals(roomId)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // A connected call or an incoming one is reported as ended; an
                                // outgoing call that never connected is reported as declined.
                                if (isCallConnected || !isOutgoingCall) {
                                    //call hangup by other user
                                    showCallStatus(getString(R.string.voip_ended));

                                } else {
                                    //receiver declined the call
                                    showCallStatus(getString(R.string.voip_declined));
                                }
                            }
                        });


                        // Waits 400 ms so the ended or declined text is visible before teardown
                        // closes the screen.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override

                            public void run() {
                                clearSetUp("manageCallAccordingToStatus");
                            }
                        }, 400);
                    }
                }

                break;


        }
        EventBus.getDefault().removeStickyEvent(CallStatusBean.class);


    }

    /**
     * Lists canned replies from resources. Picking one sends it, opens the conversation, rejects
     * the call and tears down; dismissing the dialog keeps the call ringing.
     */
    private void showMessageDialog() {

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_video_call_message);
        String[] items = getResources().getStringArray(R.array.messages_for_video_call);
        ListView listView = dialog.findViewById(R.id.list);
        ReplyCallMessageAdapter adapter = new ReplyCallMessageAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.d("navigateToConversation", position + " -- " + adapter.getCount() + "  " + adapter.getItem(position));
                String selectedValue = adapter.getItem(position);

                navigateToConversationScreen(selectedValue);
                rejectCallRequest();

                dialog.dismiss();
                clearSetUp("onItemClick");

            }
        });

        dialog.show();
    }

    /**
     * Opens the conversation only when the app is in the foreground or this screen is the task
     * root, in a new task that clears the old one. It always posts the chosen text as a sticky
     * event for later subscribers.
     */
    private void navigateToConversationScreen(String message) {
        if (message != null) {
            sendMessage(message);
        }

        if (new AppUtils().isApplicationInForeground(this) || isTaskRoot()) {
            Intent intent = new Intent(this, ConversationActivity3.class);
            intent.putExtra("receiverId", userId);
            intent.putExtra("receiverImg", mHostProfileImg);
            intent.putExtra("receiverName", mHostUserName);
            intent.putExtra("conversationId", conversationID);
            intent.putExtra("onlineStatus", false);
            intent.putExtra("isPaid", "true");
            intent.putExtra("isAdmin", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        ReplyCallMessageBean bean = new ReplyCallMessageBean();

        bean.setSelectedMessage(message);
        EventBus.getDefault().postSticky(bean);
    }

    /**
     * Session language "2" stores the text as Spanish with currentLanguage 1; any other value
     * stores it as English with 0.
     */
    private void sendMessage(String message) {

        int isTranslated = 0;
        int currentLanguage;
        if ("2".equals(sessionMngmnt.getKeyLanguage())) {
            currentLanguage = 1;
        } else {
            currentLanguage = 0;
        }
        long timeStamp = System.currentTimeMillis();
        String head = DateFormatManger.getChatHeader(timeStamp);

        ConversationDetailBean detailBean = new ConversationDetailBean();
        detailBean.setDate(DateFormatManger.getTimeOnly(timeStamp));
        detailBean.setBody(message);
        detailBean.setSenderId(mLoggedInUserId);
        detailBean.setConversationId(conversationID);
        detailBean.setTimestamp(timeStamp);
        detailBean.setReceiverId(userId);
        detailBean.setDateHeader(head);
        detailBean.setMimeType("");
        detailBean.setType(0);
        detailBean.setIsTranslated(isTranslated);
        detailBean.setCurrentLanguage(currentLanguage);
        if (currentLanguage == 1) {
            detailBean.setMessageInSpanish(message);
        } else {
            detailBean.setMessageInEnglish(message);
        }

        sendMessageToServer(message, null, detailBean);
    }

    /**
     * Builds a multipart send request; keys and bodies are paired by array position, so "_id"
     * carries the sender id. sendMessage passes no file, so no file part is attached; null name,
     * image and location fields are sent as empty strings.
     */
    private void sendMessageToServer(String messageText, final File fileToUpload, ConversationDetailBean bean) {

        MultipartBody.Part filePart = null;

        String videoThumbString = null;


        if (fileToUpload != null) {
            RequestBody requestFile = null;
            // Bean type 3 uploads as video with its thumbnail, 4 as audio, any other as image.
            switch (bean.getType()) {
                case 3:

                    requestFile = RequestBody.create(MediaType.parse("video/*"), fileToUpload);
                    videoThumbString = bean.getVideoThumb();

                    break;

                case 4:

                    requestFile = RequestBody.create(MediaType.parse("audio/*"), fileToUpload);


                    break;

                default:

                    requestFile = RequestBody.create(MediaType.parse("image/*"), fileToUpload);

                    break;

            }

            // Create MultipartBody.Part using file request-body,file name and part name
            filePart = MultipartBody.Part.createFormData("user_image", fileToUpload.getName(), requestFile);
        }

        if (mLoggedInUserName == null) {
            mLoggedInUserName = ("");
        }
        if (mLoggedInProfileImg == null) {
            mLoggedInProfileImg = "";
        }

        RequestBody senderNameBody = RequestBody.create(MediaType.parse("multipart/form-data"), mLoggedInUserName);
        RequestBody profileImgBody = RequestBody.create(MediaType.parse("multipart/form-data"), mLoggedInProfileImg);
        RequestBody videoThumbBody = RequestBody.create(MediaType.parse("multipart/form-data"), (videoThumbString == null ? "" : videoThumbString));
        RequestBody duration = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(bean.getDuration()));
        RequestBody senderId = RequestBody.create(MediaType.parse("multipart/form-data"), mLoggedInUserId);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), messageText);
        RequestBody conversationId = RequestBody.create(MediaType.parse("multipart/form-data"), conversationID);
        RequestBody members = RequestBody.create(MediaType.parse("multipart/form-data"), userId + "," + mLoggedInUserId);
        String latitude = bean.getLatitude();
        if (latitude == null) {
            latitude = (""); // default
        }
        String longitude = bean.getLongitude();
        if (longitude == null) {
            longitude = (""); // default
        }
        String locationName = bean.getLocationDetail();
        if (locationName == null) {
            locationName = ("");
        }
        RequestBody lat = RequestBody.create(MediaType.parse("multipart/form-data"), latitude);
        RequestBody lng = RequestBody.create(MediaType.parse("multipart/form-data"), longitude);
        RequestBody locationDetail = RequestBody.create(MediaType.parse("multipart/form-data"), locationName);
        HashMap<String, RequestBody> sendMessageHashMap = CreateHashMap.createMultiPartHashMap(
                new String[]{
                        "_id",
                        "body",
                        "conversationId",
                        "members",
                        "duration",
                        "name",
                        "senderProfilePic",
                        "thumbnail",
                        "lat",
                        "long",
                        "location_detail"
                },
                new RequestBody[]{
                        senderId,
                        body,
                        conversationId,
                        members,
                        duration,
                        senderNameBody,
                        profileImgBody,
                        videoThumbBody,
                        lat,
                        lng,
                        locationDetail
                }
        );

        APIManager apiManager = new APIManager(this, this);
        // Uses request id 202, which isSuccess does not handle.
        apiManager.makeRequestToSendMessage(sendMessageHashMap, filePart, null, 202, bean.getAdapterPosition(), bean);
    }

    /**
     * The proximity listener is registered only while the screen is resumed; onPause unregisters
     * it.
     */
    @Override
    protected void onResume() {
        Log.d("Conversation", "Call onResume");
        Log.d("APPLIFECYCLE", "onResume");

        if (mProximitySensor != null) {
            mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        requestAudioFocus();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancels per-minute billing when the screen pauses; startTimer runs again only from
        // callConnectionEstablished.
        if (timer != null) {
            timer.cancel();
        }

        Log.d("APPLIFECYCLE", "onPause");
        Log.d("Conversation", "Call onPause");


        if (mProximitySensor != null) {
            mSensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    /**
     * Creates the two wake locks without acquiring them; a null PowerManager leaves both null, and
     * every user checks for null.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void initializePowerManager() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyApp::MyWakelockTag");
            mProximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        }
    }

    /**
     * The isHeld check keeps repeated near readings from stacking acquires.
     */
    private void acquireWakeLock() {
        if (mProximityWakeLock != null && !mProximityWakeLock.isHeld()) {
            mProximityWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        try {
            if (mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
                mProximityWakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void manageProximitySensor() {
        try {


            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // A reading of 0 is treated as near. The screen goes off unless the speaker is selected,
        // and a missing audio manager counts as not speaker; any other reading releases the lock.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

            if (event.values[0] == 0) {

                // Turn the screen off near the ear unless the speaker is in use
                if (audioManager == null || !(audioManager.getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)) {
                    acquireWakeLock();
                }

            } else {
                releaseWakeLock();
            }
        }
    }

    /**
     * For the listed key codes an incoming ringtone is stopped; every key still gets the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == 91 || keyCode == 24 || keyCode == 25 || keyCode == 26 || keyCode == 164) {
            if (!isOutgoingCall)
                mediaPlayRelease();
            return super.onKeyDown(keyCode, event);//Default response
        }
        return super.onKeyDown(keyCode, event);//Default response
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == 91 || keyCode == 24 || keyCode == 25 || keyCode == 26 || keyCode == 164) {
            if (!isOutgoingCall)
                mediaPlayRelease();
            return super.onKeyLongPress(keyCode, event);//Default response
        }
        return super.onKeyLongPress(keyCode, event);//Default response
    }

    /**
     * Back does nothing, so the call screen can only be left through its buttons or teardown.
     */
    @Override
    public void onBackPressed() {
        // Back is disabled while on the call screen
    }


    /**
     * True once a token reply reported purchased minutes; gates the missed-call notification.
     */
    private boolean isMinutes = false;

    private void changeVisibilityChronometer(boolean isCallConnected) {
        if (isCallConnected) {
            hideCallStatus();
            timeChronometer.setVisibility(View.VISIBLE);
        } else {
            timeChronometer.setVisibility(View.GONE);
        }
    }

    /**
     * The base is set only when not already running, so a repeated connection report keeps the
     * displayed duration.
     */
    private void startTimeDuration() {

        if (!isTimerRunning) {
            timeChronometer.setBase(SystemClock.elapsedRealtime());
            timeChronometer.start();
        }
        isTimerRunning = true;

    }

    private void stopTimeDuration() {
        timeChronometer.stop();
        isTimerRunning = false;
    }

    /**
     * Requires non-empty room and user ids and a connected call. The rating screen opens 100 ms
     * later with a map naming the peer as caller and this user as callee and rater.
     */
    private void callRateDialog(final String roomId, final String mHostUserId, final String mLoggedInUserId) {
        if (roomId != null && roomId.trim().length() > 0 &&
                mHostUserId != null && mHostUserId.length() > 0 && mLoggedInUserId != null && mLoggedInUserId.length() > 0 && isCallConnected) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap ratingMap = new HashMap();
                    ratingMap.put("call_by_id", mHostUserId);
                    ratingMap.put("call_to_id", mLoggedInUserId);
                    ratingMap.put("given_by_id", mLoggedInUserId);
                    ratingMap.put("call_id", roomId);
                    Intent ratingIntent = new Intent(getApplicationContext(), CallRateActivity.class);
                    ratingIntent.putExtra("map", ratingMap);
                    startActivity(ratingIntent);
                }
            }, 100);
        }
    }

    private void requestAudioFocus() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // While false, showCallMinutesDialog shows nothing.
        isActivity = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("APPLIFECYCLE", "onStop");
        isActivity = false;
    }


    /**
     * Registers one receiver under four separate filters; clearSetUp unregisters it once and nulls
     * the field.
     */
    private void registerHeadsetReceiver() {
        mHeadsetReceiver = new HeadsetStateReceiver();
        IntentFilter headAudioFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        IntentFilter headdeviceDisconnectfilter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
        IntentFilter bluetoothConnectedfilter = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        IntentFilter bluetoothDisconnectedfilter = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");


        registerReceiver(mHeadsetReceiver, headAudioFilter);
        registerReceiver(mHeadsetReceiver, headdeviceDisconnectfilter);
        registerReceiver(mHeadsetReceiver, bluetoothConnectedfilter);
        registerReceiver(mHeadsetReceiver, bluetoothDisconnectedfilter);
    }

    private void unRegisterHeadsetReceiver() {
        if (mHeadsetReceiver != null) {
            unregisterReceiver(mHeadsetReceiver);
            mHeadsetReceiver = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("APPLIFECYCLE", "onRestart");

    }

    /**
     * Every branch is empty, so headset and Bluetooth broadcasts change no call state.
     */
    private class HeadsetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                //Device found
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                //Device is now connected
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //Done searching
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                //Device is about to disconnect
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                //Device has disconnected
            }
        }
    }

    /**
     * Posts this user's id and the peer's id; the reply comes through onResult as request code
     * 121.
     */
    private void acceptFriendRequest() {
        try {
            SessionMgmt sessionMgmt = new SessionMgmt(mActivity);
            VolleyCustomRequest request = new VolleyCustomRequest(mActivity);
            request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getAcceptfriendrequest());
            request.setServiceResultListener(this);
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", sessionMgmt.getUserId());
            params.put("friend_id", userId);
            request.setParams(params);
            request.executeRequest(121, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String apiName, String error, String code, int requestCode, int statusCode) {

    }

    /**
     * Both Volley requests (version check 901 and friend request 121) land here and are parsed
     * alike. Status 1 with data.status "1" opens the optional update dialog, "2" the critical one,
     * and "0" does nothing. Any other status shows the message as a warning toast with HTML tags
     * removed. Malformed JSON is printed.
     */
    @Override
    public void onResult(String logTag, int requestCode) {


        Log.d("result======", logTag);


        try {
            JSONObject json = new JSONObject(logTag);

            if (json.optInt("status") == 1) {
                String message = json.optString("message");
                installCode = json.getJSONObject("data").optString("status");

                if (!installCode.equals("0")) {

                    if (installCode.equals("1")) {
                        showAppUpdateDialog(message, false);
                    } else if (installCode.equals("2")) {
                        showAppUpdateDialog(message, true);
                    }
                }
            } else {
                String message = json.optString("message");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CustomToasts.get().warningToastLong(this, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString());
                } else {
                    CustomToasts.get().warningToastLong(this, Html.fromHtml(message).toString());
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Not cancelable. Update opens the app's store page and finishes this screen; only the
     * non-critical dialog offers Later, which stores "1" so onCreate skips the check next time.
     */
    void showAppUpdateDialog(String message, final boolean isCritical) {

        AlertDialog.Builder ab = new AlertDialog.Builder(this);

        ab.setIcon(android.R.drawable.ic_dialog_alert);

        ab.setTitle(getString(R.string.new_version_text));

        ab.setMessage(message);

        ab.setCancelable(false);

        if (isCritical) {
            ab.setPositiveButton(getString(R.string.update_text), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + TwilioVoiceActivity2.this.getApplicationContext().getPackageName()));
                    startActivity(i);
                    mActivity.finish();

                }
            });

        } else {

            ab.setPositiveButton(getString(R.string.update_text), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + TwilioVoiceActivity2.this.getApplicationContext().getPackageName()));
                    startActivity(i);
                    mActivity.finish();

                }
            });

            ab.setNegativeButton(getString(R.string.later_text), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    sessionMngmnt.setUpdateDialogValue("1");
                    Log.d("val", sessionMngmnt.getUpadteDialogValue() + "");
                }
            });
        }
        ab.show();
    }

    /**
     * Sends the installed version name with device_type "1" as request 901; the result is handled
     * in onResult.
     */
    private void callVersionUpdateApi() {

        VolleyCustomRequest request = new VolleyCustomRequest(this);

        request.setMethodAndUrl(VolleyCustomRequest.POST, ApiUrls.get.INSTANCE.getVersionUpdate());

        request.setServiceResultListener(this);
        HashMap<String, String> params = new HashMap<>(); //Create a params reference
        params.put("version_no", currentVersion.toString());
        params.put("device_type", "1");

        request.setParams(params);
        request.executeRequest(901, false);
        Log.d("version======", currentVersion);
    }

    /**
     * Reads versionName from the package manager into currentVersion; a missing package leaves it
     * empty.
     */
    private void getVersionName() {
        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
