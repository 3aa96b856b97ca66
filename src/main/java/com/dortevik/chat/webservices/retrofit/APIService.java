/*
 * Retrofit declarations for the chat, call and user endpoints, each returning the raw response
 * body as a String. The paths are relative, so each one reaches whichever base URL its Retrofit
 * instance was built with. Three encodings are used: multipart parts, form fields from a FieldMap
 * or single Fields, and a caller-built RequestBody sent as is.
 */
package com.dortevik.chat.webservices.retrofit;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/** The chat and call REST calls; the ones APIManager sends to the live base use that API's paths. */
public interface APIService {

    // ---- chat server (RetrofitClient's default base) ----
    /** The message's fields, with its file and the file's thumbnail where it has them. */
    @Multipart
    @POST("chat/sendMessage")
    Call<String> sendChatMessage(@PartMap Map<String, RequestBody> map, @Part MultipartBody.Part... files);

    /**
     * FieldMap entries are form-encoded; maps usually come from CreateHashMap.createHashMap, which
     * replaces null values with "".
     */
    @FormUrlEncoded
    @POST("chat/conversationHistory")
    Call<String> makeRequestForConversationHistory(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("chat/connectedUserList")
    Call<String> getConnectedUserList(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("call/roomDetail")
    Call<String> makeRequestForCallRoomDetail(@FieldMap Map<String, String> map);

    /**
     * This is the same path as the form version, but the caller supplies the whole body and its
     * media type.
     */
    @POST("call/roomDetail")
    Call<String> makeRequestForCallRoomDetail(@Body RequestBody body);

    /**
     * Each Body call below sends its RequestBody unchanged, with the content type that body
     * carries.
     */
    @POST("call/reject")
    Call<String> makeRequestForRejectCall(@Body RequestBody body);

    @POST("chat/messageStatus")
    Call<String> messageStatus(@Body RequestBody body);

    @POST("call/busy")
    Call<String> makeRequestForBusyCall(@Body RequestBody body);

    @POST("call/updateStatus")
    Call<String> makeRequestForUpdateCallStatus(@Body RequestBody body);

    @POST("chat/deleteClear")
    Call<String> makeRequestForDeleteClear(@Body RequestBody body);

    @POST("chat/clearConversation")
    Call<String> makeRequestForClearConversation(@Body RequestBody body);

    @POST("chat/mute")
    Call<String> makeRequestForMuteNotification(@Body RequestBody body);

    @FormUrlEncoded
    @POST("call/callRequest")
    Call<String> makeRequestForCallRequest(@FieldMap Map<String, String> map);

    @POST("chat/deleteChat")
    Call<String> makeRequestForDeleteChat(@Body RequestBody body);

    // ---- main API (BASEURL + "api/") ----
    @FormUrlEncoded
    @POST("users/callMinutesReduce")
    Call<String> makeRequestForCallReduceMinute(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("chat/saveLastReadMessageOfAdmin")
    Call<String> saveLastReadMessageOfAdmin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("users/unblockuser")
    Call<String> makeRequestUnBlockUser(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("users/blockuser")
    Call<String> makeRequestBlockUser(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("calls/missedCallNotification")
    Call<String> makeRequestManageMissCallNotification(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("calls/callRating")
    Call<String> makeRequestForCallQualityRate(@FieldMap Map<String, String> map);

    /**
     * Sends a single form field, user_id.
     */
    @FormUrlEncoded
    @POST("calls/missedCallCount")
    Call<String> makeRequestForMissedCall(@Field("user_id") String userId);

    /**
     * Sends two form fields, missed_call and chat_or_call.
     */
    @FormUrlEncoded
    @POST("calls/updateMissedCallCount")
    Call<String> makeRequestForUpdateMissedCallCount(@Field("missed_call") String missedCall, @Field("chat_or_call") String chatOrCall);
}
