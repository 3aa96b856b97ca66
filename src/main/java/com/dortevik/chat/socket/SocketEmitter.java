/*
 * Static helpers, one per socket event, that each build a JSONObject and send it through the
 * static BaseApplicationActivty.networkManager. Every call catches all exceptions and only prints
 * them, so callers get no signal that a send failed. A null manager, for example, ends as a caught
 * NullPointerException and nothing is sent.
 */
package com.dortevik.chat.socket;

import android.content.Context;

import org.json.JSONObject;

import static com.dortevik.chat.socket.NetworkSocketConstant.*;

public class SocketEmitter {

    /**
     * Sent by SocketBaseActivity as soon as the connection reports SERVER_CONNECTED.
     */
    public static void emitLoginSocket(String userId) {
        try {
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            BaseApplicationActivty.networkManager.sendDataToServer(LOGIN_SOCKET, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void emitOnlineFriendsSocket(String userId) {
        try {
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            BaseApplicationActivty.networkManager.sendDataToServer(ONLINE_FRIENDS_SOCKET, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * idSender is written twice, as "id" and as "from", so both keys always carry the same value.
     */
    public static void emitTypingIndicator(String idSender, String name, String to) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", idSender);
            object.put("name", name);
            object.put("to", to);
            object.put("from", idSender);
            BaseApplicationActivty.networkManager.sendDataToServer(TYPING_INDICATOR, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value passed as deviceId goes out under "blockid", and isSenderBlocked goes out as
     * "status".
     */
    public static void emitBlockUser(String toId, String fromId, String appId, String isSenderBlocked, String deviceId) {
        try {
            JSONObject object = new JSONObject();
            object.put("to", toId);
            object.put("from", fromId);
            object.put("blockid", deviceId);
            object.put("status", isSenderBlocked);
            BaseApplicationActivty.networkManager.sendDataToServer(BLOCK_FRIEND_SOCKET, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts from the caller's message JSON and then overwrites the routing keys, so any "from",
     * "to", "name" or "messageId" already in messageJSON is replaced. Malformed messageJSON throws
     * in the constructor and is caught, so nothing is sent.
     */
    public static void emitSendMessageSocket(Context context, String messageJSON, String fromUserId,
                                             String fromUserName, String to, String conversationId,
                                             String profilePic, String messageId, String oldMessageId) {
        try {
            JSONObject message = new JSONObject(messageJSON);
            message.put("from", fromUserId);
            message.put("senderProfilePic", profilePic);
            message.put("name", fromUserName);
            message.put("to", to);
            message.put("conversationId", conversationId);
            message.put("messageId", messageId);
            // "oldMessageId" is added only when the value is non-empty. A null value throws here,
            // and the catch prints it, so the message is not sent.
            if (!oldMessageId.equals("")){
                message.put("oldMessageId", oldMessageId);
            }
            BaseApplicationActivty.networkManager.sendDataToServer(SEND_MESSAGE_SOCKET, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void emitLogoutSocket(String userId) {
        try {
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            BaseApplicationActivty.networkManager.sendDataToServer(LOGOUT, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "to" is the original sender of the message and "from" is the logged-in user, mirroring the
     * message's direction.
     */
    public static void emitMessageAcknowledgementSocket(Context context, String to, String messageId,
                                                        String conversationId, String loggedInUserId) {
        try {
            JSONObject object = new JSONObject();
            object.put("to", to);
            object.put("messageId", messageId);
            object.put("conversationId", conversationId);
            object.put("from", loggedInUserId);
            BaseApplicationActivty.networkManager.sendDataToServer(MESSAGE_ACKNOWLEDGE_SOCKET, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload shape as the acknowledgement, but sent under the read event, which the other
     * side receives as a read status of 3.
     */
    public static void emitMessageReadStatusSocket(String to,
                                                   String messageId,
                                                   String conversationId,
                                                   String loggedInUserId) {
        try {
            JSONObject object = new JSONObject();
            object.put("to", to);
            object.put("messageId", messageId);
            object.put("conversationId", conversationId);
            object.put("from", loggedInUserId);
            BaseApplicationActivty.networkManager.sendDataToServer(MESSAGE_READ_SOCKET, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The msg argument goes out as "type" and callId as "roomId".
     */
    public static void emitMiscellaneousCallSocket(String toUserId, String msg, String fromUserId, String callId) {
        try {
            JSONObject object = new JSONObject();
            object.put("to", toUserId);
            object.put("type", msg);
            object.put("from", fromUserId);
            object.put("roomId", callId);
            BaseApplicationActivty.networkManager.sendDataToServer(CALL_MULTIPURPOSE, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
