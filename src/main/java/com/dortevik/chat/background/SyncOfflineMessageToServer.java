/*
 * Sends messages that were queued while offline to the server, one at a time, and records each
 * outcome. onHandleIntent reads the logged-in user from SessionMgmt, loads the unsynced messages
 * from the local database, and for each one builds a multipart request with an optional media
 * attachment and passes it to APIManager. After each attempt the bean is marked with status 5 or
 * 4, posted on EventBus with request code 113, and the same status is written to the database. A
 * static flag reports whether the service is alive.
 */
package com.dortevik.chat.background;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.chat.webservices.retrofit.CreateHashMap;
import com.dortevik.utils.SessionMgmt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Service used to sync the offline messages to server which is send when the user is in offline mode.
 */
public class SyncOfflineMessageToServer extends IntentService {
    /**
     * Set in onHandleIntent before any message is built; syncUnSyncedMessagesToServer reads the
     * sender's name and image from it, so it must be assigned first.
     */
    private SessionMgmt sessionMngmnt;
    /**
     * True from the start of work until onDestroy; static so it can be read without a reference to
     * the service.
     */
    public  static  boolean isSyncOfflineMessageToServer;

    public SyncOfflineMessageToServer() {
        super("sync_offline_messages");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        isSyncOfflineMessageToServer=true;
        sessionMngmnt =new SessionMgmt(this);
        String loggedInUserId = sessionMngmnt.getUserId();
        getAllUnSyncedSendMessages(loggedInUserId);
        System.out.println("Background Service is running ");

    }

    @Override
    public void onDestroy() {
        isSyncOfflineMessageToServer=false;
        super.onDestroy();
    }

    /**
     * @param loggedInUserId used to pass the user id of the logged in user.
     *                       Get all unsynced text messages which have to be sent to the server, send them via api
     *                       and update their sync status in the local database.
     */
    private void getAllUnSyncedSendMessages(String loggedInUserId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        ArrayList<ConversationDetailBean> list = databaseHelper.getAllUnSyncedTextMessages(loggedInUserId);

        // A null or empty list means there is nothing to send, and no events are posted.
        if (list != null && list.size() > 0) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ConversationDetailBean conversationDetailBean = list.get(i);
                // Status 5 is kept when the send call returns normally and replaced by 4 when it
                // throws; null entries are skipped with no status change.
                int uploadStatus = 5;
                if (conversationDetailBean != null) {
                    try {
                        syncUnSyncedMessagesToServer(conversationDetailBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadStatus = 4;
                    }

                    ///update sync status
                    conversationDetailBean.setIsFileDownloaded(uploadStatus);
                    // Subscribers receive this same bean with its new status and request code 113,
                    // before the database row is updated.
                    conversationDetailBean.setRequestCode(113);
                    EventBus.getDefault().post(conversationDetailBean);

                    // update message sync status in local database
                    databaseHelper.updateUploadFileStatus(uploadStatus, conversationDetailBean.getLocalDBId());
                }
            }
        }
    }

    /**
     * @param conversationDetailBean This is the message details which has to be sync and store it into database and server.
     * @throws Exception exception occurs while building or sending the request
     */
    private void syncUnSyncedMessagesToServer(ConversationDetailBean conversationDetailBean) throws Exception {
        File imageFile = null;
        try {

            // A null stored path makes the File constructor throw, which leaves imageFile null, so
            // the message goes out without an attachment.
            imageFile = new File(conversationDetailBean.getLocalFilePath());
        } catch (Exception e) {
            imageFile = null;
            e.printStackTrace();
        }
        String videoFramePath = null;
        MultipartBody.Part attachment = null;
        if (imageFile != null) {
            RequestBody fileBody;
            int type = conversationDetailBean.getType();
            // Type 3 is sent as video and also carries its thumbnail path, type 4 as audio, and
            // every other type as image.
            if (type == 3) {
                fileBody = RequestBody.create(MediaType.parse("video/*"), imageFile);
                videoFramePath = conversationDetailBean.getVideoThumb();
            } else if (type == 4) {
                fileBody = RequestBody.create(MediaType.parse("audio/*"), imageFile);
            } else {
                fileBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
            }

            // The attachment is sent under the form field "user_image", whatever its media type.
            attachment = MultipartBody.Part.createFormData("user_image", imageFile.getName(),fileBody);
        }
        String loggedInUserName = sessionMngmnt.getUserName();
        String loggedInUserImage = sessionMngmnt.getUserImage();
        // Null strings are replaced by empty ones so every text part can be created; the sender
        // id, body and conversation id are used as they are.
        loggedInUserName = loggedInUserName == null ? "" : loggedInUserName;
        loggedInUserImage = loggedInUserImage == null ? "" : loggedInUserImage;
        videoFramePath = videoFramePath == null ? "" : videoFramePath;

        RequestBody thumbnaiRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), videoFramePath);
        RequestBody userNameRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), loggedInUserName);
        RequestBody userImageRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), loggedInUserImage);
        RequestBody recordTimerTime = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(conversationDetailBean.getDuration()));
        RequestBody msgKeyRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), conversationDetailBean.getSenderId());
        RequestBody bodyRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), conversationDetailBean.getBody());
        RequestBody csIdRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), conversationDetailBean.getConversationId());
        RequestBody membersRequestBody = null;
        // Members are the receiver and sender ids joined with a comma, for example "r1,s1".
        String str = conversationDetailBean.getReceiverId() + "," + conversationDetailBean.getSenderId();
        membersRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), str);
        String latitude = conversationDetailBean.getLatitude();
        String longitude = conversationDetailBean.getLongitude();
        String locationDetail = conversationDetailBean.getLocationDetail();
        latitude = latitude == null ? "" : latitude;
        longitude = longitude == null ? "" : longitude;
        locationDetail = locationDetail == null ? "" : locationDetail;
        RequestBody latitudeRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), latitude);
        RequestBody longitudeRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), longitude);
        RequestBody locationDetailRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), locationDetail);

        // Keys and bodies are paired by position, so both arrays must keep the same order and
        // length; "_id" carries the sender id.
        String[] keysToSend = {"_id", "body", "conversationId", "members", "duration", "name", "senderProfilePic", "thumbnail", "lat", "long", "location_detail"};
        HashMap<String, RequestBody> map = CreateHashMap.createMultiPartHashMap(keysToSend, new RequestBody[]{msgKeyRequestBody, bodyRequestBody, csIdRequestBody, membersRequestBody, recordTimerTime, userNameRequestBody, userImageRequestBody, thumbnaiRequestBody, latitudeRequestBody, longitudeRequestBody, locationDetailRequestBody});
        // Request code 202 and the bean's adapter position go with the call; an exception from it
        // propagates to the caller and marks the message with status 4.
        APIManager.makeRequestToSendOfflineMessage(this, sessionMngmnt, map, attachment, null, 202, conversationDetailBean.getAdapterPosition(), conversationDetailBean);

    }
}
