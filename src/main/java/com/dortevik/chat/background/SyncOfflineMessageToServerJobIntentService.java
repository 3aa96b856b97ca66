/*
 * Re-sends outgoing messages that are stored locally but not yet synced for the logged-in user.
 * onHandleWork creates the SessionMgmt and passes its user id to getAllUnSyncedSendMessages. That
 * method loads the pending rows and hands each one to CometChatDatabaseOperation, which builds a
 * multipart request from an optional file part plus text fields and passes it to APIManager. After
 * each attempt, the message's status is set on the bean, posted on EventBus and written back to
 * the database. The static isSyncOfflineMessageToServer flag is true while this work runs.
 * sessionMngmnt must be assigned before CometChatDatabaseOperation reads it.
 */
package com.dortevik.chat.background;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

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

public class SyncOfflineMessageToServerJobIntentService extends JobIntentService {
    /**
     * Shared by all instances because it is static. It is set true at the start of onHandleWork
     * and set false when that method ends and again in onDestroy.
     */
    public static boolean  isSyncOfflineMessageToServer;
    /**
     * Fixed id given to JobIntentService for every job this class enqueues.
     */
    private static final int JOB_ID = 2789;
    /**
     * Only assigned inside onHandleWork, so it is null until the first job starts.
     * CometChatDatabaseOperation reads the sender name and image from it.
     */
    private SessionMgmt sessionMngmnt;
    public SyncOfflineMessageToServerJobIntentService(){}

