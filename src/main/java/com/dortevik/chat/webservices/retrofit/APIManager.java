/*
 * Sends the app's chat and call requests to the server through Retrofit and reports each outcome
 * back to the caller. Instance methods build an APIService with RetrofitClient, some of them
 * against the live base URL from ApiUrls, and enqueue an asynchronous call. The result goes to the
 * APIResponseInterface given at construction, tagged with the caller's request code and an extra
 * int. The two message-sending methods do more: on success they parse the reply, emit a socket
 * event, refresh the on-screen ConversationDetailBean through EventBus and write the server's copy
 * through DatabaseHelper. On failure they store an upload status instead. The static methods take
 * their context as a parameter and report nothing, except getConversationUserList, which blocks
 * and returns the body.
 */
package com.dortevik.chat.webservices.retrofit;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dortevik.chat.bean.RefreshHomeUnReadMessageCount;
import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.chat.network.ConversationResponseParser;
import com.dortevik.chat.socket.SocketEmitter;
import com.dortevik.utils.ApiUrls;
import com.dortevik.utils.CustomProgress;
import com.dortevik.utils.SessionMgmt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An instance holds one context and one listener, so every request it starts reports to that same
 * listener; callers tell the results apart by the request code they pass in, which is echoed back
 * unchanged.
 */
public class APIManager {


    /**
     * Used to build the Retrofit services, open DatabaseHelper instances, show progress dialogs
     * and emit socket events from inside the callbacks, so it must stay valid until those
     * callbacks have run.
     */
    private Context mContext;
    /**
     * Only makeRequestToSendMessage and makeRequestManageMissCallNotification check this for null;
     * the other callbacks call it directly, so those methods need a non-null listener.
     */
    private APIResponseInterface mApiResponseListener;

    /**
     * Supplies the user name and image that makeRequestToSendMessage puts into the socket event
     * after a successful send.
     */
    private SessionMgmt sessionMgmt = null;

    /**
     * The SessionMgmt is created from the same context, so the session data and the requests come
     * from one source.
     */
    public APIManager(Context context, APIResponseInterface listener) {
        mContext = context;
        sessionMgmt = new SessionMgmt(context);
        mApiResponseListener = listener;
    }

    //region : Chat HTTP Calls

