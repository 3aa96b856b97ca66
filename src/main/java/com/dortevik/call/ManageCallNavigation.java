/*
 * Static helpers for the call flow. They pick and launch the voice or video call screen from a
 * CallInvite, report missed calls, and signal rejection by local broadcast or EventBus. They also
 * build the JSON payloads for access tokens, minute reduction, chat deletion, rejection, status
 * updates and busy notices. Call type 1 or 3 always means audio, and every other value is treated
 * as video. The JSON builders return null if building throws, and no state is kept between calls.
 */
package com.dortevik.call;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortevik.call.bean.CallStatusBean;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.utils.SessionMgmt;
import com.calnelix.bean.CallInvite;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ManageCallNavigation {

    /**
     * Starts the screen at once. FLAG_ACTIVITY_NEW_TASK lets this work from a non-Activity context
     * such as a service or receiver.
     */
    public static void connectToRoom(Context context, CallInvite mInvite) {
        Intent intent;
        int mCallType = mInvite.getCallType();
        if (mCallType == 1 || mCallType == 3) {
            intent = new Intent(context, TwilioVoiceActivity2.class);
        } else {
            intent = new Intent(context, TwilioVideoCallActivity.class);
        }
        intent.putExtra("call_detail", mInvite);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the same routing as connectToRoom but returns the intent for the caller to start. It
     * returns null when the session's online flag is not "1", so callers must check for null.
     * fromString is only logged.
     */
    public static Intent connectToRoom1(Context context, CallInvite mInvite, SessionMgmt sessionMgmt, String fromString) {
        Log.d("CALLFROMM    -------  ", fromString);
        if (sessionMgmt.getKeyIsOnline().equals("1")) {
            Intent intent;
            int mCallType = mInvite.getCallType();
            if (mCallType == 1 || mCallType == 3) {
                intent = new Intent(context, TwilioVoiceActivity2.class);
            } else {
                intent = new Intent(context, TwilioVideoCallActivity.class);
            }
            intent.putExtra("call_detail", mInvite);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        return null;
    }

    /* Manage call notification */
    static void manageMissedCall(CallInvite mCurrentInvite, Context context, SessionMgmt logSession) {
        // Reports a missed call to the server. The logged-in user is sent as user_id and the host
        // as friend_id, and mimeType names audio or video by the same type rule. APIManager gets
        // no listener, so the result is not observed.
        String convertationID = mCurrentInvite.getConversationId();
        String mimeType;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", mCurrentInvite.getLoggedInUserId());
        params.put("friend_id", mCurrentInvite.getHostUserId());
        params.put("conversation_id", convertationID);
        params.put("name", mCurrentInvite.getLoggedInUserName());
        params.put("senderProfilePic", mCurrentInvite.getLoggedInProfileImg());
        if (mCurrentInvite.getCallType() == 1 || mCurrentInvite.getCallType() == 3) {
            mimeType = "missedaudiocall";
        } else {
            mimeType = "missedvideocall";
        }
        params.put("mimeType", mimeType);
        new APIManager(context, null).makeRequestManageMissCallNotification(params, 122);
    }

    public static void sendRejectMessage(Context context, int call_status, String roomId, String senderId) {
        // Sends a local broadcast with action "rejected". A null roomId is sent as an empty
        // string, so that extra is never null.
        Intent intent = new Intent("rejected");
        intent.putExtra("call_status", call_status);
        intent.putExtra("roomId", roomId == null ? "" : roomId);
        intent.putExtra("senderId", senderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * EventBus alternative to the broadcast above: subscribers for CallStatusBean on the default
     * bus receive it, and a null bean is dropped.
     */
    public static void sendRejectMessage(CallStatusBean mCallStatusBean) {
        if (mCallStatusBean != null)
            EventBus.getDefault().post(mCallStatusBean);
    }

    /**
     * Builds the token request from callType as "audio" or "video", the room id, the conversation
     * id under the key convertationId, and nested "host" and "guest" objects that each hold id,
     * name and image.
     */
    public static JSONObject makeRequestForAccessToken(String host_id, String host_name, String host_image, String guest_id, String guest_name, String guest_image, String roomId, int callType, String convertationId) {
        try {
            JSONObject wholeobj = new JSONObject();
            if (callType == 1 || callType == 3) {
                wholeobj.put("callType", "audio");
            } else {
                wholeobj.put("callType", "video");
            }
            wholeobj.put("roomId", roomId);
            wholeobj.put("convertationId", convertationId);
            JSONObject hostJsonObject = new JSONObject();
            hostJsonObject.put("id", host_id);
            hostJsonObject.put("name", host_name);
            hostJsonObject.put("image", host_image);
            wholeobj.put("host", hostJsonObject);

            JSONObject guestObject = new JSONObject();
            guestObject.put("id", guest_id);
            guestObject.put("name", guest_name);
            guestObject.put("image", guest_image);
            wholeobj.put("guest", guestObject);
            return wholeobj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Payload carrying only user_id.
     */
    public static JSONObject makeRequestForCallReduceMinute(String user_id) {
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", user_id);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Identifies the message to delete by "_id" and the conversation it belongs to.
     */
    public static JSONObject makeRequestForDeleteChat(String id, String conversationId) {
        try {
            JSONObject params = new JSONObject();
            params.put("_id", id);
            params.put("conversationId", conversationId);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * callType is fixed to "reject" here instead of an audio or video value, and the sender goes
     * under the key senderID.
     */
    public static JSONObject rejectCallRequest(String userId, String roomId, String senderId) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("roomId", roomId);
            params.put("senderID", senderId);
            params.put("callType", "reject");
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * status and roomId pass through unchanged, while the int call type is mapped to "audio" or
     * "video" by the same rule as the other builders.
     */
    public static JSONObject makeRequestForUpdateCallStatus(String hostId, String guestId, String status, String roomId, int callType) {
        try {
            JSONObject params = new JSONObject();
            params.put("hostId", hostId);
            params.put("guestId", guestId);
            if (callType == 1 || callType == 3) {
                params.put("callType", "audio");
            } else {
                params.put("callType", "video");
            }
            params.put("status", status);
            params.put("roomId", roomId);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other builders, type is sent as given under callType, with no audio or video
     * mapping.
     */
    public static JSONObject notifyUserIsBusyOnNetworkCall(String userId, String roomId, String type) {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", userId);
            params.put("roomId", roomId);
            params.put("callType", type);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