    /**
     * The Intent's extras are never read by onHandleWork; the user id always comes from
     * SessionMgmt.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SyncOfflineMessageToServerJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // If getAllUnSyncedSendMessages throws, the reset below is skipped and the flag stays true
        // until onDestroy clears it.
        isSyncOfflineMessageToServer = true;

        sessionMngmnt = new SessionMgmt(SyncOfflineMessageToServerJobIntentService.this);
        getAllUnSyncedSendMessages(sessionMngmnt.getUserId());
        System.out.println("Background Service is running ");
        isSyncOfflineMessageToServer =false;
    }

    @Override
    public void onDestroy() {
        // Clears the flag even when the service is torn down while a job is still in progress.
        isSyncOfflineMessageToServer =false;
        super.onDestroy();
    }

    /**
     * Works through every unsynced text message for this sender in list order, one message at a
     * time. Each message gets status 5 if CometChatDatabaseOperation returns, or 4 if it throws.
     * The status and request code 113 are put on the same bean, which is posted and then saved to
     * the database by its local id.
     */
    private void getAllUnSyncedSendMessages(String fromSenderId) {
        DatabaseHelper dbHelper = new DatabaseHelper(SyncOfflineMessageToServerJobIntentService.this);
        // CHECK IS LIST AVAILABLE OR NOT
        ArrayList<ConversationDetailBean> unSyncedSendMessageList = dbHelper.getAllUnSyncedTextMessages(fromSenderId);
        // A null or empty list ends the method with no events posted and no rows updated.
        if (unSyncedSendMessageList != null && unSyncedSendMessageList.size() > 0) {
            // SEND EACH INDIVIDUAL MESSAGE TO SERVER
            int listSize = unSyncedSendMessageList.size();
            for (int listIndex = 0; listIndex < listSize; listIndex++) {
                // LIST OF CONTAINING MESSAGE TO SEND TO SERVER
                ConversationDetailBean toSendDetailBean = unSyncedSendMessageList.get(listIndex);
                // Null entries are skipped and keep whatever status they had before.
                if (toSendDetailBean != null) {
                    // Status 5 only means the upload call returned without an exception. The catch
                    // lowers it to 4, so a failing message does not stop the rest of the loop.
                    int uploadingStatus = 5;

                    try {
                        CometChatDatabaseOperation(toSendDetailBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uploadingStatus = 4;
                    }
                    // The upload status is stored in the isFileDownloaded field, and 113 tags the
                    // bean for whoever receives the posted event.
                    toSendDetailBean.setIsFileDownloaded(uploadingStatus);
                    toSendDetailBean.setRequestCode(113);
                    // The event is posted before the database row is updated, so the stored status
                    // changes after subscribers get the bean.
                    EventBus.getDefault().post(toSendDetailBean);

                    // UPDATE UPLOADING STATUS
                    dbHelper.updateUploadFileStatus(uploadingStatus, toSendDetailBean.getLocalDBId());
                }
            }
        }
    }

    /**
     * Builds and sends one message. The file's media type comes from getType: 3 is video and also
     * supplies the thumbnail, 4 is audio, and any other value is sent as an image. Every file type
     * uses the form field name "user_image". Request code 202 and the bean's adapter position go
     * to APIManager along with the fields.
     */
    private void CometChatDatabaseOperation(ConversationDetailBean conversationDetailTemp) {

        // Stays null when getLocalFilePath is null. The File constructor throws
        // NullPointerException on a null path, which the catch swallows, so the message is sent
        // without a file part.
        File uploadingFileTemporary = null;
        try {
            uploadingFileTemporary = new File(conversationDetailTemp.getLocalFilePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NOW UPLOAD FILE IF AVAILABLE
        MultipartBody.Part body = null;
        String videoUrl = null;
        // A File object exists for any non-null path, even one that does not exist on disk. So a
        // non-null path always produces a file part.
        if (uploadingFileTemporary != null) {
            RequestBody requestFile;
            // 3 = video, 4 = audio, anything else is sent as an image
            int messageType = conversationDetailTemp.getType();
            if (messageType == 3) {
                requestFile = RequestBody.create(MediaType.parse("video/*"), uploadingFileTemporary);
                // Only video messages set a thumbnail; for every other type, videoUrl becomes an
                // empty string below.
                videoUrl = conversationDetailTemp.getVideoThumb();
            } else if (messageType == 4) {
                requestFile = RequestBody.create(MediaType.parse("audio/*"), uploadingFileTemporary);
            } else {
                requestFile = RequestBody.create(MediaType.parse("image/*"), uploadingFileTemporary);
            }
            body = MultipartBody.Part.createFormData("user_image", uploadingFileTemporary.getName(), requestFile);
        }
        // NOW SEND THE DATA TO SERVER
        String senderName = sessionMngmnt.getUserName(), senderImage = sessionMngmnt.getUserImage(), senderDuration = String.valueOf(conversationDetailTemp.getDuration()), userId = conversationDetailTemp.getSenderId(), chatMessage = conversationDetailTemp.getBody(), conversationId = conversationDetailTemp.getConversationId(), latitude = conversationDetailTemp.getLatitude(), longitude = conversationDetailTemp.getLongitude(), locationDetail = conversationDetailTemp.getLocationDetail();

        // Only these six optional values get empty-string defaults. userId, chatMessage,
        // conversationId and the swipe message id are passed on unchanged. senderDuration is never
        // null because String.valueOf turns the number into text.
        if (senderName == null)
            senderName = "";
        if (senderImage == null)
            senderImage = "";
        if (videoUrl == null)
            videoUrl = "";
        if (latitude == null)
            latitude = "";
        if (longitude == null)
            longitude = "";
        if (locationDetail == null)
            locationDetail = "";

        // Every text field is wrapped as its own multipart/form-data body, and the names come from
        // the key array further down.
        RequestBody vedioThumb = RequestBody.create(MediaType.parse("multipart/form-data"), videoUrl);
        RequestBody currentUserName = RequestBody.create(MediaType.parse("multipart/form-data"), senderName);
        RequestBody currentUserImage = RequestBody.create(MediaType.parse("multipart/form-data"), senderImage);
        RequestBody senderTime = RequestBody.create(MediaType.parse("multipart/form-data"), senderDuration);
        RequestBody UserId = RequestBody.create(MediaType.parse("multipart/form-data"), userId);
        RequestBody ChatMessahe = RequestBody.create(MediaType.parse("multipart/form-data"), chatMessage);
        RequestBody ConversationId = RequestBody.create(MediaType.parse("multipart/form-data"), conversationId);
        // AS IT CONTAINS RECEIVER ID ALSO USED IN GROUP CREATION THEN IT CONTAINS MULTIPLE ID SEPERATED BY COMA
        RequestBody members = RequestBody.create(MediaType.parse("multipart/form-data"), conversationDetailTemp.getReceiverId() + "," + conversationDetailTemp.getSenderId());
        // The members field above joins the receiver id and sender id, so receiver 12 and sender 7
        // give "12,7". A null id would become the text "null" through string concatenation.
        RequestBody oldMessageId = RequestBody.create(MediaType.parse("multipart/form-data"), conversationDetailTemp.getSwipeMessageId());
        RequestBody LatitudeString = RequestBody.create(MediaType.parse("multipart/form-data"), latitude);
        RequestBody LongitudeString = RequestBody.create(MediaType.parse("multipart/form-data"), longitude);
        RequestBody LocationDetailString = RequestBody.create(MediaType.parse("multipart/form-data"), locationDetail);
        // The two arrays line up by index, 12 entries each. For example, "_id" pairs with the
        // sender id and "duration" with senderTime. A field added or moved in one array must be
        // matched in the other.
        HashMap<String, RequestBody> requestBodyHashMap = CreateHashMap.createMultiPartHashMap(new String[]{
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
                        "location_detail",
                        "oldMessageId"
                }, new RequestBody[]{
                        UserId,
                        ChatMessahe,
                        ConversationId,
                        members,
                        senderTime,
                        currentUserName,
                        currentUserImage,
                        vedioThumb,
                        LatitudeString,
                        LongitudeString,
                        LocationDetailString,
                        oldMessageId
                }
        );
        // The result is not inspected here. The caller's status 5 therefore depends only on this
        // call returning without an exception.
        APIManager.makeRequestToSendOfflineMessage(SyncOfflineMessageToServerJobIntentService.this, sessionMngmnt, requestBodyHashMap, body, null, 202, conversationDetailTemp.getAdapterPosition(), conversationDetailTemp);
    }
}