    public void makeRequestToSendMessage(HashMap<String,RequestBody> map, MultipartBody.Part file, MultipartBody.Part thumb, int mRequestCode, int mMessageSendListPosition, final ConversationDetailBean conversationDetailsBean) {
        // The bean's local database id goes to createService as well as the context. The same id
        // later selects the row that every database update in these callbacks writes to.
        APIService apiService = RetrofitClient.createService(APIService.class, mContext,conversationDetailsBean.getLocalDBId());

        Call<String> call;

        // Picks the service overload from the parts that are present. File and thumb use the
        // three-part form, a file alone uses the two-part form, and no file sends only the text
        // fields. A thumb given without a file is ignored.
        if(file != null){
            if(thumb != null){
                call = apiService.sendChatMessage(map,file,thumb);
            }else {
                call = apiService.sendChatMessage(map,file);
            }
        }else {
            call = apiService.sendChatMessage(map);
        }

        if (call != null) {

            // enqueue returns at once; everything below runs later in Retrofit's callback, after
            // this method has returned.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    System.out.println("message send successfully... ");
                    if (response.isSuccessful()) {

                        if (mApiResponseListener != null) {
                            // The listener is told before the body is parsed, so it receives the
                            // raw reply even if parsing later yields no bean and the socket, view
                            // and database steps are skipped.
                            mApiResponseListener.isSuccess(response.body().toString(), mRequestCode, mMessageSendListPosition);
                        }

                        String responseString = response.body();
                        // A null result means the reply could not be turned into a bean; only the
                        // listener call above has then happened for this message.
                        ConversationDetailBean detailsBean = ConversationResponseParser.parseMessageSendResponse(responseString);

                        if (detailsBean != null) {

                            // Ids come from two places: sender, receiver and conversation come
                            // from the local bean the caller passed in, and the message id comes
                            // from the server's parsed reply. The name comes from getUserName
                            // here, while the offline path uses getAliasName.
                            SocketEmitter.emitSendMessageSocket(mContext, responseString, conversationDetailsBean.getSenderId(), sessionMgmt.getUserName(), conversationDetailsBean.getReceiverId(), conversationDetailsBean.getConversationId(), sessionMgmt.getUserImage(), detailsBean.getMessageId(),detailsBean.getSwipeMessageData());

                            // Success always writes read 1, sync 1 and file status 2. The error
                            // and failure paths write 4 or 8 into the same file field, so that
                            // field records how the last send attempt ended.
                            conversationDetailsBean.setReadStatus(1);
                            conversationDetailsBean.setSyncStatus(1);
                            conversationDetailsBean.setIsFileDownloaded(2);

                            //update in View
                            String urlSecure = detailsBean.getSecureUrl();
                            // The message id and secure URL are assigned by the server, so the
                            // local bean only learns them from this reply.
                            String messageId = detailsBean.getMessageId();

                            // These values are copied onto the caller's bean, the object the UI
                            // holds, rather than replacing it, so subscribers keep the same
                            // instance.
                            conversationDetailsBean.setSecureUrl(urlSecure);
                            conversationDetailsBean.setMessageId(messageId);

                            // Unlike the offline path, this path also copies the mime type, date,
                            // date header and timestamp from the server reply.
                            conversationDetailsBean.setMimeType(detailsBean.getMimeType());
                            conversationDetailsBean.setDate(detailsBean.getDate());
                            conversationDetailsBean.setDateHeader(detailsBean.getDateHeader());
                            conversationDetailsBean.setTimestamp(detailsBean.getTimestamp());


                            // A sticky post keeps this bean cached in EventBus, so a subscriber
                            // that registers later still receives the latest state of the message.
                            EventBus.getDefault().postSticky(conversationDetailsBean);

                            // update Sync Status in Database
                            detailsBean.setReadStatus(1);
                            // The parsed bean is the one written to the database, so it needs the
                            // same status values that were set on the view bean above.
                            detailsBean.setSyncStatus(1);
                            detailsBean.setIsFileDownloaded(2);

                            DatabaseHelper dh = new DatabaseHelper(mContext);
                            // The row is chosen by the original bean's local id, because the
                            // parsed bean comes from the server and carries no local id.
                            dh.updateConversationDetail(detailsBean,conversationDetailsBean.getLocalDBId());

                        }
                    } else {
                        // The error body text comes back as "" when it cannot be read. Parsing ""
                        // then throws, the exception is printed, and errorStatusCode stays 0.
                        String responseString =  getErrorMessageResponse(response);
                        int errorStatusCode = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // optInt yields 0 when the key is absent, so any error reply without
                            // errorStatusCode takes the plain branch below.
                            errorStatusCode = jsonObject.optInt("errorStatusCode");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mApiResponseListener != null) {
                            // The listener receives the raw error body, not a fixed message, so it
                            // can show or parse the server's text.
                            mApiResponseListener.isError(responseString, mRequestCode, mMessageSendListPosition);
                        }

                        try {
                            DatabaseHelper dh = new DatabaseHelper(mContext);

                            // The status is 4 unless the call was canceled, in which case it is 8.
                            // For example, an ordinary HTTP error stores 4, and a send that was
                            // canceled stores 8.
                            int fileStatus = 4;
                            if(call.isCanceled()){
                                fileStatus = 8;
                            }
                            conversationDetailsBean.setIsFileDownloaded(fileStatus);
                            // With code 3, the whole bean goes to updateUploadFileStatus so the
                            // block, read and sync fields set above are stored too. Any other code
                            // stores only the file status for the local id.
                            if(errorStatusCode == 3){//if user blocks make status of "File_upload" -> "read" and "sync" -> "0"
                                conversationDetailsBean.setBlockUserStatus(1);
                                conversationDetailsBean.setReadStatus(1);
                                conversationDetailsBean.setSyncStatus(0);
                                dh.updateUploadFileStatus(fileStatus , conversationDetailsBean);
                            }else {
                                dh.updateUploadFileStatus(fileStatus,conversationDetailsBean.getLocalDBId());
                            }
                            // The view is updated after the database write, so subscribers see the
                            // same status that was stored.
                            EventBus.getDefault().postSticky(conversationDetailsBean);


                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Runs when no HTTP response arrived, for example on a network error, a
                    // timeout or a cancel.
                    System.out.println("message send failure " + call.isCanceled());

                    // The same 4-or-8 rule as the error branch applies. Here, though, the bean is
                    // posted before the database write, and no block handling happens because
                    // there is no error body.
                    int fileStatus = 4;
                    try {
                        if(call.isCanceled()){
                            fileStatus = 8;
                        }
                        conversationDetailsBean.setIsFileDownloaded(fileStatus);
                        EventBus.getDefault().postSticky(conversationDetailsBean);

                        DatabaseHelper dh = new DatabaseHelper(mContext);
                        dh.updateUploadFileStatus(fileStatus,conversationDetailsBean.getLocalDBId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mApiResponseListener != null) {
                        // A fixed message is sent instead of the throwable's text; the position is
                        // still echoed so the caller can find the failed row.
                        mApiResponseListener.isError("Please try again!", mRequestCode, mMessageSendListPosition);
                    }

                }
            });

        }

    }


    /**
     * Builds the form fields from two parallel arrays through CreateHashMap, so paramKeys[i] pairs
     * with paramValues[i]. mMessageSendListPosition is passed through to the listener.
     */
    public void makeRequestForConversationHistory(String[] paramKeys, String[] paramValues, int mRequestCode, int mMessageSendListPosition) {
        HashMap<String, String> map = CreateHashMap.createHashMap(paramKeys, paramValues);
        // Uses the two-argument createService, which takes no base URL and no local id, unlike the
        // live-URL and send-message variants.
        APIService apiService = RetrofitClient.createService(APIService.class, mContext);

        Call<String> call = null;
        call = apiService.makeRequestForConversationHistory(map);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully " + response);
                    System.out.println("MESSAGE_TRAIL " + response.body());
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        // The body goes to the listener as it is; this class does not parse the
                        // history.
                        mApiResponseListener.isSuccess(responseString, mRequestCode, mMessageSendListPosition);

                    } else {
                        String responseString =  getErrorMessageResponse(response);

                        // The error body text is passed on; it is "" when the body cannot be read.
                        mApiResponseListener.isError(responseString, mRequestCode, mMessageSendListPosition);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("message send failure " + call.isCanceled());
                    System.out.println("message response last messageId canceled called.... ");

                    // On failure the position is replaced by -1, while success and HTTP error echo
                    // mMessageSendListPosition, so -1 tells the caller that the request never
                    // reached the server.
                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * The third listener argument carries mCallType on success and HTTP error but -1 on failure,
     * so the caller can only use the call type when a response arrived.
     */
    public void makeRequestForCallRoomDetail(String[] paramKeys, String[] paramValues, int mCallType, int mRequestCode) {
        HashMap<String, String> map = CreateHashMap.createHashMap(paramKeys, paramValues);
        APIService apiService = RetrofitClient.createService(APIService.class, mContext);

        Call<String> call = null;
        call = apiService.makeRequestForCallRoomDetail(map);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, mCallType);

                    } else {
                        // The HTTP error case passes an empty string instead of reading the error
                        // body, unlike the send and history methods.
                        mApiResponseListener.isError("", mRequestCode, mCallType);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * Same contract as the map-based overload above, but the caller supplies the encoded
     * RequestBody, so content type and encoding are chosen by the caller.
     */
    public void makeRequestForCallRoomDetail(RequestBody body, int mCallType, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(APIService.class, mContext);
        Call<String> call = null;
        call = apiService.makeRequestForCallRoomDetail(body);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, mCallType);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, mCallType);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * The third listener argument encodes the outcome: 1 for success, 2 for an HTTP error and -1
     * for a network failure. A caller can branch on it without checking the body.
     */
    public void makeRequestForCallReduceMinute(HashMap<String, String> map, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(ApiUrls.get.INSTANCE.getLiveBaseUrl(), APIService.class, mContext);

        Call<String> call = apiService.makeRequestForCallReduceMinute(map);

        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, 1);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, 2);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("Call Rating Quality dialog...error1");
                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * Reports -1 as the third argument in all three outcomes, so only the request code and the
     * body identify the result.
     */
    public void makeRequestForRejectCall(RequestBody body, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(APIService.class, mContext);
        Call<String> call = null;
        call = apiService.makeRequestForRejectCall(body);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message reject call  successfully " + response.body());
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, -1);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, -1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("message reject call  failure ");

                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * Fire-and-forget: the response is only printed, the failure callback does nothing, and no
     * listener is involved, which is why this can be static.
     */
    public static void makeRequestForStatusMessage(Context context, RequestBody body, int requestCode) {

        APIService apiService = RetrofitClient.createService(APIService.class, context);
        Call<String> call = null;
        call = apiService.messageStatus(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call,@NonNull  Response<String> response) {
                System.out.println("message"+ response.toString());
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

            }
        });

    }

    /**
     * synchronized holds the instance lock only while the call is built and enqueued; the response
     * arrives later outside the lock. The context parameter is used here instead of mContext.
     */
    public  synchronized void saveLastReadMessageOfAdmin(Context context, HashMap<String,String> map){

        APIService apiService = RetrofitClient.createService(ApiUrls.get.INSTANCE.getLiveBaseUrl(), APIService.class, context);

        Call<String> call =  apiService.saveLastReadMessageOfAdmin(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call,@NonNull  Response<String> response) {
                System.out.println("message"+ response.toString());
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Fire-and-forget like makeRequestForStatusMessage: the result is printed and failures are
     * ignored.
     */
    public static void makeRequestForBusyCall(Context context, RequestBody body, int requestCode) {

        APIService apiService = RetrofitClient.createService(APIService.class, context);
        Call<String> call = null;
        call = apiService.makeRequestForBusyCall(body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call,@NonNull  Response<String> response) {
                System.out.println("message busy successfully "+ response.toString());
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Reports -1 as the third argument in every outcome, with the body on success and "" on an
     * HTTP error.
     */
    public void makeRequestForUpdateCallStatus(RequestBody body, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(APIService.class, mContext);
        Call<String> call = null;
        call = apiService.makeRequestForUpdateCallStatus(body);
        Log.d("DECLINEURL", call.request().url().toString());
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, -1);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, -1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * Shows a progress dialog on the given context before enqueueing; both callbacks dismiss it
     * first, so it stays up for exactly the duration of the request.
     */
    public void makeRequestForDeleteChat(Context context, RequestBody body, int mRequestCode) {

        CustomProgress.get().showProgress(context, true);
        APIService apiService = RetrofitClient.createService(APIService.class, context);
        Call<String> call = null;
        // This overload calls makeRequestForDeleteClear, a different service method from the one
        // the RequestBody-only makeRequestForDeleteChat below calls.
        call = apiService.makeRequestForDeleteClear(body);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    CustomProgress.get().disMissProgress();
                    Log.d("", "message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        Log.d("", "message send successfully " + responseString);
                        mApiResponseListener.isSuccess(responseString, mRequestCode, -1);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, -1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    CustomProgress.get().disMissProgress();
                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * Same progress pattern as the delete request, but on mContext; the dialog is shown before the
     * service is built.
     */
    public void makeRequestForClearConversation(RequestBody body, int mRequestCode) {
        CustomProgress.get().showProgress(mContext, true);

        APIService apiService = RetrofitClient.createService(APIService.class, mContext);
        Call<String> call = null;
        call = apiService.makeRequestForClearConversation(body);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    CustomProgress.get().disMissProgress();
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, -1);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, -1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    CustomProgress.get().disMissProgress();
                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }


    /**
     * The conversation id is final because the anonymous callback uses it to pick the database row
     * when the reply arrives.
     */
    public void makeRequestForMuteNotification(final String mConversationId, RequestBody body, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(APIService.class, mContext);
        Call<String> call = null;
        call = apiService.makeRequestForMuteNotification(body);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        try {
                            // The database is updated before the listener is told, so a listener
                            // that reads the mute state from the database already sees the new
                            // value.
                            DatabaseHelper dDb = new DatabaseHelper(mContext);

                            // 119 is the request code for muting; anything else unmutes
                            if (mRequestCode == 119) {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // optString returns "" when expTime is missing, so a mute reply
                                // without expTime stores the same "" as an unmute.
                                String time = jsonObject.optString("expTime");
                                dDb.updateUserMuteStatusInDatabase(mConversationId,time);

                            }else {
                                dDb.updateUserMuteStatusInDatabase(mConversationId,"");
                            }



                            // If the JSON parse or the database update throws, the catch below
                            // only prints it, and the listener gets neither success nor error for
                            // this response.
                            mApiResponseListener.isSuccess(responseString, mRequestCode, -1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The HTTP error case leaves the stored mute state unchanged.
                        mApiResponseListener.isError("", mRequestCode, -1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * Uses the live base URL and reports -1 as the third argument in every outcome.
     */
    public void makeRequestForCallQualityRate(HashMap<String, String> map, int mRequestCode) {
        APIService apiService = RetrofitClient.createService(ApiUrls.get.INSTANCE.getLiveBaseUrl(), APIService.class, mContext);
        Call<String> call = null;
        call = apiService.makeRequestForCallQualityRate(map);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, -1);
                        System.out.println("Call Rating Quality dialog..." + responseString);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, -1);
                        System.out.println("Call Rating Quality dialog...error");
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("Call Rating Quality dialog...error1");
                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }
    //endregion

    public static void makeRequestToSendOfflineMessage(final Context mContext, final SessionMgmt sessionMgmt, HashMap<String, RequestBody> map, MultipartBody.Part file, MultipartBody.Part thumb, int mRequestCode, int mMessageSendListPosition, final ConversationDetailBean conversationDetailsBean) {
        // Static counterpart of makeRequestToSendMessage for sending messages with no listener.
        // The context and session are passed in, and the same local id reaches createService and
        // selects the database row later.
        APIService apiService = RetrofitClient.createService(APIService.class, mContext,conversationDetailsBean.getLocalDBId());

        Call<String> call;

        // Same overload choice as makeRequestToSendMessage: three parts, two parts, or text fields
        // only; a thumb without a file is dropped.
        if(file != null){
            if(thumb != null){
                call = apiService.sendChatMessage(map,file,thumb);
            }else {
                call = apiService.sendChatMessage(map,file);
            }
        }else {
            call = apiService.sendChatMessage(map);
        }

        if (call != null) {

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    // Every response, successful or not, marks the bean with request code 106
                    // before it is posted, and the failure callback does the same.
                    conversationDetailsBean.setRequestCode(106);

                    if (response.isSuccessful()) {

                        String responseString = response.body();
                        ConversationDetailBean detailsBean = ConversationResponseParser.parseMessageSendResponse(responseString);

                        if (detailsBean != null) {
                            // The name sent in the socket event comes from getAliasName here, not
                            // getUserName as in the instance method.
                            SocketEmitter.emitSendMessageSocket(mContext, responseString, conversationDetailsBean.getSenderId(), sessionMgmt.getAliasName(), conversationDetailsBean.getReceiverId(), conversationDetailsBean.getConversationId(), sessionMgmt.getUserImage(),detailsBean.getMessageId(),detailsBean.getSwipeMessageData());

                            conversationDetailsBean.setReadStatus(1);
                            conversationDetailsBean.setSyncStatus(1);
                            conversationDetailsBean.setIsFileDownloaded(2);

                            //update in View
                            String urlSecure = detailsBean.getSecureUrl();
                            String messageId = detailsBean.getMessageId();
                            // Only the secure URL and message id are copied onto the view bean;
                            // mime type, date and timestamp stay as they were locally.
                            conversationDetailsBean.setSecureUrl(urlSecure);
                            conversationDetailsBean.setMessageId(messageId);
                            // A plain post, unlike the sticky post in the instance method, reaches
                            // only subscribers registered at this moment; nothing is cached for
                            // later ones.
                            EventBus.getDefault().post(conversationDetailsBean);


                            // update Sync Status in Database
                            detailsBean.setReadStatus(1);
                            detailsBean.setSyncStatus(1);
                            detailsBean.setIsFileDownloaded(2);

                            DatabaseHelper dh = new DatabaseHelper(mContext);
                            // The parsed bean carries the server's values and the read, sync and
                            // file status set above; the original bean's local id picks the row.
                            dh.updateConversationDetail(detailsBean, conversationDetailsBean.getLocalDBId());
                        }
                    } else {
                        // Same error handling as the instance method, except that no listener is
                        // told. The outcome is visible only through the database and the posted
                        // bean.
                        String responseString =  getErrorMessageResponse(response);
                        int errorStatusCode = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            errorStatusCode = jsonObject.optInt("errorStatusCode");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            DatabaseHelper dh = new DatabaseHelper(mContext);

                            int fileStatus = 4;
                            if(call.isCanceled()){
                                fileStatus = 8;
                            }
                            conversationDetailsBean.setIsFileDownloaded(fileStatus);
                            // With code 3 the whole bean is stored so the block, read and sync
                            // fields persist. Other codes store only the 4-or-8 status.
                            if(errorStatusCode == 3){//if user blocks make status of "File_upload" -> "read" and "sync" -> "0"
                                conversationDetailsBean.setBlockUserStatus(1);
                                conversationDetailsBean.setReadStatus(1);
                                conversationDetailsBean.setSyncStatus(0);
                                dh.updateUploadFileStatus(fileStatus , conversationDetailsBean);
                            }else {
                                dh.updateUploadFileStatus(fileStatus,conversationDetailsBean.getLocalDBId());
                            }
                            EventBus.getDefault().post(conversationDetailsBean);

                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("message send failure " + call.isCanceled());
                    // Network failures are marked with 106 too. The bean is posted after the
                    // database write with status 4, or 8 if the call was canceled.
                    conversationDetailsBean.setRequestCode(106);
                    try {
                        DatabaseHelper dh = new DatabaseHelper(mContext);
                        int fileStatus = 4;
                        if(call.isCanceled()){
                            fileStatus = 8;
                        }
                        conversationDetailsBean.setIsFileDownloaded(fileStatus);
                        dh.updateUploadFileStatus(fileStatus, conversationDetailsBean.getLocalDBId());

                        EventBus.getDefault().post(conversationDetailsBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs synchronously: execute blocks the calling thread until the reply or an exception
     * arrives, so this belongs on a background thread. The arrays are paired into a map the same
     * way as in the history request.
     */
    public static String getConversationUserList(String[] paramKeys, String[] paramValues, Context context) {
        HashMap<String, String> map = CreateHashMap.createHashMap(paramKeys, paramValues);
        APIService apiService = RetrofitClient.createService(APIService.class, context);

        Call<String> call = apiService.getConnectedUserList(map);
        try {
            Response<String> response = call.execute();

            // Only status 200 returns the body. Any other code, including other 2xx codes such as
            // 201, returns null, and so does any exception, since it is caught and printed.
            if (response.code() == 200){
                String responseString = response.body();
                Log.d("ADMINPARAM",responseString);
                return responseString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Uses the live base URL. The body goes to the listener on success, "" on an HTTP error, and a
     * fixed message on failure, with -1 as the third argument in all three cases.
     */
    public void makeRequestUnBlockUser(HashMap<String, String> map, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(ApiUrls.get.INSTANCE.getLiveBaseUrl(), APIService.class, mContext);
        Call<String> call = apiService.makeRequestUnBlockUser(map);

        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, -1);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, -1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("Call Rating Quality dialog...error1");
                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * Same pattern as makeRequestUnBlockUser, calling the block endpoint instead.
     */
    public void makeRequestBlockUser(HashMap<String, String> map, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(ApiUrls.get.INSTANCE.getLiveBaseUrl(), APIService.class, mContext);

        Call<String> call = apiService.makeRequestBlockUser(map);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, -1);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, -1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("Call Rating Quality dialog...error1");
                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * The success and HTTP error cases are only printed; the listener hears about network failures
     * only, and only when it is non-null.
     */
    public void makeRequestManageMissCallNotification(HashMap<String, String> map, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(ApiUrls.get.INSTANCE.getLiveBaseUrl(), APIService.class, mContext);

        Call<String> call = apiService.makeRequestManageMissCallNotification(map);

        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("MissedCall send successfully " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        System.out.println("MissedCall send successfully " + responseString);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("MissedCall dialog...error1");
                    if (mApiResponseListener != null) {
                        mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                    }
                }
            });
        }
    }

    /**
     * Uses the default service URL, unlike the block and missed-call requests, with -1 as the
     * third argument in every outcome.
     */
    public void makeRequestForCallRequest(HashMap<String, String> map, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(APIService.class, mContext);

        Call<String> call = apiService.makeRequestForCallRequest(map);

        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, -1);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, -1);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    System.out.println("MissedCall dialog...error1");

                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);

                }
            });
        }
    }

    /**
     * Static and listener-free: a successful reply is handed to
     * ConversationResponseParser.parseMissedCall, then a sticky RefreshHomeUnReadMessageCount is
     * posted. HTTP errors and failures do nothing.
     */
    public static void makeRequestForMissedCall(final Context context, String userData) {

        APIService apiService = RetrofitClient.createService(ApiUrls.get.INSTANCE.getLiveBaseUrl(), APIService.class, context);

        Call<String> call = apiService.makeRequestForMissedCall(userData);

        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("MissedCall send successfully " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        // Parsing happens before the event is posted, so a subscriber that reacts
                        // to the refresh event sees whatever parseMissedCall has already applied.
                        ConversationResponseParser.parseMissedCall(responseString);
                        Log.d("MessageCount","ApiManager 1");

                        EventBus.getDefault().postSticky(new RefreshHomeUnReadMessageCount());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                }
            });
        }
    }

    /**
     * Both strings are passed straight to the service method. On success the reply is not parsed;
     * a sticky RefreshHomeUnReadMessageCount is posted. Errors and failures are ignored.
     */
    public static void makeRequestForUpdateMissedCallCount(final Context context, String missedCall, String chatOrCall) {

        APIService apiService = RetrofitClient.createService(ApiUrls.get.INSTANCE.getLiveBaseUrl(), APIService.class, context);

        Call<String> call = apiService.makeRequestForUpdateMissedCallCount(missedCall, chatOrCall);

        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    System.out.println("Missed call count successfully " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        Log.d("MessageCount","ApiManager 2");

                        EventBus.getDefault().postSticky(new RefreshHomeUnReadMessageCount());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                }
            });
        }
    }


    /**
     * Unlike the context overload, this one calls makeRequestForDeleteChat on the service and
     * shows the progress dialog only after the call is created. It reports 0 as the third argument
     * on success and HTTP error, and -1 on failure.
     */
    public void makeRequestForDeleteChat(RequestBody body, int mRequestCode) {

        APIService apiService = RetrofitClient.createService(APIService.class, mContext);
        Call<String> call = apiService.makeRequestForDeleteChat(body);
        CustomProgress.get().showProgress(mContext, true);
        if (call != null) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    CustomProgress.get().disMissProgress();
                    System.out.println("message send successfully ");
                    if (response.isSuccessful()) {
                        String responseString = response.body();
                        mApiResponseListener.isSuccess(responseString, mRequestCode, 0);

                    } else {
                        mApiResponseListener.isError("", mRequestCode, 0);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    CustomProgress.get().disMissProgress();
                    mApiResponseListener.isError("Please try again!", mRequestCode, -1);
                }
            });
        }
    }

    /**
     * Reads the whole error body and joins its lines with no separator, so a body of "{\"a\":1}"
     * followed by a newline and "x" becomes "{\"a\":1}x". If there is no error body, or reading
     * throws, the exception is printed and the text read so far is returned, which may be "".
     */
    private static String getErrorMessageResponse(Response<String> response){
        StringBuilder sb = new StringBuilder();
        try
        {
            // A null errorBody makes this line throw. The outer catch handles it, and the method
            // then returns the empty builder's "".
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
            String line;
            try {
                // readLine strips line terminators, which is why the joined text has no newlines.
                // An IOException partway through keeps whatever lines were already appended.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Never returns null, so callers can pass the result to JSONObject or the listener without
        // a null check; an unreadable body shows up as "".
        return sb.toString();
    }
}
