/*
 * Converts JSON strings returned by the chat server into conversation-list and message beans, and
 * fills two shared maps in ConversationSingleton. parseUserList and parseUserListHome build one
 * ConversationUserBean per conversation entry, and each also records that entry's unread count
 * under the receiver id. parseMessageSendResponse turns the first message of a send reply into a
 * ConversationDetailBean. The two history parsers flatten the nested data.messages[].messages[]
 * arrays into a list, sort it, and hand it to a date-header helper that inserts type 1 header
 * beans where the day changes. parseMissedCall empties and refills the missed-call map, and
 * getLastMessageReadeId reads one number.
 */
package com.dortevik.chat.network;

import android.content.Context;
import android.util.Log;

import com.dortevik.chat.ConversationSingleton;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.bean.user.ConversationUserBean;
import com.dortevik.chat.bean.user.ConversationUserResponseBean;
import com.dortevik.chat.utils.DateFormatManger;
import com.dortevik.chat.utils.NumberConversion;
import com.dortevik.chat.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static and the class keeps no fields; any state that outlives a call sits in the
 * ConversationSingleton maps that some of these methods write.
 */
public class ConversationResponseParser {
    /**
     * method to parse get user list response
     */
    public static ConversationUserResponseBean parseUserList(Context context,String response,String mLoggedInUserId) {
        // Only a JSONException is caught here, so malformed JSON returns null, while a well-formed
        // reply with no usable entries still returns a bean holding an empty list.
        try {
            ConversationUserResponseBean conversationUserResponseBean = new ConversationUserResponseBean();
            JSONObject mainObject = new JSONObject(response);
            ArrayList<ConversationUserBean> conversationUserBeanArrayList = new ArrayList<>();
            // optJSONArray gives null when "data" is absent or is not an array, and that case
            // skips the loop and yields an empty list.
            JSONArray dataArray = mainObject.optJSONArray("data");
            Log.d("COUNTT","parseUserList "+response);
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0, size = dataArray.length(); i < size; i++) {
                    JSONObject jsonObject = dataArray.optJSONObject(i);

                    ConversationUserBean conversationUserBean = new ConversationUserBean();
                    conversationUserBean.setConversationId(jsonObject.optString("_id"));
                    // optInt falls back to 0 when "unread" is absent or not numeric, so such
                    // entries store 0 both in the bean and in the shared unread map.
                    int unread=jsonObject.optInt("unread");
                    conversationUserBean.setUnread(unread);
                    conversationUserBean.setIsAdmin(jsonObject.optInt("isAdmin"));
                    // The boolean flag is stored as an int: true becomes 1, and false or a missing
                    // key becomes 0.
                    conversationUserBean.setIsPaid(jsonObject.optBoolean("isPaid") ? 1 : 0);
                    conversationUserBean.setExpiryTime(jsonObject.optString("expTime"));
                    conversationUserBean.setProfileMute(jsonObject.optString("is_mute"));
                    String status = jsonObject.optString("status");
                    if (!ValidationUtils.isFieldEmpty(status)) {
                        // Only a status equal to "Blocked", ignoring case, fills the block fields;
                        // any other status leaves the block id and blocked-user status at the
                        // bean's defaults.
                        if ("Blocked".equalsIgnoreCase(status)) {
                            String blockId = jsonObject.optString("block_id");
                            conversationUserBean.setBlockId(blockId);

                            // mLoggedInUserId must be non-null on this path, because equals is
                            // called on it; the comparison decides which side of the block the
                            // current user is on.
                            String blockerUserId = jsonObject.optString("blocker_user_id");
                            if (mLoggedInUserId.equals(blockerUserId)) {
                                conversationUserBean.setBlockedUserStatus(2); //I am blocker user
                            } else {
                                conversationUserBean.setBlockedUserStatus(1); //I am blocked user
                            }
                        }
                    }
                    // An entry without a chattingWith object is skipped.
                    JSONObject chattingWithObject = jsonObject.optJSONObject("chattingWith");
                    // The skip happens before the unread map is updated, so a conversation without
                    // a chattingWith object contributes neither a list row nor an unread count.
                    if (chattingWithObject == null) continue;
                   String recevierID= chattingWithObject.optString("_id");
                    conversationUserBean.setReceiverId(recevierID);
                    Log.d("ReceiverID 2",recevierID);
                    conversationUserBean.setReceiverImage(chattingWithObject.optString("image"));
                    conversationUserBean.setReceiverName(chattingWithObject.optString("name"));
                    // The shared map is keyed by receiver id, so two entries with the same
                    // receiver leave the count from the later one in the array.
                    if(recevierID!=null)
                    ConversationSingleton.mConversationUnReadMessageCount.put(recevierID,unread);
                    /**
                     * UNREAD COUNT PUT
                     */

                    JSONObject lastMessageObject = jsonObject.optJSONObject("lastMessage");
                    if (lastMessageObject != null) {
                        conversationUserBean.setLastMessage(lastMessageObject.optString("body"));
                        conversationUserBean.setLastMessageId(lastMessageObject.optString("_id"));
                        conversationUserBean.setLastMessageSenderId(lastMessageObject.optString("sender"));
                        // optLong returns 0 for a missing or non-numeric timestamp, and that 0
                        // feeds both the stored timestamp and the time-ago text built from it.
                        long timestamp = lastMessageObject.optLong("timestamp");

                        conversationUserBean.setTimeStamp(timestamp);
                        conversationUserBean.setLastMessageTimestamp(DateFormatManger.getTimeAgo(timestamp,context));

                        String mimeType = lastMessageObject.optString("mimeType");

                        // map the mime type to the message view type
                        if (mimeType != null) {
                            // Exact names are tested before the prefixes, so "location" gives 5
                            // and "missedvideocall" gives 8, while a value such as "image/png"
                            // gives 2. A missing mimeType comes back from optString as an empty
                            // string, which matches none of the exact or prefix tests.
                            if (mimeType.equals("location")) {
                                conversationUserBean.setLastMessageType(5);
                            }
                            else if (mimeType.equals("deleteOverall")) {
                                conversationUserBean.setLastMessageType(6);
                            }
                            else if (mimeType.equals("missedaudiocall")) {
                                conversationUserBean.setLastMessageType(7);
                            }
                            else if (mimeType.equals("missedvideocall")) {
                              conversationUserBean.setLastMessageType(8);
                            }
                            else if (mimeType.equals("audiocallrequest")){//audio_call_request
                                conversationUserBean.setLastMessageType(9);
                            }
                            else  if (mimeType.equals("videocallrequest")){//video_call_request
                                conversationUserBean.setLastMessageType(10);
                            }
                            else if (mimeType.startsWith("image")) {
                                conversationUserBean.setLastMessageType(2);
                            } else if (mimeType.startsWith("video")) {
                                conversationUserBean.setLastMessageType(3);
                            } else if(!ValidationUtils.isFieldEmpty(mimeType) && !mimeType.contains("html")) {
                                conversationUserBean.setLastMessageType(4);
                                Log.d("LastMessageType",mimeType);
                            }
                        }

                        // Size and URL are copied only when the last message carries an attachment
                        // object; otherwise both keep the bean's defaults.
                        JSONObject attachmentObject = lastMessageObject.optJSONObject("attachment");
                        if (attachmentObject != null) {
                            conversationUserBean.setBytes(attachmentObject.optLong("bytes"));
                            conversationUserBean.setSecureUrl(attachmentObject.optString("secure_url"));
                        }
                    }

                    // Reached only for entries that passed the chattingWith check, so the list can
                    // be shorter than the data array.
                    conversationUserBeanArrayList.add(conversationUserBean);
                }
            }
            // The list is attached even when empty, so callers get a bean rather than null
            // whenever the JSON itself parsed.
            conversationUserResponseBean.setData(conversationUserBeanArrayList);
            return conversationUserResponseBean;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * This is a lighter version of parseUserList. It copies only the conversation id, the unread
     * count and the receiver fields, reads no status, block or last-message data, and makes the
     * same unread-map update.
     */
    public static ConversationUserResponseBean parseUserListHome(Context context,String response,String mLoggedInUserId) {
        try {
            // A null response skips all parsing and falls through to return null.
            if(response!=null) {
                ConversationUserResponseBean conversationUserResponseBean = new ConversationUserResponseBean();
                JSONObject mainObject = new JSONObject(response);
                ArrayList<ConversationUserBean> conversationUserBeanArrayList = new ArrayList<>();
                JSONArray dataArray = mainObject.optJSONArray("data");
                Log.d("COUNTT","mLoggedInUserId "+mLoggedInUserId);
                Log.d("COUNTT","parseUserListHome "+response);
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0, size = dataArray.length(); i < size; i++) {
                        JSONObject jsonObject = dataArray.optJSONObject(i);
                        ConversationUserBean conversationUserBean = new ConversationUserBean();
                        conversationUserBean.setConversationId(jsonObject.optString("_id"));
                        int unread=jsonObject.optInt("unread");
                        conversationUserBean.setUnread(unread);
                        // As in parseUserList, an entry without chattingWith is dropped before its
                        // unread count reaches the shared map.
                        JSONObject chattingWithObject = jsonObject.optJSONObject("chattingWith");
                        if (chattingWithObject == null) continue;
                        String recevierID=chattingWithObject.optString("_id");
                        conversationUserBean.setReceiverId(recevierID);
                        Log.d("ReceiverID 2",recevierID);
                        conversationUserBean.setReceiverImage(chattingWithObject.optString("image"));
                        conversationUserBean.setReceiverName(chattingWithObject.optString("name"));
                        if(recevierID!=null)
                            ConversationSingleton.mConversationUnReadMessageCount.put(recevierID,unread);
                        conversationUserBeanArrayList.add(conversationUserBean);
                    }
                }
                conversationUserResponseBean.setData(conversationUserBeanArrayList);
                return conversationUserResponseBean;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only the first data element that is a JSON object is converted, because the method returns
     * from inside the loop; any later elements are ignored.
     */
    public static ConversationDetailBean parseMessageSendResponse(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);
            JSONArray dataArray = mainObject.optJSONArray("data");
            if (dataArray != null) {


                for (int i = 0, size = dataArray.length(); i < size; i++) {
                    // getJSONObject throws when the element is not an object, and the broad catch
                    // below then makes the whole call return null.
                    JSONObject jsonObject = dataArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ConversationDetailBean conversationDetailBean = new ConversationDetailBean();
                        // The date header comes from the top-level "curtime" value of the reply,
                        // not from the message timestamp as in the history parsers.
                        conversationDetailBean.setDateHeader(mainObject.optString("curtime"));
                        long timestamp = jsonObject.optLong("timestamp");
                        conversationDetailBean.setBody(jsonObject.optString("body"));
                        conversationDetailBean.setConversationId(jsonObject.optString("conversationId"));
                        conversationDetailBean.setMessageId(jsonObject.optString("_id"));
                        conversationDetailBean.setSenderId(jsonObject.optString("sender"));
                        conversationDetailBean.setTimestamp(timestamp);
                        conversationDetailBean.setDate(DateFormatManger.getTimeOnly(timestamp));
                        conversationDetailBean.setEdited(jsonObject.optBoolean("isEdited"));
                        conversationDetailBean.setTrash(jsonObject.optBoolean("trash"));
                        String mimeType = jsonObject.optString("mimeType");
                        conversationDetailBean.setDuration(jsonObject.optLong("duration"));
                        conversationDetailBean.setMimeType(mimeType);

                        // This uses the same mime-type to view-type mapping as the conversation
                        // list: 5 to 10 for the named types, 2 for "image" prefixes, 3 for "video"
                        // prefixes, and 4 for other non-empty values without "html".
                        if (mimeType != null) {
                            if (mimeType.equals("location")) {
                                conversationDetailBean.setType(5);
                            } else if (mimeType.equals("deleteOverall")) {
                                conversationDetailBean.setType(6);
                            } else if (mimeType.equals("missedaudiocall")) {
                                conversationDetailBean.setType(7);
                            } else if (mimeType.equals("missedvideocall")) {
                                conversationDetailBean.setType(8);
                            } else if (mimeType.equals("audiocallrequest")) {//audio_call_request
                                conversationDetailBean.setType(9);
                            } else if (mimeType.equals("videocallrequest")) {//video_call_request
                                conversationDetailBean.setType(10);
                            } else if (mimeType.startsWith("image")) {
                                conversationDetailBean.setType(2);
                            } else if (mimeType.startsWith("video")) {
                                conversationDetailBean.setType(3);
                            } else if (!ValidationUtils.isFieldEmpty(mimeType) && !mimeType.contains("html")) {
                                conversationDetailBean.setType(4);
                            }
                        }

                        conversationDetailBean.setVideoThumb(jsonObject.optString("thumbnail"));
                        JSONObject attachmentObject = jsonObject.optJSONObject("attachment");
                        if (attachmentObject != null) {
                            conversationDetailBean.setBytes(attachmentObject.optLong("bytes"));
                            conversationDetailBean.setSecureUrl(attachmentObject.optString("secure_url"));
                        }
                        // has() only checks that the key exists, so an oldMessage value that is
                        // not an object makes getJSONObject throw and the method return null.
                        if (jsonObject.has("oldMessage")) {
                            JSONObject oldMessageObject = jsonObject.getJSONObject("oldMessage");
                            conversationDetailBean.setSwipeMessageData(oldMessageObject.toString());
                            conversationDetailBean.setSwipeMessage(oldMessageObject.optString("body"));
                            conversationDetailBean.setSwipeMessageId(oldMessageObject.optString("_id"));
                            conversationDetailBean.setSwipeSenderId(oldMessageObject.optString("sender"));
                            conversationDetailBean.setSwipeMimeType(oldMessageObject.optString("mimeType"));

                            // optString returns "" for a missing key, so the duration is parsed
                            // only when present; a non-numeric value is skipped and leaves the
                            // swipe duration unset.
                            if (!oldMessageObject.optString("duration").equals("")&& oldMessageObject.optString("duration") != null) {
                                try {
                                    conversationDetailBean.setSwipeDuration(Long.parseLong(oldMessageObject.optString("duration")));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            JSONObject swipeAttachmentObject = oldMessageObject.optJSONObject("attachment");
                            // The quoted message's URL is set only when its attachment object
                            // actually has a secure_url key.
                            if (swipeAttachmentObject != null && swipeAttachmentObject.has("secure_url")) {
                                conversationDetailBean.setSwipeSecureUrl(swipeAttachmentObject.optString("secure_url"));
                            }
                        }

                        // When the mapping left the type at 0, the message is treated as text that
                        // has not been translated, and its body is copied as the English text.
                        if (conversationDetailBean.getType() == 0) {
                            conversationDetailBean.setIsTranslated(0);
                            conversationDetailBean.setCurrentLanguage(0);
                            conversationDetailBean.setMessageInEnglish(conversationDetailBean.getBody());
                        }

                        // Coordinates and place detail are read from the message object itself,
                        // and only for the location type 5.
                        if (conversationDetailBean.getType() == 5) {
                            conversationDetailBean.setLatitude(jsonObject.optString("lat"));
                            conversationDetailBean.setLongitude(jsonObject.optString("long"));
                            conversationDetailBean.setLocationDetail(jsonObject.optString("location_detail"));
                        }

                        return conversationDetailBean;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached when data is missing, holds no object, or parsing threw.
        return null;
    }
    /**
     * method to parse conversation list
     */
    public static ArrayList<ConversationDetailBean> parseConversationResponseBeanInAscending(String response, String userId, String previousDateHeader, String loggedInUserId, Context context,ArrayList<String> TotalHeaders) {
        // The list is created outside the try, so messages parsed before an exception still go on
        // to be sorted and given headers.
        ArrayList<ConversationDetailBean> conversationDetailBeanArrayList = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(response);
            JSONObject dataObject = mainObject.optJSONObject("data");
            if (dataObject != null) {
                // When "messages" is absent, the length call below throws, the catch ends parsing,
                // and the method returns an empty list.
                JSONArray messageArray = dataObject.optJSONArray("messages");
                // Groups are visited in order and each group's messages from last to first.
                // Collections.sort is stable, so this visiting order only matters for messages the
                // bean's comparison ranks as equal.
                for (int j = 0, size1 = messageArray.length() - 1; j <= size1; j++) {
                    JSONObject messageObject = messageArray.optJSONObject(j);
                    if (messageObject != null) {
                        JSONArray arr = messageObject.optJSONArray("messages");
                        if (arr != null && arr.length() > 0) {
                            for (int k = arr.length() - 1; k >= 0; k--) {
                                JSONObject chatObject = arr.optJSONObject(k);
                                if (chatObject != null) {
                                    long timestamp = chatObject.optLong("timestamp");
                                    ConversationDetailBean conversationDetailBean = new ConversationDetailBean();

                                    // A message that replies to another one carries it as
                                    // oldMessage, and its text, id, sender, mime type, duration
                                    // and attachment URL are copied into the swipe fields.
                                    if (chatObject.has("oldMessage")) {
                                        JSONObject oldMessageObject = chatObject.getJSONObject("oldMessage");
                                        conversationDetailBean.setSwipeMessageData(oldMessageObject.toString());
                                        conversationDetailBean.setSwipeMessage(oldMessageObject.optString("body"));
                                        conversationDetailBean.setSwipeMessageId(oldMessageObject.optString("_id"));
                                        conversationDetailBean.setSwipeSenderId(oldMessageObject.optString("sender"));
                                        conversationDetailBean.setSwipeMimeType(oldMessageObject.optString("mimeType"));

                                        if (!oldMessageObject.optString("duration").equals("")&& oldMessageObject.optString("duration") != null) {
                                            try {
                                                conversationDetailBean.setSwipeDuration(Long.parseLong(oldMessageObject.optString("duration")));
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        JSONObject attachmentObject = oldMessageObject.optJSONObject("attachment");
                                        if (attachmentObject != null && attachmentObject.has("secure_url")) {
                                            conversationDetailBean.setSwipeSecureUrl(attachmentObject.optString("secure_url"));
                                        }
                                    }

                                    conversationDetailBean.setBody(chatObject.optString("body"));
                                    conversationDetailBean.setConversationId(chatObject.optString("conversationId"));
                                    conversationDetailBean.setMessageId(chatObject.optString("_id"));//_id of array message item
                                    String senderId = chatObject.optString("sender");
                                    conversationDetailBean.setSenderId(senderId);
                                    conversationDetailBean.setTimestamp(timestamp);

                                    conversationDetailBean.setDate(DateFormatManger.getTimeOnly(timestamp));
                                    conversationDetailBean.setEdited(chatObject.optBoolean("isEdited"));
                                    conversationDetailBean.setTrash(chatObject.optBoolean("trash"));

                                   // This day key is what manageDateHeader later checks against
                                   // TotalHeaders, so it has to come from the same getChatHeader
                                   // call on the same timestamp.
                                   conversationDetailBean.setDateHeader(DateFormatManger.getChatHeader(timestamp));

                                    // Messages loaded from the server are marked with sync status
                                    // 1.
                                    conversationDetailBean.setSyncStatus(1);
                                    String status = chatObject.optString("status");

                                    // A message from another user gets read status 4 and nothing
                                    // else here; only the logged-in user's own messages get the
                                    // file-downloaded flag 2 and a delivery state.
                                    if (senderId != null && !senderId.equals(loggedInUserId)) {
                                        conversationDetailBean.setReadStatus(4);
                                    } else {
                                        conversationDetailBean.setIsFileDownloaded(2);

                                        if (status != null) {
                                            // Own messages map "read" to 3 and "delivered" to 2.
                                            // Any other text, including the empty string optString
                                            // returns for a missing status, falls to 1.
                                            switch (status) {
                                                case "read":

                                                    conversationDetailBean.setReadStatus(3);
                                                    break;
                                                case "delivered":
                                                    conversationDetailBean.setReadStatus(2);
                                                    break;
                                                default:
                                                    conversationDetailBean.setReadStatus(1);
                                                    break;
                                            }
                                        } else {
                                            JSONArray readedArray = messageObject.optJSONArray("read");

                                            if (readedArray != null && readedArray.length() > 1) {
                                                conversationDetailBean.setReadStatus(3);
                                            } else {
                                                conversationDetailBean.setReadStatus(1);
                                            }
                                        }
                                    }

                                    String mimeType = chatObject.optString("mimeType");
                                    conversationDetailBean.setDuration(chatObject.optLong("duration"));

                                    // This is the same mapping as in the other parsers, so a
                                    // change to one type code has to be made in all four places to
                                    // keep list rows and chat bubbles consistent.
                                    if (mimeType != null) {
                                        if (mimeType.equals("location")) {
                                            conversationDetailBean.setType(5);
                                        }
                                        else if (mimeType.equals("deleteOverall")) {
                                            conversationDetailBean.setType(6);
                                        }
                                        else if (mimeType.equals("missedaudiocall")) {
                                            conversationDetailBean.setType(7);
                                        }
                                        else if (mimeType.equals("missedvideocall")) {
                                            conversationDetailBean.setType(8);
                                        }
                                        else if (mimeType.equals("audiocallrequest")){//audio_call_request
                                            conversationDetailBean.setType(9);
                                        }
                                        else  if (mimeType.equals("videocallrequest")){//video_call_request
                                            conversationDetailBean.setType(10);
                                        }
                                        else if (mimeType.startsWith("image")) {
                                            conversationDetailBean.setType(2);
                                        } else if (mimeType.startsWith("video")) {
                                            conversationDetailBean.setType(3);
                                        } else if(!ValidationUtils.isFieldEmpty(mimeType) && !mimeType.contains("html")) {
                                            conversationDetailBean.setType(4);
                                        }
                                    }

                                    conversationDetailBean.setVideoThumb(chatObject.optString("thumbnail"));
                                    // The raw mime type is kept next to the derived type, so a
                                    // type-4 message still records which format it was.
                                    conversationDetailBean.setMimeType(mimeType);
                                    JSONObject attachmentObject = chatObject.optJSONObject("attachment");
                                    if (attachmentObject != null) {
                                        conversationDetailBean.setBytes(attachmentObject.optLong("bytes"));
                                        conversationDetailBean.setSecureUrl(attachmentObject.optString("secure_url"));
                                    }

                                    // When the mapping left the type at 0, the translation fields
                                    // are reset and the body serves as the English text, as in
                                    // parseMessageSendResponse.
                                    if (conversationDetailBean.getType() == 0) {
                                        conversationDetailBean.setIsTranslated(0);
                                        conversationDetailBean.setCurrentLanguage(0);
                                        conversationDetailBean.setMessageInEnglish(conversationDetailBean.getBody());
                                    }

                                    if (conversationDetailBean.getType() == 5) {
                                        conversationDetailBean.setLatitude(chatObject.optString("lat"));
                                        conversationDetailBean.setLongitude(chatObject.optString("long"));
                                        conversationDetailBean.setLocationDetail(chatObject.optString("location_detail"));
                                    }

                                    // Messages are collected without headers; headers are added
                                    // only after sorting.
                                    conversationDetailBeanArrayList.add(conversationDetailBean);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Only a non-empty list goes through sorting and header insertion; an empty result is
        // returned as the same empty list, never null.
        if (conversationDetailBeanArrayList.size() > 0) {
            // The sort uses ConversationDetailBean's own Comparable ordering, and manageDateHeader
            // relies on it to put messages of the same day next to each other.
            Collections.sort(conversationDetailBeanArrayList);
            Log.d("DATEHEADER","InAscending");
            return manageDateHeader(conversationDetailBeanArrayList, previousDateHeader,context,TotalHeaders);
        } else {
            return conversationDetailBeanArrayList;
        }
    }

    /**
     * Walks the sorted messages and puts a type 1 header bean before the first message of each new
     * day. For example, with an empty previousDateHeader and messages on days A, A, B, the result
     * is header A, message, message, header B, message, which is five items. If TotalHeaders
     * already held A, header A would be left out and the result would have four items.
     */
    private static ArrayList<ConversationDetailBean> manageDateHeader(ArrayList<ConversationDetailBean> conversationDetailBeanArrayList,
                                                                      String previousDateHeader, Context context,ArrayList<String> TotalHeaders) {
        ArrayList<ConversationDetailBean> list = new ArrayList<>();

        for (ConversationDetailBean conversationDetailBean : conversationDetailBeanArrayList) {
            long timestamp = conversationDetailBean.getTimestamp();
            String dateHeader = DateFormatManger.getChatHeader(timestamp);
            // An empty previousDateHeader forces a header before the first message. A non-empty
            // one equal to that message's day means a day continuing from the earlier page gets no
            // second header.
            if (ValidationUtils.isFieldEmpty(previousDateHeader) || !dateHeader.equals(previousDateHeader)) {
                ConversationDetailBean data = new ConversationDetailBean();
                data.setDateHeader(dateHeader);
                data.setConversationId(conversationDetailBean.getConversationId());
                // The header's visible text comes from the timestamp, while its date header holds
                // the day key used for comparisons.
                data.setBody(DateFormatManger.manageChatHeader(timestamp,context));
                data.setType(1);
                Log.d("DATEHEADER",dateHeader);
                // previousDateHeader moves on even when the TotalHeaders check below suppresses
                // the header, so later messages of that day never add one.
                previousDateHeader = dateHeader;
                // TotalHeaders is shared with the caller and grows on every day change, so it can
                // hold the same key more than once. If it is null, the exception is swallowed, no
                // header is added, and the messages are still kept.
                try{
                    if(!TotalHeaders.contains(conversationDetailBean.getDateHeader())) {
                        list.add(data);

                    }
                    TotalHeaders.add(conversationDetailBean.getDateHeader());
                    Log.d("DATEHEADER list",TotalHeaders.size()+"");

                }catch (Exception e){

                }
            }
            Log.d("DATE",dateHeader);
            // Every message is kept whether or not a header was placed before it.
            list.add(conversationDetailBean);
        }

        return list;
    }

    /**
     * Splits older messages into two lists: index 0 holds the messages before the first day
     * change, which continue previousDateHeader's day and get no header, and index 1 holds all
     * headers plus every message from that change on. For example, with previousDateHeader D2 and
     * messages on D2, D2, D3, D3, list 0 is [m1, m2] and list 1 is [header D3, m3, m4].
     */
    private static ArrayList<ArrayList<ConversationDetailBean>> manageDateHeaderForPreviousMessages(
            ArrayList<ConversationDetailBean> conversationDetailBeanArrayList, String previousDateHeader, Context context) {
        // Once the first day change clears this flag it is never set again, so every later message
        // goes to headerList.
        boolean isDateHeader = true;
        ArrayList<ConversationDetailBean> list = new ArrayList<>();
        ArrayList<ConversationDetailBean> headerList = new ArrayList<>();
        ArrayList<ArrayList<ConversationDetailBean>> finalList = new ArrayList<>();

        for (ConversationDetailBean conversationDetailBean : conversationDetailBeanArrayList) {
            long timestamp = conversationDetailBean.getTimestamp();
            String dateHeader = DateFormatManger.getChatHeader(timestamp);
            // With an empty previousDateHeader, the very first message opens a header, so list 0
            // comes back empty.
            if (ValidationUtils.isFieldEmpty(previousDateHeader) || !dateHeader.equals(previousDateHeader)) {
                ConversationDetailBean data = new ConversationDetailBean();
                data.setDateHeader(dateHeader);
                data.setConversationId(conversationDetailBean.getConversationId());
                // Unlike manageDateHeader, the header text here is built from the day-key string
                // rather than from the timestamp.
                data.setBody(DateFormatManger.manageChatHeader(dateHeader,context));
                data.setType(1);
                headerList.add(data);
                previousDateHeader = dateHeader;
                isDateHeader = false;
            }

            if (isDateHeader) {
                Log.d("manageDateHeader", "manageDateHeaderForPreviousMessages if");
                list.add(conversationDetailBean);
            } else {
                headerList.add(conversationDetailBean);
                Log.d("manageDateHeader", "manageDateHeaderForPreviousMessages  eise");
            }
        }
        finalList.add(list);
        finalList.add(headerList);
        return finalList;
    }

    /**
     * Parses a page of older messages with the same field rules as
     * parseConversationResponseBeanInAscending, with two differences: messages from others get
     * read status 5 instead of 4, and no oldMessage reply data is read.
     */
    public static ArrayList<ArrayList<ConversationDetailBean>> parsePreviousConversationResponseBeanInAscending(String response, String userId, String previousDateHeader, String loggedInUserId, Context context) {
        System.out.println("previous response " + response);
        ArrayList<ConversationDetailBean> conversationDetailBeanArrayList = new ArrayList<>();
        try {
            JSONObject mainObject = new JSONObject(response);
            JSONObject dataObject = mainObject.optJSONObject("data");
            if (dataObject != null) {
                // When "messages" is absent, the length call below throws and the catch leaves the
                // list empty, so the method returns null.
                JSONArray messageArray = dataObject.optJSONArray("messages");

                // Both the groups and their messages are visited from last to first. The sort
                // below decides the final order apart from ties between messages the bean's
                // comparison ranks as equal.
                for (int j = messageArray.length() - 1, size = 0; j >= size; j--) {
                    JSONObject messageObject = messageArray.optJSONObject(j);
                    if (messageObject != null) {
                        JSONArray arr = messageObject.optJSONArray("messages");
                        if (arr != null && arr.length() > 0) {
                            for (int k = arr.length() - 1, s = 0; k >= s; k--) {
                                JSONObject chatObject = arr.optJSONObject(k);
                                if (chatObject != null) {
                                    long timestamp = chatObject.optLong("timestamp");
                                    System.out.println("conver " + chatObject.optString("conversationId"));
                                    ConversationDetailBean conversationDetailBean = new ConversationDetailBean();

                                    conversationDetailBean.setBody(chatObject.optString("body"));
                                    conversationDetailBean.setConversationId(chatObject.optString("conversationId"));
                                    conversationDetailBean.setMessageId(chatObject.optString("_id"));//_id of array message item
                                    String senderId = chatObject.optString("sender");
                                    conversationDetailBean.setSenderId(senderId);
                                    conversationDetailBean.setTimestamp(timestamp);

                                    conversationDetailBean.setDate(DateFormatManger.getTimeOnly(timestamp));
                                    conversationDetailBean.setEdited(chatObject.optBoolean("isEdited"));
                                    conversationDetailBean.setTrash(chatObject.optBoolean("trash"));

                                    conversationDetailBean.setDateHeader(DateFormatManger.getChatHeader(timestamp));

                                    conversationDetailBean.setSyncStatus(1);
                                    String status = chatObject.optString("status");

                                    // Status 5 marks another user's message loaded as an older
                                    // page, where the other history parser uses 4.
                                    if (senderId != null && !senderId.equals(loggedInUserId)) {
                                        conversationDetailBean.setReadStatus(5);
                                    } else {
                                        conversationDetailBean.setIsFileDownloaded(2);

                                        // Own messages map "read" to 3 and "delivered" to 2, and
                                        // anything else, including a missing status that optString
                                        // turns into an empty string, becomes 1.
                                        if (status != null) {
                                            switch (status) {
                                                case "read":

                                                    conversationDetailBean.setReadStatus(3);
                                                    break;
                                                case "delivered":
                                                    conversationDetailBean.setReadStatus(2);
                                                    break;
                                                default:
                                                    conversationDetailBean.setReadStatus(1);
                                                    break;
                                            }
                                        } else {
                                            JSONArray readedArray = messageObject.optJSONArray("read");

                                            if (readedArray != null && readedArray.length() > 1) {
                                                conversationDetailBean.setReadStatus(3);
                                            } else {
                                                conversationDetailBean.setReadStatus(1);
                                            }
                                        }
                                    }

                                    String mimeType = chatObject.optString("mimeType");
                                    conversationDetailBean.setDuration(chatObject.optLong("duration"));

                                    // This is the same mime-type to view-type mapping as in the
                                    // other three parsers.
                                    if (mimeType != null) {
                                        if (mimeType.equals("location")) {
                                            conversationDetailBean.setType(5);
                                        }
                                        else if (mimeType.equals("deleteOverall")) {
                                            conversationDetailBean.setType(6);
                                        }
                                        else if (mimeType.equals("missedaudiocall")) {
                                            conversationDetailBean.setType(7);
                                        }
                                        else if (mimeType.equals("missedvideocall")) {
                                            conversationDetailBean.setType(8);
                                        }
                                        else if (mimeType.equals("audiocallrequest")){//audio_call_request
                                            conversationDetailBean.setType(9);
                                        }
                                        else  if (mimeType.equals("videocallrequest")){//video_call_request
                                            conversationDetailBean.setType(10);
                                        }
                                        else if (mimeType.startsWith("image")) {
                                            conversationDetailBean.setType(2);
                                        } else if (mimeType.startsWith("video")) {
                                            conversationDetailBean.setType(3);
                                        } else if(!ValidationUtils.isFieldEmpty(mimeType) && !mimeType.contains("html")) {
                                            conversationDetailBean.setType(4);
                                        }
                                    }

                                    conversationDetailBean.setVideoThumb(chatObject.optString("thumbnail"));
                                    conversationDetailBean.setMimeType(mimeType);
                                    JSONObject attachmentObject = chatObject.optJSONObject("attachment");
                                    if (attachmentObject != null) {
                                        conversationDetailBean.setBytes(attachmentObject.optLong("bytes"));
                                        conversationDetailBean.setSecureUrl(attachmentObject.optString("secure_url"));
                                    }

                                    if (conversationDetailBean.getType() == 0) {
                                        conversationDetailBean.setIsTranslated(0);
                                        conversationDetailBean.setCurrentLanguage(0);
                                        conversationDetailBean.setMessageInEnglish(conversationDetailBean.getBody());
                                    }

                                    if (conversationDetailBean.getType() == 5) {
                                        conversationDetailBean.setLatitude(chatObject.optString("lat"));
                                        conversationDetailBean.setLongitude(chatObject.optString("long"));
                                        conversationDetailBean.setLocationDetail(chatObject.optString("location_detail"));
                                    }
                                    conversationDetailBeanArrayList.add(conversationDetailBean);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // An empty result returns null here, while the other history parser returns an empty list,
        // so callers of this method must check for null.
        if (conversationDetailBeanArrayList.size() > 0) {
            Collections.sort(conversationDetailBeanArrayList);
            Log.d("DATEHEADER","ePrevious Ascending");
            // The two-list result keeps the messages that continue the earlier day apart from
            // those that start new days with headers.
            return manageDateHeaderForPreviousMessages(conversationDetailBeanArrayList, previousDateHeader,context);
        } else {
            return null;
        }
    }
    /**
     * Reads the top-level "lastReadMessage" as a long. A missing or non-numeric value, or
     * unparseable JSON, returns 0.
     */
    public static long getLastMessageReadeId(String response) {
        long readedId = 0;
        try {
            JSONObject object = new JSONObject(response);
            readedId = object.optLong("lastReadMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readedId;
    }

    /**
     * method to parse missed call notifications
     */
    public static void parseMissedCall(String response) {
        try {
            // The map is cleared before parsing, so it is left empty if the JSON is bad, and
            // afterwards holds only the senders listed in this response.
            ConversationSingleton.missedCallNotificationCount.clear();
            JSONObject jsonObject = new JSONObject(response);
            // has() alone lets a non-array data value through, and optJSONArray then returns null,
            // which leaves the cleared map empty.
            if (jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null) {
                    int arrayCount = jsonArray.length();
                    for (int i = 0; i < arrayCount; i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // Entries are keyed by sender_id, so a sender listed twice keeps the count
                        // from its later entry. A data element that is not an object throws here,
                        // and the catch keeps the counts added before it.
                        ConversationSingleton.missedCallNotificationCount.put(object.optString("sender_id") ,
                                NumberConversion.convertInInteger(object.optString("total_count")));
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
