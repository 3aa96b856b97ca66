package com.dortevik.chat.background;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dortevik.chat.bean.user.ConversationUserBean;
import com.dortevik.chat.bean.user.ConversationUserResponseBean;
import com.dortevik.chat.database.DatabaseHelper;
import com.dortevik.chat.network.ConversationResponseParser;
import com.dortevik.chat.socket.BaseApplicationActivty;
import com.dortevik.chat.utils.NetworkConnectionInfo;
import com.dortevik.chat.utils.ValidationUtils;
import com.dortevik.chat.webservices.retrofit.APIManager;
import com.dortevik.utils.AppUtils;
import com.dortevik.utils.SessionMgmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * service used to sync the user list from the server.
 * this will fetched the updated user list from the server and update it into our local database.
 */
public class SyncConversationUserListJobIntentService extends JobIntentService {

    public static final String TAG = "SyncAdapter";
    private DatabaseHelper mDatabaseHelper;
    /**
     * Must stay unique among this app's jobs; JobIntentService keys queued work by it.
     */
    static final int JOB_ID = 9872;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context,SyncConversationUserListJobIntentService.class, JOB_ID, work);
    }
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            if (NetworkConnectionInfo.checkNetworkConnection(this)) {
                SessionMgmt sessionMgmt = new SessionMgmt(this);
                String userId = sessionMgmt.getUserId();
                // Falls back to the second stored creation timestamp when the first one is 0.
                long messageTimeStamp =sessionMgmt.getUserCreatedTimeStamp();
                    if(messageTimeStamp==0){
                        messageTimeStamp=sessionMgmt.getUserCreatedTimeStamp2();
                    }
                if (!ValidationUtils.isFieldEmpty(userId)) {
                    manageUsers(SyncConversationUserListJobIntentService.this, userId, messageTimeStamp);
                }
                // Sent even if the user id is empty or the sync returned early, as long as the
                // network is up.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_user"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @param userId    used to pass the user id for getting the user list.
     * @param timeStamp used to pass the timestamp which is required in backend for getting the user list.
     * @return function return the user list.
     */
    private ArrayList<ConversationUserBean> getConversationUserList(String userId, Long timeStamp) {
        try {
            String timeStamp1 = mDatabaseHelper.getLastMessageTimeStampOfAdmin();
            System.out.println("Response Refresh user Admin "+timeStamp1);
            // Prefers the admin's last message timestamp; otherwise uses the given timestamp, or
            // an empty string when it is 0.
            if (ValidationUtils.isFieldEmpty(timeStamp1)) {
                timeStamp1 = timeStamp == 0 ? "" : String.valueOf(timeStamp);
            }
            int limit = 1000;
            String[] key = {"_id", "limit", "timestamp"};
            String[] value = {new AppUtils().encodeString(userId),String.valueOf(limit), timeStamp1};
            Log.d("ADMINPARAM", "id - " + userId + "\n" + "limit - " + String.valueOf(limit) + "\n" + " timestamp - " + timeStamp1);
            ConversationUserResponseBean bean = ConversationResponseParser.parseUserList(this, APIManager.getConversationUserList(key, value,this), userId);
            if (bean != null) {
                return bean.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param context   this is used to pass the context of the activity required in database class.
     * @param userId    this is the logged in user id used get the user list.
     * @param timeStamp used to pass the timestamp which is required in backend for getting the user list.
     *                  this function compare the two user list one is from the server and another one is from local database
     *                  and update it into the local database table.
     */
    private void manageUsers(Context context, String userId, Long timeStamp) {
        // Must be assigned before getConversationUserList, which uses it.
        mDatabaseHelper = new DatabaseHelper(context);
        Log.i(TAG, " Beginning network synchronization");
        ArrayList<ConversationUserBean> userListLive = getConversationUserList(userId, timeStamp);
         /*this list containes the users whoom you had the conversation*/
        Map<String, ConversationUserBean> expectedUserMap = new HashMap<String, ConversationUserBean>();
        if (userListLive != null) {
            Log.i(TAG, " userList " + userListLive.size());
            for (ConversationUserBean e : userListLive) {
                if (e != null && e.getReceiverId() != null) {
                    // Keyed by conversation id, so later duplicates replace earlier ones; entries
                    // without a receiver id are dropped.
                    expectedUserMap.put(e.getConversationId(), e);
                }
            }
        }

        // An empty or failed server response leaves local data and the notification count
        // untouched, with no deletions.
        if (expectedUserMap.isEmpty()) {
            return;
        }

        // Rebuilt from scratch below from the server unread counts.
        BaseApplicationActivty.mMessageNotificationCount.clear();
        ArrayList<ConversationUserBean> conversationUserListToBeupdated = new ArrayList();
        ArrayList<ConversationUserBean> conversationUserListToSyncServer = new ArrayList();
        ArrayList<String> conversationIdToBeDeleted = new ArrayList<>();
        Cursor cursor = mDatabaseHelper.getAllUsers();
        if (cursor != null) {
            try {
            if (cursor.moveToFirst()) {
                do {
                    String mConversationId = cursor.getString(cursor.getColumnIndex("conversation_id"));
                    String mUserName = cursor.getString(cursor.getColumnIndex("user_name"));
                    String mUserImageUrl = cursor.getString(cursor.getColumnIndex("user_image_url"));
                    long mTimeStamp = cursor.getLong(cursor.getColumnIndex("last_message_timestamp"));
                    String muteExpiryTime = cursor.getString(cursor.getColumnIndex("mute_expiry_time"));
                    int totalUnreadCount = cursor.getInt(cursor.getColumnIndex("total_unread_count"));
                    int blockUserStatus = cursor.getInt(cursor.getColumnIndex("block_user_status"));
                    String blockId = cursor.getString(cursor.getColumnIndex("block_id"));
                    int isPaidUser = cursor.getInt(cursor.getColumnIndex("isPaid"));
                    /*
                     * Try to find user in server extracted user list.*/
                    ConversationUserBean match = expectedUserMap.get(mConversationId);
                    if (match != null) {
                        if (match.getUnread() > 0) {
                            BaseApplicationActivty.mMessageNotificationCount.add(mConversationId);
                        }
                        // Update existing record
                        expectedUserMap.remove(mConversationId);
                        Log.i(TAG, "Scheduling  user found: " + mUserName);

                        // a last message of type 6 always forces an update
                        boolean needToUpdate = false;
                        if (6 == match.getLastMessageType()) {
                            needToUpdate = true;
                        }

                        // Check to see if the contents need to be updated

                        if (!mUserName.equals(match.getReceiverName())
                                || !mUserImageUrl.equals(match.getReceiverImage())
                                || mTimeStamp != match.getTimeStamp()
                                || !muteExpiryTime.equals(match.getExpiryTime())
                                || totalUnreadCount != match.getUnread()
                                || blockUserStatus != match.getBlockedUserStatus()
                                || (blockId != null && !blockId.equals(match.getBlockId()))
                                || isPaidUser != match.getIsPaid()
                                || needToUpdate) {


                            Log.i(TAG, "Scheduling  user update: " + mUserName);
                            // A newer local timestamp means local data is ahead, so it is saved
                            // with false instead of true.
                            if (mTimeStamp > match.getTimeStamp() && !needToUpdate) {
                                conversationUserListToSyncServer.add(match);
                            } else {
                                conversationUserListToBeupdated.add(match);
                            }

                        }
                    } else {
                        // user is not in the server list, schedule deletion from the database
                        conversationIdToBeDeleted.add(mConversationId);
                        Log.i(TAG, "Scheduling  user delete : " + mUserName);
                    }
                } while (cursor.moveToNext());
            }
            } finally {
                cursor.close();
            }
            // The helper is closed, but the insert, update and delete calls below still use it.
            mDatabaseHelper.close();
        }

        Log.i(TAG, "Scheduling  user add query : " + expectedUserMap.size());
        if (expectedUserMap.size() > 0) {
            mDatabaseHelper.insertUserInDatabase(expectedUserMap);
        }

        /*Update the user list which has to be update into database*/
        if (conversationUserListToBeupdated.size() > 0) {
            mDatabaseHelper.updateUserInfoInDatabase(conversationUserListToBeupdated, true);
        }

        if (conversationUserListToSyncServer.size() > 0) {
            mDatabaseHelper.updateUserInfoInDatabase(conversationUserListToSyncServer, false);
        }
        /*Delete the users from the database which are no longer in the server list */
        System.out.println("delete batch " + conversationIdToBeDeleted.size());
        if (conversationIdToBeDeleted.size() > 0) {
            mDatabaseHelper.deleteUserFromDatabase(conversationIdToBeDeleted);
        }
    }
}
