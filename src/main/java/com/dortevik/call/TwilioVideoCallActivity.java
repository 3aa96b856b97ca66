/*
 * Runs one video call between the logged-in user and the host user described by the CallInvite
 * extra. The outgoing side first asks the server for room details and, depending on the purchased
 * minutes and the user type, joins the Twilio room. The incoming side joins with the invite's
 * token once the user taps accept. The first remote participant starts the chronometer and, for
 * user type "4", a self-reposting minute charge on the shared handler. Room events, buttons, the
 * ring timeout, server replies and reject messages from the EventBus or socket all end in endCall,
 * which runs once, releases media, may open the rating screen and finishes a second later.
 */
package com.dortevik.call;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calnelix.bean.CallInvite;
import com.calnelix.utils.PhoneCallReceiver;
import com.dortevik.R;
import com.dortevik.call.audio.AppRTCAudioManager;
import com.dortevik.call.bean.CallStatusBean;
import com.dortevik.chat.payment.PaymentActivity;
import com.dortevik.chat.socket.NetworkSocketConstant;
import com.dortevik.chat.socket.SocketBaseActivity;
import com.dortevik.chat.socket.SocketEmitter;
import com.dortevik.chat.utils.DialogManagerUtils;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.chat.webservices.retrofit.APIResponseInterface;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The video call screen (ManageCallNavigation routes call types 2, outgoing, and 4, incoming,
 * here). An outgoing call asks the chat server for the room token (request 118) and joins once
 * the minutes allow it; an incoming call joins with the token of the invite after the user
 * accepts. While both sides are in the room the paying side is charged a minute at once and
 * every 60 s (request 101). Unanswered calls end after 60 s and are reported as missed.
 */
public class TwilioVideoCallActivity extends SocketBaseActivity implements APIResponseInterface, View.OnClickListener {
    /**
     * Service codes passed to APIManager and echoed back to isSuccess and isError to tell the
     * replies apart.
     */
    private static final int REQUEST_REDUCE_MINUTE = 101;
    private static final int REQUEST_TOKEN = 118;
    private static final int REQUEST_REJECT = 119;
    /**
     * Milliseconds to wait for the other side to join before the call ends as not answered.
     */
    private static final long RING_TIMEOUT = 60000;

    private CallInvite invite;
    private boolean isOutgoing;
    private String loggedInUserType;
    private Room room;
    private LocalAudioTrack localAudioTrack;
    private AppRTCAudioManager audioManager;
    private boolean participantJoined;
    /**
     * Set by the first endCall; it stops later calls from repeating teardown, rating and finish.
     */
    private boolean ended;
    /**
     * Minutes left as last reported by the charge reply; -1 means no reply has arrived yet.
     */
    private int remainingMinutes = -1;

    private TextView statusTxt;
    private Chronometer chronometer;
    private View incomingButtons, endCallBtn;
    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * activity, the main thread. Every timer here shares it, so removeCallbacksAndMessages(null)
     * cancels them all.
     */
    private final Handler handler = new Handler();
    private final Runnable ringTimeout = new Runnable() {
        @Override
        public void run() {
            // Only a call where nobody has joined yet is timed out; a join also removes this
            // callback.
            if (!participantJoined) {
                if (isOutgoing) {
                    ManageCallNavigation.manageMissedCall(invite, getApplicationContext(), getSessionMngmnt());
                }
                endCall(getString(R.string.not_answered));
            }
        }
    };
    /**
     * Charges one minute and then reposts itself every 60 s. It stops only when endCall or
     * onDestroy clears the handler.
     */
    private final Runnable chargeMinute = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> minute = new HashMap<>();
            minute.put("user_id", invite.getLoggedInUserId());
            minute.put("friend_id", invite.getHostUserId());
            // Call type 2 and one minute per request; the server's reply reports what remains.
            minute.put("call_type", "2");
            minute.put("total_minutes", "1");
            minute.put("device_type_id", "1");
            new APIManager(TwilioVideoCallActivity.this, TwilioVideoCallActivity.this)
                    .makeRequestForCallReduceMinute(minute, REQUEST_REDUCE_MINUTE);
            handler.postDelayed(this, 60000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_video_call);
        // Without an invite there is nothing to show or call, so the screen closes before any
        // audio, EventBus or timer setup.
        invite = (CallInvite) getIntent().getSerializableExtra("call_detail");
        if (invite == null) {
            finish();
            return;
        }
        isOutgoing = invite.getCallType() == 2;
        loggedInUserType = getSessionMngmnt().getKeyUserType();
        // Marks the user as busy for the whole screen; endCall and onDestroy both clear the flag.
        PhoneCallReceiver.isUserOnPhoneCall = true;

