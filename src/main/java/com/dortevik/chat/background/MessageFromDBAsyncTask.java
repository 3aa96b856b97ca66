/*
 * Runs one of three local-database jobs for a conversation on a background thread, chosen by
 * request code, and passes the result back to a DatabaseChangeListener with that same code. Codes
 * 100 and 102 read message history starting from messageId and the previous date header; code 101
 * stores a list of messages fetched from the server and yields null.
 */
package com.dortevik.chat.background;

import android.content.Context;
import android.os.AsyncTask;

import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.database.DatabaseHelper;

import java.util.ArrayList;

public class MessageFromDBAsyncTask  extends AsyncTask<Void,Void,Object> {


    private DatabaseChangeListener listener;
    private Context mContext;
    private  String mConversationId;
    private  int requestCode;
    private  String messageId;
    private ArrayList<ConversationDetailBean> list;
    private String mPreviousDateHeader;


    public MessageFromDBAsyncTask(Context context, String conversationId,String messageId,ArrayList<ConversationDetailBean> list, DatabaseChangeListener listener,String previousDateHeader,int requestCode){
           this.listener=listener;
           this.mContext=context;
           this.messageId=messageId;
           this.mConversationId=conversationId;
           this.requestCode=requestCode;
           this.list=list;
           this.mPreviousDateHeader=previousDateHeader;
     System.out.println("message response last messageId pre.... "+listener+"  "+previousDateHeader);
    }


    @Override
    protected Object doInBackground(Void... voids) {
       DatabaseHelper databaseHelper=new DatabaseHelper(mContext);
       // Any unknown request code does nothing and reports null.
       switch (requestCode){
           // this request code is used for getting the conversation message history from the local database.
           case 100:
               return databaseHelper.getConversationMessageHistory(mConversationId,messageId,mPreviousDateHeader,mContext);

           // this case is use for storing the conversation messages history from server to local database.
           case 101:
               // A null or empty list skips the insert, but the listener is still called with
               // null.
               if(list!=null && list.size()>0)
               databaseHelper.insertMessageDetailDatabase(list);
               break;

           // this case is use for getting the conversation message history from the local database.
           case 102:
               return  databaseHelper.getPreviousMessageFromDBAscending(mConversationId,messageId,mPreviousDateHeader,mContext);

           default:
               break;
       }
        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
          System.out.println("message response last messageId post.... "+listener);
        // The request code is passed through unchanged so the listener can tell the reads (100,
        // 102) from the store (101).
        if(listener!=null) {
            System.out.println("message response last messageId post listener.... "+listener);
            listener.onDatabaseChange(object,requestCode);
        }
    }

}
