/*
 * Loads the logged-in user's conversation user list from the local database on a background thread
 * and hands it to a DatabaseChangeListener on the main thread, tagged with the caller's request
 * code.
 */
package com.dortevik.chat.background;

import android.content.Context;
import android.os.AsyncTask;

import com.dortevik.chat.bean.user.ConversationUserBean;
import com.dortevik.chat.database.DatabaseHelper;

import java.util.ArrayList;

public class GetConversationUserListAsync extends AsyncTask<Void,Void,ArrayList<ConversationUserBean>> {


    private DatabaseChangeListener listener;
    private Context mContext;
    private String mLoggedInUserId;
    private int requestCode;

    public GetConversationUserListAsync(Context context, String userId, DatabaseChangeListener listener,int requestCode){
           this.listener=listener;
           this.mContext=context;
           this.mLoggedInUserId=userId;
           this.requestCode=requestCode;
    }


    @Override
    protected ArrayList<ConversationUserBean> doInBackground(Void... voids) {
       return new DatabaseHelper(mContext).getAllUserMessage(mLoggedInUserId,mContext);
    }

    @Override
    protected void onPostExecute(ArrayList<ConversationUserBean> object) {
        super.onPostExecute(object);
        // A null listener means the loaded list is discarded; the request code lets one listener
        // tell this result apart from others.
        if(listener!=null) {
            listener.onDatabaseChange(object,requestCode);
        }
    }

}