        statusTxt = findViewById(R.id.call_status);
        chronometer = findViewById(R.id.timeChronometer);
        incomingButtons = findViewById(R.id.incoming_call_btns);
        endCallBtn = findViewById(R.id.end_call_btn);
        ((TextView) findViewById(R.id.name)).setText(invite.getHostUserName());
        Glide.with(this).load(invite.getHostProfileImg()).placeholder(R.drawable.avatar_contact_call)
                .into((ImageView) findViewById(R.id.contact_photo));
        findViewById(R.id.accept_incoming_call_view).setOnClickListener(this);
        findViewById(R.id.decline_incoming_call_view).setOnClickListener(this);
        endCallBtn.setOnClickListener(this);

        audioManager = AppRTCAudioManager.create(getApplicationContext());
        // Device changes are ignored; only the initial speaker-phone default is applied next.
        audioManager.start((device, available) -> { });
        audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        EventBus.getDefault().register(this);

        if (isOutgoing) {
            incomingButtons.setVisibility(View.GONE);
            statusTxt.setText(R.string.calling_caps);
            requestAccessToken();
        } else {
            endCallBtn.setVisibility(View.GONE);
            statusTxt.setText(R.string.video_incoming_call);
        }
        // Armed for both directions, so an incoming call the user never accepts also ends after 60
        // s.
        handler.postDelayed(ringTimeout, RING_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        // Cancels the ring timeout, the minute charge and a pending finish if the activity is
        // destroyed another way.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        releaseMedia();
        PhoneCallReceiver.isUserOnPhoneCall = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // the call is ended only through its buttons
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.accept_incoming_call_view) {
            incomingButtons.setVisibility(View.GONE);
            endCallBtn.setVisibility(View.VISIBLE);
            statusTxt.setText(R.string.connecting);
            joinRoom(invite.getAccessToken());
        } else if (id == R.id.decline_incoming_call_view || id == R.id.end_call_btn) {
            rejectCall();
            // Only an outgoing call that nobody answered counts as missed.
            if (isOutgoing && !participantJoined) {
                ManageCallNavigation.manageMissedCall(invite, getApplicationContext(), getSessionMngmnt());
            }
            endCall(getString(R.string.voip_ended));
        }
    }

    private void requestAccessToken() {
        JSONObject request = ManageCallNavigation.makeRequestForAccessToken(invite.getLoggedInUserId(),
                invite.getLoggedInUserName(), invite.getLoggedInProfileImg(), invite.getHostUserId(),
                invite.getHostUserName(), invite.getHostProfileImg(), invite.getRoomId(), invite.getCallType(),
                invite.getConversationId());
        // If ManageCallNavigation cannot build the request, nothing is sent and the ring timeout
        // ends the call after 60 s.
        if (request != null) {
            new APIManager(this, this).makeRequestForCallRoomDetail(
                    RequestBody.create(MediaType.parse("application/json"), request.toString()), 2, REQUEST_TOKEN);
        }
    }

    private void joinRoom(String token) {
        // An empty token, for example from a token reply without one, ends the call before
        // connecting.
        if (token == null || token.isEmpty()) {
            endCall(getString(R.string.payment_not_received));
            return;
        }
        localAudioTrack = LocalAudioTrack.create(this, true, "mic");
        ConnectOptions.Builder options = new ConnectOptions.Builder(token).roomName(invite.getRoomId());
        // If create returns null, the room is joined without a local audio track instead of
        // failing.
        if (localAudioTrack != null) {
            options.audioTracks(Collections.singletonList(localAudioTrack));
        }
        room = Video.connect(this, options.build(), roomListener);
    }

    private final Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onConnected(Room connectedRoom) {
            // When the other side is already in the room, as when accepting an incoming call, this
            // is treated as that participant connecting now.
            if (!connectedRoom.getRemoteParticipants().isEmpty()) {
                onParticipantConnected(connectedRoom, connectedRoom.getRemoteParticipants().get(0));
            } else {
                statusTxt.setText(isOutgoing ? R.string.ringing_caps : R.string.connecting);
            }
        }

        @Override
        public void onConnectFailure(Room failedRoom, TwilioException twilioException) {
            endCall(getString(R.string.voip_declined));
        }

        @Override
        public void onReconnecting(Room reconnectingRoom, TwilioException twilioException) {
            statusTxt.setText(R.string.reconnecting);
        }

        @Override
        public void onReconnected(Room reconnectedRoom) {
            statusTxt.setText(R.string.ongoing_video_call);
        }

        @Override
        public void onDisconnected(Room disconnectedRoom, TwilioException twilioException) {
            // endCall itself disconnects the room, which triggers this callback afterwards; the
            // ended flag keeps it from running twice.
            if (!ended) {
                endCall(getString(R.string.voip_ended));
            }
        }

        @Override
        public void onParticipantConnected(Room connectedRoom, RemoteParticipant remoteParticipant) {
            // Only the first participant starts the timer and charging; a later connect would
            // otherwise post a second chargeMinute loop.
            if (participantJoined) {
                return;
            }
            participantJoined = true;
            handler.removeCallbacks(ringTimeout);
            statusTxt.setText(R.string.ongoing_video_call);
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.setVisibility(View.VISIBLE);
            chronometer.start();
            if ("4".equals(loggedInUserType)) {
                // post rather than postDelayed, so the first minute is charged as soon as both
                // sides are in the room.
                handler.post(chargeMinute);
            }
        }

        @Override
        public void onParticipantDisconnected(Room connectedRoom, RemoteParticipant remoteParticipant) {
            endCall(getString(R.string.voip_ended));
        }

        @Override
        public void onRecordingStarted(Room recordingRoom) {
        }

        @Override
        public void onRecordingStopped(Room recordingRoom) {
        }
    };

    /** A reject from the other side (socket multipurpose or push) ends this call. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageCallAccordingToStatus(CallStatusBean callStatus) {
        // Status 1 is handled here as a reject. It only ends this call when it names the same
        // room, so a reject for another room is ignored.
        if (callStatus.getCallStatus() == 1 && invite.getRoomId() != null && invite.getRoomId().equals(callStatus.getRoomId())) {
            endCall(getString(R.string.voip_declined));
        }
    }

    private void rejectCall() {
        // The reject goes out both over the socket and as an HTTP request to the server.
        SocketEmitter.emitMiscellaneousCallSocket(invite.getHostUserId(), "reject", invite.getLoggedInUserId(), invite.getRoomId());
        JSONObject request = ManageCallNavigation.rejectCallRequest(invite.getHostUserId(), invite.getRoomId(), invite.getLoggedInUserId());
        if (request != null) {
            new APIManager(this, this).makeRequestForRejectCall(
                    RequestBody.create(MediaType.parse("application/json"), request.toString()), REQUEST_REJECT);
        }
    }

    private void endCall(String message) {
        if (ended) {
            return;
        }
        ended = true;
        // Removes the ring timeout and minute charge before posting finish, so the delayed finish
        // posted below is the only callback left.
        handler.removeCallbacksAndMessages(null);
        statusTxt.setText(message);
        chronometer.stop();
        releaseMedia();
        PhoneCallReceiver.isUserOnPhoneCall = false;
        if (participantJoined) {
            HashMap<String, String> ratingMap = new HashMap<>();
            // The rating map names the caller and callee by direction; for example, on an outgoing
            // call the logged-in user is call_by_id.
            ratingMap.put("call_by_id", isOutgoing ? invite.getLoggedInUserId() : invite.getHostUserId());
            ratingMap.put("call_to_id", isOutgoing ? invite.getHostUserId() : invite.getLoggedInUserId());
            ratingMap.put("given_by_id", invite.getLoggedInUserId());
            ratingMap.put("call_id", invite.getRoomId());
            startActivity(new Intent(getApplicationContext(), CallRateActivity.class)
                    .putExtra("map", ratingMap)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The one-second delay keeps the end message visible before the screen closes.
        handler.postDelayed(this::finish, 1000);
    }

    private void releaseMedia() {
        // Each resource is nulled after release, so calls from both endCall and onDestroy release
        // it only once.
        if (room != null) {
            room.disconnect();
            room = null;
        }
        if (localAudioTrack != null) {
            localAudioTrack.release();
            localAudioTrack = null;
        }
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }

    @Override
    public void isSuccess(Object response, int serviceCode, int modifiedPosition) {
        if (response == null) {
            return;
        }
        // Parsing errors, including a non-numeric remaining_minutes, are printed and otherwise
        // ignored.
        try {
            JSONObject json = new JSONObject(response.toString());
            if (serviceCode == REQUEST_TOKEN) {
                parseAccessToken(json);
            } else if (serviceCode == REQUEST_REDUCE_MINUTE && "4".equals(loggedInUserType)) {
                String remaining = json.optString("remaining_minutes");
                if (!remaining.isEmpty()) {
                    int minutes = Integer.parseInt(remaining);
                    if (minutes == 0) {
                        rejectCall();
                        endCall(getString(R.string.no_call_minutes));
                    } else if (minutes < 10 && remainingMinutes != minutes && remainingMinutes == -1) {
                        showMinutesDialog(getString(R.string.minimum_call_minutes), false);
                    }
                    remainingMinutes = minutes;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAccessToken(JSONObject json) {
        if ("success".equals(json.optString("type"))) {
            int minutes = json.optInt("purchased_minutes");
            // A type "4" user with no purchased minutes does not join; the dialog's button ends
            // the call.
            if (minutes == 0 && "4".equals(loggedInUserType)) {
                showMinutesDialog(getString(R.string.no_call_minutes), true);
                return;
            }
            // as on the voice screen: the free side joins only when the paying side has 6 or more minutes
            if (minutes >= 6 || "4".equals(loggedInUserType)) {
                joinRoom(json.optString("token"));
            }
            if (minutes < 6 && "4".equals(loggedInUserType)) {
                showMinutesDialog(getString(R.string.minimum_call_minutes), false);
            }
        } else if (json.optInt("errorStatusCode") == 2) {
            if ("4".equals(loggedInUserType)) {
                endCall(getString(R.string.your_subscription_has_expired));
                startActivity(new Intent(getApplicationContext(), PaymentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                endCall(getString(R.string.payment_not_received));
            }
        } else if (json.optInt("errorStatusCode") == 1) {
            endCall(invite.getHostUserName() + " " + getString(R.string.is_busy_on_other_call));
        } else {
            endCall(getString(R.string.payment_not_received));
        }
    }

    /** Offers the minutes plans; without minutes (endsCall) the call is rejected and ends. */
    private void showMinutesDialog(String message, final boolean endsCall) {
        // A dialog cannot be shown on a finishing activity.
        if (isFinishing()) {
            return;
        }
        DialogManagerUtils.showConfirmation(this, message, null, false, (DialogInterface dialog, int which) -> {
            dialog.dismiss();
            // The positive button only opens the plan screen; when endsCall is set, the call ends
            // whichever button is pressed.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                startActivity(new Intent(this, CallPlanActivity.class));
            }
            if (endsCall) {
                rejectCall();
                endCall(getString(R.string.no_call_minutes));
            }
        }, getString(R.string.buy), getString(R.string.cancel));
    }

    @Override
    public void isError(Object errorMsg, int serviceCode, int modifiedPosition) {
        // Only a failed token request ends the call; a failed minute charge is ignored and the
        // next one is still posted.
        if (serviceCode == REQUEST_TOKEN) {
            endCall(getString(R.string.payment_not_received));
        }
    }

    @Override
    protected void onSocketApiResult(int requestCode, Object... data) {
        if (requestCode == NetworkSocketConstant.CALL_MULTIPURPOSE_SOCKET_RESPONSE && data.length > 0) {
            // socket multipurpose: a reject for this room
            try {
                // The reject fields sit under the payload's data object: type, roomId and from.
                JSONObject payload = new JSONObject(String.valueOf(data[0])).optJSONObject("data");
                if (payload != null && "reject".equals(payload.optString("type"))) {
                    CallStatusBean bean = new CallStatusBean();
                    bean.setCallStatus(1);
                    bean.setRoomId(payload.optString("roomId"));
                    bean.setSenderId(payload.optString("from"));
                    // Goes through the same room check as the EventBus path, so both sources end
                    // the call the same way.
                    manageCallAccordingToStatus(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
