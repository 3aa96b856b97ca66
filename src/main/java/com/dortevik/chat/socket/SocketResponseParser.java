/*
 * Turns the JSON text of socket events into the chat and call beans the app uses, and handles
 * incoming call invites directly. Most parsers build a fresh org.json object from the payload,
 * copy fields with the opt* readers, and on any exception print the stack trace and return null
 * rather than throw. The incoming-call path reads the invite and drops it if its room id matches
 * the one already stored on the ApplicationClass. Otherwise it stores the new room id and either
 * opens the call screen or, when PhoneCallReceiver reports an ongoing phone call, posts a
 * missed-call notification and tells the server the user is busy.
 */
package com.dortevik.chat.socket;

import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dortevik.R;
import com.dortevik.activities.SplashActivity;
import com.dortevik.application.ApplicationClass;
import com.dortevik.call.ManageCallNavigation;
import com.dortevik.call.bean.CallStatusBean;
import com.dortevik.chat.bean.BlockStatusBean;
import com.dortevik.chat.bean.MessageReadStatusBean;
import com.dortevik.chat.bean.OnlineFriendStatusBean;
import com.dortevik.chat.bean.TestMessageResponseBean;
import com.dortevik.chat.bean.TypingEventBean;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.utils.DateFormatManger;
import com.dortevik.chat.utils.NumberConversion;
import com.dortevik.chat.utils.ValidationUtils;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.utils.NotificationUtils;
import com.dortevik.utils.SessionMgmt;
import com.calnelix.bean.CallInvite;
import com.calnelix.utils.PhoneCallReceiver;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocketResponseParser {

    /**
     * Binds the whole payload onto TestMessageResponseBean with a new Jackson ObjectMapper on each
     * call; only IOException is caught, and in that case the method returns null.
     */
    public static TestMessageResponseBean parseTestMessage(String dataStr, Context context) {
        ObjectMapper mapper = new ObjectMapper();
        TestMessageResponseBean response = null;
        try {
            response = mapper.readValue(dataStr, TestMessageResponseBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Builds one message from a payload shaped like {"data":{"curtime":..., "data":[...]}}. It
     * returns as soon as it reaches the first non-null array element, so later elements are never
     * read. It returns null when the outer "data" object is missing, when the array is missing or
     * empty, or on any parsing exception.
     */
    public static ConversationDetailBean parseGetMessageResponse(String dataStr, String userId) {
        try {
            JSONObject dataObject = new JSONObject(dataStr);
            JSONObject dataO = dataObject.optJSONObject("data");
            if (dataO == null) {
                return null;
            }

            JSONArray data = dataO.optJSONArray("data");
            if (data != null) {

                int j = data.length();
                for (int i = 0; i < j; i++) {
                    // getJSONObject throws when the element is not an object; the outer catch then
                    // makes the whole method return null.
                    JSONObject currentObject = data.getJSONObject(i);
                    if (currentObject != null) {
                        ConversationDetailBean message = new ConversationDetailBean();
                        // The date header comes from the enclosing "curtime" field, not from the
                        // message itself, so every message parsed from one payload would share it.
                        message.setDateHeader(dataO.optString("curtime"));
                        long timestamp = currentObject.optLong("timestamp");

                        message.setBody(currentObject.optString("body"));
                        message.setConversationId(currentObject.optString("conversationId"));
                        message.setMessageId(currentObject.optString("_id"));
                        String senderId = currentObject.optString("sender");
                        message.setSenderId(senderId);
                        message.setTimestamp(timestamp);
                        // The display time is derived from the same raw "timestamp"; a missing
                        // timestamp gives 0 through optLong.
                        message.setDate(DateFormatManger.getTimeOnly(timestamp));
                        message.setEdited(currentObject.optBoolean("isEdited"));
                        message.setTrash(currentObject.optBoolean("trash"));
                        // Messages parsed here are flagged with sync status 1 whatever their
                        // content.
                        message.setSyncStatus(1);
                        // messages from others are marked read (4), own messages sent (1)
                        if (senderId != null && !senderId.equals(userId)) {
                            message.setReadStatus(4);
                        } else {
                            message.setReadStatus(1);
                        }
                        String mimeType = currentObject.optString("mimeType");
                        message.setDuration(currentObject.optLong("duration"));

                        // map mime type to message type code; 0 stays plain chat text
                        if (mimeType != null) {
                            // Exact names are tested before the "image" and "video" prefix tests,
                            // so order matters. Examples: "image/png" gives 2, "video/mp4" gives
                            // 3, "application/pdf" gives 4, and "text/html" or "" matches nothing
                            // and keeps the default type.
                            if (mimeType.equals("location")) {
                                message.setType(5);
                            } else if (mimeType.equals("deleteOverall")) {
                                message.setType(6);
                            } else if (mimeType.equals("missedaudiocall")) {
                                message.setType(7);
                            } else if (mimeType.equals("missedvideocall")) {
                                message.setType(8);
                            } else if (mimeType.equals("audiocallrequest")) {
                                message.setType(9);
                            } else if (mimeType.equals("videocallrequest")) {
                                message.setType(10);
                            } else if (mimeType.startsWith("image")) {
                                message.setType(2);
                            } else if (mimeType.startsWith("video")) {
                                message.setType(3);
                            } else if (!ValidationUtils.isFieldEmpty(mimeType) && !mimeType.contains("html")) {
                                message.setType(4);
                            }
                        }

                        message.setMimeType(mimeType);
                        message.setVideoThumb(currentObject.optString("thumbnail"));
                        JSONObject attachment = currentObject.optJSONObject("attachment");
                        if (attachment != null) {
                            message.setBytes(attachment.optLong("bytes"));
                            message.setSecureUrl(attachment.optString("secure_url"));
                        }

                        // has() is true even for a non-object value, and getJSONObject would then
                        // throw, sending the whole method to the null return.
                        if (currentObject.has("oldMessage")) {
                            JSONObject swipeObject = currentObject.getJSONObject("oldMessage");
                            // The full quoted message is kept as raw JSON text alongside the
                            // individual fields copied below.
                            message.setSwipeMessageData(swipeObject.toString());
                            message.setSwipeMessage(swipeObject.optString("body"));
                            message.setSwipeMessageId(swipeObject.optString("_id"));
                            message.setSwipeSenderId(swipeObject.optString("sender"));
                            message.setSwipeMimeType(swipeObject.optString("mimeType"));
                            // The duration is parsed from its string form; a value that is not
                            // a whole number is skipped and leaves the swipe duration unset.
                            if (!swipeObject.optString("duration").equals("") && swipeObject.optString("duration") != null) {
                                try {
                                    message.setSwipeDuration(Long.parseLong(swipeObject.optString("duration")));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            JSONObject swipeAttachment = swipeObject.optJSONObject("attachment");

                            // The secure URL is copied only when the attachment actually has that
                            // key, so a missing key leaves the field untouched instead of setting
                            // an empty string.
                            if (swipeAttachment != null && swipeAttachment.has("secure_url")) {
                                message.setSwipeSecureUrl(swipeAttachment.optString("secure_url"));
                            }
                        }

                        // Plain text messages start untranslated, with the body copied as the
                        // English text.
                        if (message.getType() == 0) {
                            message.setIsTranslated(0);
                            message.setCurrentLanguage(0);
                            message.setMessageInEnglish(message.getBody());
                        }

                        // Coordinates and place detail are read only for location messages, type
                        // 5, as set above.
                        if (message.getType() == 5) {
                            message.setLatitude(currentObject.optString("lat"));
                            message.setLongitude(currentObject.optString("long"));
                            message.setLocationDetail(currentObject.optString("location_detail"));
                        }
                        return message;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies id, from and message straight into a TypingEventBean; missing keys become empty
     * strings, and only malformed JSON gives null.
     */
    public static TypingEventBean parseTypingEventResponse(String dataStr) {
        try {
            JSONObject dataObject = new JSONObject(dataStr);
            TypingEventBean typingEventBean = new TypingEventBean();
            typingEventBean.setId(dataObject.optString("id"));
            typingEventBean.setFrom(dataObject.optString("from"));
            typingEventBean.setMessages(dataObject.optString("message"));
            return typingEventBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only friendId comes from the payload; the status is whatever the caller passes in, so one
     * parser serves different status events.
     */
    public static OnlineFriendStatusBean parseFriendOnlineStatusBean(String data, String status) {
        try {
            JSONObject object = new JSONObject(data);
            OnlineFriendStatusBean onlineFriendStatusBean = new OnlineFriendStatusBean();
            onlineFriendStatusBean.setFriendId(object.optString("friendId"));
            onlineFriendStatusBean.setStatus(status);
            return onlineFriendStatusBean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty list when "friends" or "friends.online" is missing, and null only when the
     * text is not valid JSON.
     */
    public static ArrayList<OnlineFriendStatusBean> parseOnlineFriendsList(String data) {
        try {
            ArrayList<OnlineFriendStatusBean> list = new ArrayList<>();
            JSONObject object = new JSONObject(data);
            JSONObject friends = object.optJSONObject("friends");
            if (friends != null) {
                JSONArray onlineList = friends.optJSONArray("online");
                if (onlineList != null) {
                    int len = onlineList.length();
                    for (int i = 0; i < len; i++) {
                        OnlineFriendStatusBean onlineFriendStatusBean = new OnlineFriendStatusBean();
                        // Each array entry is read as a string id, and every friend in this list
                        // is marked with status "1".
                        onlineFriendStatusBean.setFriendId(onlineList.optString(i));
                        onlineFriendStatusBean.setStatus("1");
                        list.add(onlineFriendStatusBean);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a delivery receipt from top-level to, from and conversationId, tagged with the
     * caller's type.
     */
    public static MessageReadStatusBean parseDeliverResponse(String data, int type) {
        try {
            JSONObject dataObject = new JSONObject(data);
            MessageReadStatusBean bean = new MessageReadStatusBean();
            bean.setTo(dataObject.optString("to"));
            bean.setFrom(dataObject.optString("from"));
            bean.setConversationId(dataObject.optString("conversationId"));
            bean.setReadStatusType(type);
            JSONArray dataArray = dataObject.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                // Only the first entry of "data" supplies the message id. If that entry is not an
                // object, optJSONObject yields null, the call throws, and the method returns null.
                bean.setMessageId(dataArray.optJSONObject(0).optString("_id"));
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads every field from the nested "data" object; if it is absent, dataObject is null, the
     * first access throws, and the method returns null. Unlike the deliver parser, there is no
     * "from" here and the message id is a plain field.
     */
    public static MessageReadStatusBean parserMessageReadResponse(String data, int type) {
        try {
            JSONObject dataObject = new JSONObject(data).optJSONObject("data");
            MessageReadStatusBean bean = new MessageReadStatusBean();
            bean.setTo(dataObject.optString("to"));
            bean.setConversationId(dataObject.optString("conversationId"));
            bean.setMessageId(dataObject.optString("messageId"));
            bean.setReadStatusType(type);
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing "data" object throws on first access and yields null. The status string goes
     * through NumberConversion before it is stored as an integer.
     */
    public static BlockStatusBean parseBlockedUserResponse(String res) {
        try {
            BlockStatusBean bean = new BlockStatusBean();
            JSONObject object = new JSONObject(res).optJSONObject("data");
            bean.setStatus(NumberConversion.convertInInteger(object.optString("status")));
            bean.setTo(object.optString("to"));
            bean.setFrom(object.optString("from"));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads type, from and roomId from the nested "data" object and maps the type onto a
     * CallStatusBean.
     */
    public static CallStatusBean parseCallStatusResponse(String res) {
        try {
            final JSONObject response = new JSONObject(res).optJSONObject("data");
            final String status = response.optString("type");
            if (status == null) {
                return null;
            }
            final String senderId = response.optString("from");
            final String roomId = response.optString("roomId");
            CallStatusBean bean = new CallStatusBean();
            // 1 = call rejected, 0 = any other status
            switch (status) {
                case "reject":
                    bean.setCallStatus(1);
                    break;
                default:
                    bean.setCallStatus(0);
                    break;
            }
            bean.setRoomId(roomId);
            bean.setSenderId(senderId);
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles a call invite event. A missing "data" or "host" object throws, is caught, and
     * nothing else happens, so no call screen and no notification appear.
     */
    public static void parseIncomingCallResponse(String data, Context context, final String userId, SessionMgmt sessionMgmt) {
        try {
            final JSONObject result = new JSONObject(data).optJSONObject("data");
            System.out.println("Call response socket ..  ");
            final String callType = result.optString("callType");
            // Truncating the millisecond clock to an int keeps only its low 32 bits, so the id can
            // be negative. It only has to differ between invites.
            final int notificationUniqueId = (int) System.currentTimeMillis();

            final JSONObject hostDetails = result.optJSONObject("host");
            final String hostName = hostDetails.optString("name");
            final String hostId = hostDetails.optString("id");
            final String hostImage = hostDetails.optString("image");

            final String roomId = result.optString("roomId");
            // The conversation id is read from the key "convertationId" exactly as spelled; any
            // other spelling would leave it empty.
            final String conversationId = result.optString("convertationId");
            String accessToken = result.optString("token");

            CallInvite callInvite = new CallInvite();
            callInvite.setHostUserName(hostName);
            callInvite.setHostUserId(hostId);
            callInvite.setHostProfileImg(hostImage);
            callInvite.setRoomId(roomId);
            callInvite.setConversationId(conversationId);
            callInvite.setLoggedInUserId(userId);

            callInvite.setAccessToken(accessToken);

            // call type codes: 4 = video, 3 = audio
            if ("video".equals(callType)) {
                callInvite.setCallType(4);
            } else if ("audio".equals(callType)) {
                callInvite.setCallType(3);
            }

            ApplicationClass applicationClass = (ApplicationClass) context.getApplicationContext();
            String isCallRequestPresent = applicationClass.getCallRoomId();
            // Duplicate guard: a second event for the room already stored on the application
            // object is ignored. The new room id is stored before the busy check, so an invite
            // that ends up as a missed call is also suppressed on repeat.
            if (roomId == null || roomId.equals(isCallRequestPresent)) {
                return;
            } else {
                applicationClass.setCallRoomId(roomId);
            }
            if (!PhoneCallReceiver.isUserOnPhoneCall) {

                // With no ongoing phone call, the invite goes straight to the call screen.
                sendCallInviteToActivity(callInvite, notificationUniqueId, context, sessionMgmt);
            } else {

                String msgContent = "";
                if (callInvite.getCallType() == 4) {
                    msgContent = context.getString(R.string.missed_video_call);
                } else {
                    msgContent = context.getString(R.string.missed_voice_call);
                }

                // The notification id is offset by the host's numeric id, so missed calls from
                // different hosts get different ids, while repeats from one host share an id.
                int notificationId = NotificationUtils.NOTIFICATION_MISSED_CALL + NumberConversion.convertInInteger(hostId);

                Intent intent = new Intent(context, SplashActivity.class);
                NotificationUtils notificationUtils = new NotificationUtils(context);
                notificationUtils.showNotificationMessageCall(hostName, msgContent, intent, hostImage, notificationId, 2);
                // The busy signal is sent with the host's id, so the server is told about the
                // caller who reached a user already on the phone.
                notifyUserIsBusyOnNetworkCall(hostId, roomId, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks ManageCallNavigation for the call-screen intent with the source tag "Socket". If it
     * returns null, nothing starts; otherwise the notification id travels along as the
     * NOTIFICATION_ID extra.
     */
    private static void sendCallInviteToActivity(CallInvite callInvite, int notId, Context context, SessionMgmt sessionMgmt) {
        if (callInvite != null) {
            Intent intent = ManageCallNavigation.connectToRoom1(context, callInvite, sessionMgmt, "Socket");
            if (intent != null) {
                intent.putExtra("NOTIFICATION_ID", notId);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Posts {"userId", "roomId", "callType":"busy"} as an application/json body through
     * APIManager, passing -1 as its last argument. Any failure while building or sending is only
     * printed.
     */
    private static void notifyUserIsBusyOnNetworkCall(String receiverId, String roomId, Context context) {

        try {
            JSONObject busyObject = new JSONObject();
            busyObject.put("userId", receiverId);
            busyObject.put("roomId", roomId);
            busyObject.put("callType", "busy");
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), busyObject.toString());

            APIManager.makeRequestForBusyCall(context, requestBody, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
