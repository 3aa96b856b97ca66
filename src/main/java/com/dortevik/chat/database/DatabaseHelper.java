/*
 * Stores chat data in a local SQLite database and wraps the reads and writes made on it.
 * table_conversation keeps one row per message, found either by its message_id or by the
 * autoincrement id that callers carry as the local DB id. table_people keeps one row per
 * conversation with the partner's profile, a last-message summary, unread count, mute and block
 * state, and table_call_request_count keeps call requests. Callers reach the shared helper through
 * getInstance, and each method takes its own database reference from the overridden getters, many
 * releasing it with close when done. Message readers map cursor rows onto ConversationDetailBean
 * and add type 1 date-header beans wherever DateFormatManger.getChatHeader yields a new day, while
 * several writers update first and insert only when no row matched. Foreign keys are switched on
 * for every connection, so deleting or renaming a conversation in table_people carries over to its
 * messages.
 */
package com.dortevik.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dortevik.chat.bean.conversation.ConversationDetailBean;
import com.dortevik.chat.bean.user.ConversationUserBean;
import com.dortevik.chat.utils.DateFormatManger;
import com.dortevik.chat.utils.ValidationUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

/**
 * Extends SQLiteOpenHelper, so the file is opened lazily on the first getReadableDatabase or
 * getWritableDatabase call and the three CREATE statements run only when the file does not exist
 * yet. Most public methods address rows either by conversation_id, by message_id or by the integer
 * id column, and mixing these up updates the wrong set of rows or none.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema of the message table. The id column is the local row id handed out by inserts and
     * used by the update methods that match "id=?". conversation_id references table_people with
     * cascades, so once foreign keys are on, deleting a people row deletes its messages and
     * changing its conversation_id rewrites theirs, and a message whose non-null conversation_id
     * has no people row is rejected. The timestamp, created_timestamp and rest_timestamp columns
     * fall back to CURRENT_TIMESTAMP whenever an insert leaves them out, and chat_written_text
     * defaults to an empty string.
     */
    private static final String SQL_CREATE_CHAT_ENTRIES =
            "CREATE TABLE table_conversation (message_id TEXT  UNIQUE, id INTEGER   PRIMARY KEY AUTOINCREMENT ,sender_id TEXT , receiver_id TEXT , conversation_id TEXT  , message_desc TEXT , message_type INTEGER, attachment TEXT, file_local_path TEXT, video_thumb TEXT, default_message_id TEXT, swipe_message_id TEXT, swipe_message TEXT, swipe_message_sender_id TEXT, swipe_message_mimetype TEXT, swipe_scure_url TEXT, swipe_scure_duration TEXT, swipe_scure_latitude TEXT, swipe_scure_longitude TEXT, chat_written_text TEXT NOT NULL default '', bytes TEXT, duration TEXT NOT NULL default 0 , downloadId TEXT, mime_type TEXT, rest_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, created_timestamp DATETIME  DEFAULT CURRENT_TIMESTAMP NOT NULL, timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL , read_status INTEGER , is_file_downloaded INTEGER NOT NULL default 0 , is_File_compressed INTEGER NOT NULL default 0 , is_message_translated INTEGER NOT NULL default 0 , current_language INTEGER NOT NULL default 0 , conversation_in_english TEXT  , conversation_in_spanish TEXT  , block_user_status INTEGER, column_message_status INTEGER NOT NULL default 0, sync_status INTEGER NOT NULL default 0, latitude TEXT, longitude TEXT, location_detail TEXT,  FOREIGN KEY (conversation_id )  REFERENCES table_people ( conversation_id )  ON DELETE CASCADE ON UPDATE CASCADE,  UNIQUE  ( message_id ) ON CONFLICT REPLACE)";

    /**
     * Schema of the conversation list. UNIQUE (conversation_id) ON CONFLICT REPLACE means
     * inserting a row whose conversation_id already exists removes the old row and stores the new
     * one, while user_id has a plain UNIQUE constraint, so a second row for the same user_id with
     * another conversation_id fails and SQLiteDatabase.insert returns -1. user_name and
     * user_image_url are NOT NULL, which is why every insert into this table supplies them, even
     * as empty strings.
     */
    private static final String SQL_CREATE_PEOPLE_ENTRIES =
            "CREATE TABLE table_people (user_id TEXT  UNIQUE NOT NULL , id INTEGER  PRIMARY KEY AUTOINCREMENT ,user_name TEXT NOT NULL, user_image_url TEXT NOT NULL, online_status TEXT, receiver_id TEXT, last_message TEXT, last_message_id TEXT, conversation_id TEXT  , swipe_message_id TEXT, swipe_message TEXT, swipe_message_sender_id TEXT, swipe_message_mimetype TEXT, swipe_scure_url TEXT, swipe_scure_duration TEXT, swipe_scure_latitude TEXT, swipe_scure_longitude TEXT, last_message_type INTEGER, total_unread_count INTEGER, last_message_timestamp INTEGER, mute_expiry_time TEXT, block_user_status INTEGER, block_id TEXT, rest_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL, created_timestamp DATETIME  DEFAULT CURRENT_TIMESTAMP NOT NULL, sync_status INTEGER NOT NULL default 1, isAdmin INTEGER NOT NULL default 0, isPaid INTEGER NOT NULL default 0, last_message_senderId TEXT ,  UNIQUE  ( conversation_id ) ON CONFLICT REPLACE)";

    /**
     * Call request table with no unique constraint and no foreign key, so the same message_id may
     * appear many times and its rows survive deleting the people row;
     * deleteUserFromDatabaseByConversationId and clearDatabase remove them explicitly.
     */
    private static final String SQL_CREATE_CALL_REQUEST_COUNT =
            "CREATE TABLE table_call_request_count (message_id TEXT  , id INTEGER   PRIMARY KEY AUTOINCREMENT , conversation_id TEXT  , sender_id TEXT , receiver_id TEXT , timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP NOT NULL  )";


    /**
     * SQLiteOpenHelper compares this number with the one stored in the file; raising it calls
     * onUpgrade, which does nothing here, so an existing file keeps its old tables and only a new
     * install runs the CREATE strings above.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "TheVIPGROUPDB.db";
    public static final String TAG = "DatabaseHelper";
    /**
     * Shared instance handed out by getInstance; it stays null until the first call and is then
     * reused for the rest of the process.
     */
    private static DatabaseHelper mDatabaseHelperInstance;


    /**
     * Public, so code may also build separate helpers; each such helper opens its own connection
     * to the same file instead of sharing the singleton's.
     */
    public DatabaseHelper(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lazily builds the shared helper on the first call; later calls return the same object and
     * ignore the context they pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mDatabaseHelperInstance == null) {
            mDatabaseHelperInstance = new DatabaseHelper(context);
        }
        return mDatabaseHelperInstance;
    }


    /**
     * Runs once, when the database file is first created, inside the transaction SQLiteOpenHelper
     * opens for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // table_conversation is created before table_people even though it references it; SQLite
        // checks foreign keys only when rows change, not at CREATE time, so this order works.
        db.execSQL(SQL_CREATE_CHAT_ENTRIES);
        db.execSQL(SQL_CREATE_PEOPLE_ENTRIES);
        db.execSQL(SQL_CREATE_CALL_REQUEST_COUNT);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        //  Enable foreign keys constraints
        db.execSQL("PRAGMA foreign_keys=ON;");
        db.execSQL("PRAGMA case_sensitive_like=ON");
    }

    /**
     * Saves the draft text of a conversation by writing it into chat_written_text of every message
     * row of that conversation, so any of those rows later yields it. A conversation with no
     * message rows stores nothing: the update returns 0 and only the log shows it. The third
     * argument is only written to the log. SQLite errors are caught and printed, so callers get no
     * signal of failure.
     */
    public void updateChatText(String chat, String conversationID, String s) {
        try {
            SQLiteDatabase db = getWritableDatabase();
        // Reads the column list of table_conversation before writing; when the column is absent
        // the method only logs and returns without touching the table.
        boolean isColoumnExits= columnExistsInTable("table_conversation", "chat_written_text");
        if (isColoumnExits) {
            ContentValues cv = new ContentValues();
            cv.put("chat_written_text", chat);
            // Matches on conversation_id alone, so for a conversation with 50 messages the log
            // shows 50 rows updated, all holding the same text.
            long row = db.update("table_conversation", cv, "conversation_id = ?", new String[]{conversationID});
            Log.i(TAG, "Text Updated " + row + " -- " + s + " -- " + chat);
        }else {
            Log.i(TAG, "Text Updated  Coloumn is not exists.........");
        }
        }catch(SQLiteException e){
            e.printStackTrace();
        }
    }


    /**
     * Reads back the draft stored by updateChatText, taking it from the first row the query
     * returns for the conversation. Returns null when the conversation has no message rows or the
     * query throws; otherwise it returns a string, because the column is NOT NULL with an
     * empty-string default, so a conversation with no saved draft yields an empty string. The
     * first argument is not read.
     */
    public String getTypedChatText(String s, String conversationID) {
        String chattext = null;
        SQLiteDatabase db = getDatabaseInReadMode();
        if (db != null) {
            try {
                String[] projection = {
                        "chat_written_text",
                };
                String selection = "conversation_id=?";
                Cursor c = db.query(
                        "table_conversation",
                        projection,
                        selection,
                        new String[]{conversationID},
                        null,
                        null,
                        null
                );


                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    // Any row of the conversation serves, since updateChatText writes the same
                    // value into all of them.
                    chattext = c.getString(c.getColumnIndex("chat_written_text"));
                    c.close();
                    Log.i("Text Updated", chattext);
                } else if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                Log.i("Text Updated", e.toString());
            }
        }

        return chattext;
    }


    /**
     * Checks for a column without reading any data: "LIMIT 0" returns no rows but the cursor still
     * carries the column names, and getColumnIndex gives -1 for a name that is not among them. The
     * table name is concatenated into the SQL, so only a fixed table name may be passed. A
     * SQLiteException, such as for a missing table, makes the method return false, the same as a
     * missing column.
     */
    private boolean columnExistsInTable( String tableName, String columnName) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        Cursor mCursor = null;
        try {
            // The cursor is closed by the finally block on every path, including the early return
            // of true.
            mCursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            int columnIndex = mCursor.getColumnIndex(columnName);
            if (columnIndex != -1) {
                return true;
            }
        } catch (SQLiteException Exp) {
            if (db != null && mCursor != null) {
                mCursor.close();
            }
        } finally {
            if (db != null && mCursor != null) {
                mCursor.close();
            }
        }
        return false;
    }


    /**
     * Each method closes the database it got, while getInstance shares one helper, and so one
     * connection, between threads. Every caller therefore takes its own reference, and its close
     * releases only that reference instead of closing the connection under another thread.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    /**
     * Both mode methods only forward to the overridden getters, so each call adds one reference to
     * the connection and needs one close to balance it. SQLiteOpenHelper normally hands back the
     * same writable database for a read request, so "read mode" does not prevent writes.
     */
    public SQLiteDatabase getDatabaseInReadMode() {
        return getReadableDatabase();
    }

    public SQLiteDatabase getDatabaseInReadWriteMode() {
        return getWritableDatabase();
    }

    /**
     * Returns the message_id of the newest message with sync_status 1 in the conversation, ordered
     * by timestamp, or null when there is none. For rows with timestamps 100 (sync 1, "m1"), 200
     * (sync 1, "m2") and 300 (sync 0, "m3") the result is "m2", because the unsynced row is
     * filtered out before sorting.
     */
    public String getLastMessageIdFromDatabase(String conversationID) {
        String lastMessageId = null;
        SQLiteDatabase db = getDatabaseInReadMode();
        if (db != null) {
            String[] columns = {
                    "message_id"
            };

            // Only messages already synced with the server
            String selection = "sync_status=? AND conversation_id=?";
            // Argument order follows the placeholders: the literal "1" binds to sync_status and
            // the conversation id to conversation_id.
            String[] selectionArgs = {"1", conversationID};

            // How you want the results sorted in the resulting Cursor
            String sortOrder =
                    "timestamp DESC";

            // With the DESC sort, a limit of one row leaves only the newest match, so moveToFirst
            // is the only row read.
            String limit = "1";

            Cursor cursor = db.query(
                    "table_conversation",   // The table to query
                    columns,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder,              // The sort order
                    limit
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lastMessageId = cursor.getString(0);
                }
                cursor.close();
            }
            // Releases the reference taken by getDatabaseInReadMode.
            db.close();
        }
        return lastMessageId;

    }

    /**
     * Upserts one message: it first updates the row with the same message_id and conversation_id
     * and inserts only when no such row exists. Returns the new local row id after an insert, -1
     * when SQLiteDatabase.insert fails (it catches the SQL error and returns -1), and 0 when an
     * existing row was updated, so callers can tell new rows from updates only by a non-zero
     * result. sync_status and read_status are not written, so a new row gets sync_status 0 from
     * the schema default and a NULL read_status. The second parameter is not read.
     */
    public long insertConversationDetail(ConversationDetailBean oneDetail, boolean isSyncComplete) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("message_id", oneDetail.getMessageId());
        values.put("default_message_id", oneDetail.getMessageDefaultId());
        values.put("sender_id", oneDetail.getSenderId());
        values.put("conversation_id", oneDetail.getConversationId());
        values.put("mime_type", oneDetail.getMimeType());
        values.put("message_type", oneDetail.getType());
        values.put("attachment", oneDetail.getSecureUrl());
        values.put("message_desc", oneDetail.getBody());
        values.put("receiver_id", oneDetail.getReceiverId());
        // A timestamp of 0 leaves the column out, so an update keeps the stored value and an
        // insert gets the CURRENT_TIMESTAMP default.
        if (oneDetail.getTimestamp() != 0)
            values.put("timestamp", oneDetail.getTimestamp());
        values.put("is_file_downloaded", oneDetail.getIsFileDownloaded());
        values.put("file_local_path", oneDetail.getLocalFilePath());
        System.out.println("System Path " + oneDetail.getLocalFilePath());
        values.put("video_thumb", oneDetail.getVideoThumb());

        values.put("bytes", oneDetail.getBytes());
        values.put("duration", oneDetail.getDuration());
        values.put("block_user_status", oneDetail.getBlockUserStatus());

        values.put("conversation_in_english", oneDetail.getMessageInEnglish());
        values.put("conversation_in_spanish", oneDetail.getMessageInSpanish());
        values.put("is_message_translated", oneDetail.getIsTranslated());
        values.put("current_language", oneDetail.getCurrentLanguage());

        values.put("latitude", oneDetail.getLatitude());
        values.put("longitude", oneDetail.getLongitude());
        values.put("location_detail", oneDetail.getLocationDetail());


        // Each bean getter goes into the column paired with it here, and the readers in
        // getPreviousMessageFromDBAscending and getConversationMessageHistory pass those columns
        // back to the setters paired the same way, so values round-trip; changing the pairing on
        // one side alone would swap the two fields on reload.
        values.put("swipe_message_id", oneDetail.getSwipeMessage());
        values.put("swipe_message", oneDetail.getSwipeMessageId());
        values.put("swipe_message_sender_id", oneDetail.getSwipeSenderId());
        values.put("swipe_message_mimetype", oneDetail.getSwipeMimeType());
        values.put("swipe_scure_url", oneDetail.getSwipeSecureUrl());
        values.put("swipe_scure_duration", oneDetail.getSwipeDuration());
        values.put("swipe_scure_latitude", oneDetail.getSwipeLatitude());
        values.put("swipe_scure_longitude", oneDetail.getSwipeLongitude());


        String created_timestamp = oneDetail.getCreatedAt();
        String rest_timestamp = oneDetail.getUpdatedAt();

        // The server times are written only when ValidationUtils.isFieldEmpty reports them
        // non-empty; otherwise an update keeps the stored value and an insert takes the
        // CURRENT_TIMESTAMP default.
        if (!ValidationUtils.isFieldEmpty(created_timestamp))
            values.put("created_timestamp", created_timestamp);
        if (!ValidationUtils.isFieldEmpty(rest_timestamp))
            values.put("rest_timestamp", rest_timestamp);

        if (db.isOpen()) {
            Log.i(TAG, "Message Row inserted: " + "DB Open");
        } else
            Log.i(TAG, "Message Row inserted: " + "DB Closed");
        // The update writes every collected column, including message_id and conversation_id,
        // which match the WHERE values and so stay unchanged.
        int row = db.update("table_conversation", values, "message_id=? AND conversation_id=?", new String[]{oneDetail.getMessageId(), oneDetail.getConversationId()});
        if (row == 0) {
            // Reached only when no row matched. The unique message_id constraint still applies
            // here, so an existing row with the same message_id under another conversation_id is
            // not treated as a match by the update above.
            long rowID = db.insert("table_conversation", null, values);
            Log.i(TAG, "Message Row inserted: " + rowID);
            Log.i(TAG, "SyncStatus inserted: " + oneDetail.getConversationId() + " , " + oneDetail.getLocalDBId());

            return rowID;
        } else return 0;


    }

    /**
     * Sets sync_status to 3 on the single row whose local id is localDBID. The value written is
     * the same whatever the arguments hold, and messageID appears only in the log, so the row is
     * chosen by localDBID alone. synchronized on the helper, so it never runs at the same time as
     * the other synchronized methods of the shared instance.
     */
    public synchronized void updateSyncStatus(String messageID, int errorCode, String localDBID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();

        if (db.isOpen()) {
            Log.i(TAG, "SyncStatus: " + "DB Open");
        } else
            Log.i(TAG, "SyncStatus: " + "DB Closed");

        Log.i(TAG, "SyncStatus: " + messageID + " - " + localDBID);


        ContentValues values = new ContentValues();
        // The value is put as the string "3"; the column's INTEGER affinity stores it as the
        // number 3, so later comparisons with numbers or with bound "3" both match.
        values.put("sync_status", "3");
        long rowID = db.update("table_conversation", values, "id=?", new String[]{localDBID});
        System.out.println("SyncStatus-- " + rowID);
    }

    /**
     * Upserts a list of messages in one transaction, so either all rows are written or, on an
     * exception, none are. Items of type 1 are skipped. Unlike insertConversationDetail, this path
     * writes sync_status and read_status from the bean but not receiver_id or default_message_id,
     * so an update here leaves those two columns as they were and an insert leaves them NULL. An
     * empty list commits an empty transaction.
     */
    public void insertMessageDetailDatabase(ArrayList<ConversationDetailBean> dataList) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (ConversationDetailBean oneDetail : dataList) {
                // type 1 entries are date headers and are not stored
                if (oneDetail.getType() != 1) {
                    // One ContentValues is reused for the whole loop; clearing it stops an
                    // optional key such as timestamp or created_timestamp set for one item from
                    // being written again for the next item that lacks it.
                    values.clear();
                    values.put("message_id", oneDetail.getMessageId());
                    values.put("sender_id", oneDetail.getSenderId());
                    values.put("conversation_id", oneDetail.getConversationId());
                    values.put("mime_type", oneDetail.getMimeType());
                    values.put("message_type", oneDetail.getType());
                    values.put("attachment", oneDetail.getSecureUrl());
                    values.put("message_desc", oneDetail.getBody());
                    if (oneDetail.getTimestamp() != 0)
                        values.put("timestamp", oneDetail.getTimestamp());
                    values.put("sync_status", oneDetail.getSyncStatus());
                    values.put("read_status", oneDetail.getReadStatus());
                    values.put("is_file_downloaded", oneDetail.getIsFileDownloaded());
                    values.put("file_local_path", oneDetail.getLocalFilePath());
                    values.put("video_thumb", oneDetail.getVideoThumb());
                    values.put("bytes", oneDetail.getBytes());
                    values.put("duration", oneDetail.getDuration());
                    values.put("block_user_status", oneDetail.getBlockUserStatus());

                    values.put("conversation_in_english", oneDetail.getMessageInEnglish());
                    values.put("conversation_in_spanish", oneDetail.getMessageInSpanish());
                    values.put("is_message_translated", oneDetail.getIsTranslated());
                    values.put("current_language", oneDetail.getCurrentLanguage());

                    values.put("latitude", oneDetail.getLatitude());
                    values.put("longitude", oneDetail.getLongitude());
                    values.put("location_detail", oneDetail.getLocationDetail());


                    values.put("swipe_message_id", oneDetail.getSwipeMessage());
                    values.put("swipe_message", oneDetail.getSwipeMessageId());
                    values.put("swipe_message_sender_id", oneDetail.getSwipeSenderId());
                    values.put("swipe_message_mimetype", oneDetail.getSwipeMimeType());
                    values.put("swipe_scure_url", oneDetail.getSwipeSecureUrl());
                    values.put("swipe_scure_duration", oneDetail.getSwipeDuration());
                    values.put("swipe_scure_latitude", oneDetail.getSwipeLatitude());
                    values.put("swipe_scure_longitude", oneDetail.getSwipeLongitude());

                    String created_timestamp = oneDetail.getCreatedAt();
                    String rest_timestamp = oneDetail.getUpdatedAt();

                    if (!ValidationUtils.isFieldEmpty(created_timestamp))
                        values.put("created_timestamp", created_timestamp);
                    if (!ValidationUtils.isFieldEmpty(rest_timestamp))
                        values.put("rest_timestamp", rest_timestamp);

                    // Same update-then-insert rule as insertConversationDetail: a match on both
                    // message_id and conversation_id is overwritten, anything else is inserted.
                    int rows = db.update("table_conversation", values, "message_id=? AND conversation_id=?", new String[]{oneDetail.getMessageId(), oneDetail.getConversationId()});
                    if (rows == 0) {
                        long rowID = db.insert("table_conversation", null, values);
                        Log.i(TAG, "Message Row inserted: " + rowID);
                    }
                }
            }
            // Reached only when every item was handled without an exception; without this call,
            // endTransaction rolls back all rows written in the loop.
            db.setTransactionSuccessful();

        } finally {
            // endTransaction has to run before close, which releases the reference taken at the
            // start; the finally block does both even when an item throws, and the exception then
            // reaches the caller.
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Rewrites the row whose local id is localDBID with the message_id, attachment, status and
     * size the bean now holds, so the message_id of an existing row can be replaced here. The
     * body, type, conversation and sender are left untouched. The timestamp and server times are
     * only written when present, by the same rules as insertConversationDetail.
     */
    public void updateConversationDetail(ConversationDetailBean oneDetail, String localDBID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();

        ContentValues values = new ContentValues();
        // message_id is unique in the table; if another row already holds the new value, the
        // update fails with a constraint error that reaches the caller.
        values.put("message_id", oneDetail.getMessageId());
        values.put("attachment", oneDetail.getSecureUrl());
        if (oneDetail.getTimestamp() != 0)
            values.put("timestamp", oneDetail.getTimestamp());
        values.put("sync_status", oneDetail.getSyncStatus());
        values.put("read_status", oneDetail.getReadStatus());
        values.put("is_file_downloaded", oneDetail.getIsFileDownloaded());
        values.put("bytes", oneDetail.getBytes());


        String created_timestamp = oneDetail.getCreatedAt();
        String rest_timestamp = oneDetail.getUpdatedAt();

        if (!ValidationUtils.isFieldEmpty(created_timestamp))
            values.put("created_timestamp", created_timestamp);
        if (!ValidationUtils.isFieldEmpty(rest_timestamp))
            values.put("rest_timestamp", rest_timestamp);

        long rows = db.update("table_conversation", values, "id=?", new String[]{localDBID});
        Log.i(TAG, "Message Row inserted: " + rows);

    }

    /**
     * Overloads named updateUploadFileStatus match rows by the local id column, while the
     * updateUploadFileStatus1 overloads below match by message_id; the int argument always goes
     * into is_file_downloaded. This one changes only that column.
     */
    public void updateUploadFileStatus(int sync, String localID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("is_file_downloaded", sync);
        long row = db.update("table_conversation", values, "id=?", new String[]{localID});
        Log.i(TAG, "Message Row cancel: " + row);
    }

    /**
     * Besides is_file_downloaded, copies block, read and sync status from the bean onto the row
     * found by the bean's own local id.
     */
    public void updateUploadFileStatus(int sync, ConversationDetailBean oneDetail) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("block_user_status", oneDetail.getBlockUserStatus());
        values.put("read_status", oneDetail.getReadStatus());
        values.put("sync_status", oneDetail.getSyncStatus());
        values.put("is_file_downloaded", sync);
        long rows = db.update("table_conversation", values, "id=?", new String[]{oneDetail.getLocalDBId()});
    }

    /**
     * Writes whatever columns the caller put into values onto the row with this local id; an empty
     * ContentValues makes SQLiteDatabase.update throw IllegalArgumentException.
     */
    public void updateUploadFileStatus(String localID, ContentValues values) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        long row = db.update("table_conversation", values, "id=?", new String[]{localID});
    }

    /**
     * Same as the first overload but the row is chosen by message_id.
     */
    public void updateUploadFileStatus1(int i, String messageID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("is_file_downloaded", i);
        long row = db.update("table_conversation", values, "message_id=?", new String[]{messageID});
    }

    /**
     * Sets the file status and the stored local file path together for the row with this
     * message_id.
     */
    public void updateUploadFileStatus1(int sync, String messageID, String localPath) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("is_file_downloaded", sync);
        values.put("file_local_path", localPath);
        long row = db.update("table_conversation", values, "message_id=?", new String[]{messageID});
    }

    /**
     * Applies caller-built values to the row whose message_id equals the first argument, despite
     * the parameter name.
     */
    public void updateUploadFileStatus1(String localID, ContentValues values) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        long row = db.update("table_conversation", values, "message_id=?", new String[]{localID});
    }


    /**
     * Sets read_status to statusSent on every row of the conversation whose read_status is
     * currently 1; rows with any other status, or a NULL status, are left alone. myID is not read.
     */
    public synchronized void updateDeliveredStatus(String myID, String conversationID, int statusSent) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("read_status", statusSent);
        long rows = db.update("table_conversation", values, "conversation_id=? AND read_status=? And read_status=?", new String[]{conversationID, "1", "1"});
    }

    /**
     * Marks as read every message that otherUserID sent in the conversation up to and including
     * the message messageId. It first reads that message's timestamp, then updates rows of the
     * same conversation from that sender with timestamp not later than it, skipping rows with
     * read_status 0 or sync_status 0. Example: with the reference message at 1000 and that
     * sender's rows at 900, 1000 and 1100, the first two get statusRead. When messageId is not
     * stored, the cursor is closed and nothing changes.
     */
    public synchronized void updateReadStatus(String messageId, String conversationID, int statusRead, String otherUserID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        // Matches message_id across all conversations; the column is unique, so at most one row
        // comes back.
        Cursor cursor = db.query("table_conversation", null,
                "message_id=? ", new String[]{messageId}, null, null, null);
        long timeStamp = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                cursor.close();
                ContentValues values = new ContentValues();
                values.put("read_status", statusRead);
                // The timestamp is bound as text; because the column has numeric affinity, SQLite
                // converts the bound value to a number before comparing, so "1000" compares as
                // 1000 rather than as a string.
                long rows = db.update("table_conversation", values, "read_status!=? AND conversation_id=? AND timestamp<=? AND sender_id=? AND sync_status!=?", new String[]{"0", conversationID, String.valueOf(timeStamp), otherUserID, "0"});
                System.out.println("Response Read status update " + rows);
            } else {
                cursor.close();
            }
        }
    }


    /**
     * Same update as updateReadStatus without the lookup: the messageId argument is bound directly
     * as the timestamp cutoff, so callers pass a timestamp such as "1000" here, and every
     * unread-eligible row from otherUserID at or before it is updated.
     */
    public synchronized void updateReadStatusWithTimeStamp(String messageId, String conversationID, int statusRead, String otherUserID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();

        ContentValues values = new ContentValues();
        values.put("read_status", statusRead);
        long rows = db.update("table_conversation", values, "read_status!=? AND conversation_id=? AND timestamp<=? AND sender_id=? AND sync_status!=?", new String[]{"0", conversationID, String.valueOf(messageId), otherUserID, "0"});
        System.out.println("Response Read status update " + rows);
    }



    /**
     * Also takes a timestamp cutoff in messageId, but with different filters from the other read
     * methods: it changes rows whose sender is anyone except otherUserID, skips rows already at
     * read_status 4 instead of 0, and ignores sync_status.
     */
    public synchronized void updateReadStatusNotification(String messageId, String conversationID, int statusRead, String otherUserID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();

        ContentValues values = new ContentValues();
        values.put("read_status", statusRead);
        // A NULL read_status makes "read_status!=?" unknown rather than true, so rows never given
        // a status are not changed by this update.
        long rows = db.update("table_conversation", values, "read_status!=? AND conversation_id=? AND timestamp<=? AND sender_id!=?", new String[]{"4", conversationID, String.valueOf(messageId), otherUserID});
        System.out.println("Response Read status update " + rows);
    }

    /**
     * Empties all three tables; each delete with a null WHERE removes every row. Any exception is
     * printed and swallowed, so a failure partway, such as after the message delete, leaves the
     * later tables untouched with no signal to the caller.
     */
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            int rows = db.delete("table_conversation", null, null);
            int clearUser = db.delete("table_people", null, null);
            int requestCount = db.delete("table_call_request_count", null, null);
            System.out.print(rows + " conversation  delete" + clearUser);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns, as text, the largest timestamp among the conversation's messages with sync_status 1
     * and a message_type other than 1. Example: synced rows at 100 and 250 give "250". When no row
     * qualifies, MAX still yields one row holding NULL, getString returns null, and the check
     * below turns it into an empty string.
     */
    public synchronized String getLastSyncedCreatedAt(String conversationID) {
        String createdTimestamp = "";
        SQLiteDatabase db = getDatabaseInReadMode();
        if (db != null) {
            // An aggregate as the only column makes the query return exactly one row, whether or
            // not rows match.
            String[] columns = {
                    "MAX(timestamp)"
            };
            String selection = "sync_status=? AND conversation_id=? AND message_type!=?";
            String[] selectionArgs = {"1", conversationID, "1"};

            Cursor cursor = db.query(
                    "table_conversation",   // The table to query
                    columns,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                createdTimestamp = cursor.getString(0);
                cursor.close();
            }
            db.close();
        }
        // Catches the NULL from MAX over no rows, so callers get "" rather than null.
        if (createdTimestamp == null)
            createdTimestamp = "";
        return createdTimestamp;
    }

    /**
     * Returns a live cursor over every distinct row of table_people; the caller owns it and must
     * close it. The database reference taken here is not released by this method. Returns null
     * only when no database was obtained.
     */
    public Cursor getAllUsers() {
        SQLiteDatabase db = getDatabaseInReadMode();
        Cursor data = null;
        if (db != null) {
            data = db.query(true, "table_people", null,
                    null, null, null, null, null, null);
        }
        return data;

    }


    /**
     * Inserts a minimal conversation row: the partner's id, name and image plus the conversation
     * id passed in mode. Because conversation_id is ON CONFLICT REPLACE, an existing row with that
     * conversation id is replaced and its summary fields are lost; a user_id already used by
     * another conversation makes the insert return -1.
     */
    public long insertConversationIDUserInDatabase(ConversationUserBean user, String mode) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_id", user.getReceiverId());
        values.put("user_name", user.getReceiverName());
        values.put("user_image_url", user.getReceiverImage());

        values.put("conversation_id", mode);
        long rowID = db.insert("table_people", null, values);

        return rowID;

    }

    /**
     * Inserts every conversation in the map within one transaction. The ContentValues is not
     * cleared, but each pass puts the same keys, so every insert carries only the current bean's
     * data. An insert that violates the user_id constraint returns -1 and the loop goes on, since
     * SQLiteDatabase.insert catches that error, so the other rows still commit.
     */
    public void insertUserInDatabase(Map<String, ConversationUserBean> map) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            for (ConversationUserBean one : map.values()) {
                values.put("user_id", one.getReceiverId());
                values.put("user_name", one.getReceiverName());
                values.put("user_image_url", one.getReceiverImage());
                values.put("conversation_id", one.getConversationId());
                values.put("last_message", one.getLastMessage());
                Log.d("LastMessageType", one.getLastMessageType() + "  3");

                values.put("last_message_type", one.getLastMessageType());
                values.put("last_message_timestamp", one.getTimeStamp());
                values.put("last_message_id", one.getLastMessageId());
                values.put("online_status", one.getOnlineStatus());
                values.put("total_unread_count", one.getUnread());
                values.put("mute_expiry_time", one.getExpiryTime());
                values.put("block_user_status", one.getBlockedUserStatus());
                values.put("block_id", one.getBlockId());
                values.put("isAdmin", one.getIsAdmin());
                values.put("isPaid", one.getIsPaid());

                // A bean whose conversation_id is already stored replaces that row through the
                // table's REPLACE rule rather than failing.
                db.insert("table_people", null, values);

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Inserts a conversation row that carries the conversation id and last-message summary but no
     * profile. Returns the new row id, -1 from a failed insert, or 0 when an exception is thrown
     * before or during the insert.
     */
    public long insertUserInDatabaseWithoutConversationID(ConversationUserBean user) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        try {
            long row = 0;
            ContentValues values = new ContentValues();
            values.put("user_id", user.getReceiverId());
            // Empty strings satisfy the NOT NULL constraints on the name and image columns until
            // updateUserInfoInDatabase fills them.
            values.put("user_name", "");
            values.put("user_image_url", "");
            values.put("conversation_id", user.getConversationId());
            values.put("last_message", user.getLastMessage());
            values.put("last_message_type", user.getLastMessageType());
            Log.d("LastMessageType", user.getLastMessageType() + "  4");
            values.put("last_message_timestamp", user.getTimeStamp());
            values.put("last_message_id", user.getLastMessageId());

            row = db.insert("table_people", null, values);

            return row;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same upsert as insertConversationDetail, except the row is filed under the conversationID
     * argument instead of the bean's own conversation id, both in the stored column and in the
     * update match. The log still prints the bean's conversation id. Returns the new row id, -1 on
     * insert failure, or 0 when an existing row was updated.
     */
    public long insertUserChatDetailsWithRandomID(ConversationDetailBean oneDetail, boolean isSyncComplete, String conversationID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("message_id", oneDetail.getMessageId());
        values.put("default_message_id", oneDetail.getMessageDefaultId());
        values.put("sender_id", oneDetail.getSenderId());
        // A conversation id with no row in table_people makes the insert fail the foreign key
        // check and return -1.
        values.put("conversation_id", conversationID);
        values.put("mime_type", oneDetail.getMimeType());
        values.put("message_type", oneDetail.getType());
        values.put("attachment", oneDetail.getSecureUrl());
        values.put("message_desc", oneDetail.getBody());
        values.put("receiver_id", oneDetail.getReceiverId());
        if (oneDetail.getTimestamp() != 0)
            values.put("timestamp", oneDetail.getTimestamp());
        values.put("is_file_downloaded", oneDetail.getIsFileDownloaded());
        values.put("file_local_path", oneDetail.getLocalFilePath());
        System.out.println("System Path " + oneDetail.getLocalFilePath());
        values.put("video_thumb", oneDetail.getVideoThumb());

        values.put("bytes", oneDetail.getBytes());
        values.put("duration", oneDetail.getDuration());
        values.put("block_user_status", oneDetail.getBlockUserStatus());

        values.put("conversation_in_english", oneDetail.getMessageInEnglish());
        values.put("conversation_in_spanish", oneDetail.getMessageInSpanish());
        values.put("is_message_translated", oneDetail.getIsTranslated());
        values.put("current_language", oneDetail.getCurrentLanguage());

        values.put("latitude", oneDetail.getLatitude());
        values.put("longitude", oneDetail.getLongitude());
        values.put("location_detail", oneDetail.getLocationDetail());


        values.put("swipe_message_id", oneDetail.getSwipeMessage());
        values.put("swipe_message", oneDetail.getSwipeMessageId());
        values.put("swipe_message_sender_id", oneDetail.getSwipeSenderId());
        values.put("swipe_message_mimetype", oneDetail.getSwipeMimeType());
        values.put("swipe_scure_url", oneDetail.getSwipeSecureUrl());
        values.put("swipe_scure_duration", oneDetail.getSwipeDuration());
        values.put("swipe_scure_latitude", oneDetail.getSwipeLatitude());
        values.put("swipe_scure_longitude", oneDetail.getSwipeLongitude());


        String created_timestamp = oneDetail.getCreatedAt();
        String rest_timestamp = oneDetail.getUpdatedAt();

        if (!ValidationUtils.isFieldEmpty(created_timestamp))
            values.put("created_timestamp", created_timestamp);
        if (!ValidationUtils.isFieldEmpty(rest_timestamp))
            values.put("rest_timestamp", rest_timestamp);

        if (db.isOpen()) {
            Log.i(TAG, "Message Row inserted: " + "DB Open");
        } else
            Log.i(TAG, "Message Row inserted: " + "DB Closed");
        // The match uses the conversationID argument, so a row stored earlier under the bean's own
        // id is not found and a fresh insert is attempted.
        int row = db.update("table_conversation", values, "message_id=? AND conversation_id=?", new String[]{oneDetail.getMessageId(), conversationID});
        if (row == 0) {
            long rowID = db.insert("table_conversation", null, values);
            Log.i(TAG, "Message Row inserted: " + rowID);
            Log.i(TAG, "SyncStatus inserted: " + oneDetail.getConversationId() + " , " + oneDetail.getLocalDBId());

            return rowID;
        } else return 0;


    }

    /**
     * Moves a conversation from the id random to the id server. The first update renames the
     * people row; with foreign keys on, its ON UPDATE CASCADE already rewrites the matching
     * message rows, and the second update then handles message rows still carrying random. Returns
     * how many people rows changed, so 0 means no conversation had that id.
     */
    public long updateConversationID(String random, String server) {
        SQLiteDatabase db = getWritableDatabase();
        long row = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("conversation_id", server);
            // If server is already used by another people row, the REPLACE rule on conversation_id
            // removes that other row to make room.
            row = db.update("table_people", values, "conversation_id=?", new String[]{random});
            db.update("table_conversation", values, "conversation_id=?", new String[]{random});

            Log.i(TAG, "Row Updated: " + row + " -- ");
        } finally {
            db.close();
        }
        return row;
    }

    /**
     * Updates profile and state columns of existing conversation rows in one transaction, matching
     * by conversation_id; beans with no stored row change nothing and are not inserted. When
     * isImageUpdated is false the last-message columns are never put into the values, so the
     * stored summary stays as it was.
     */
    public void updateUserInfoInDatabase(ArrayList<ConversationUserBean> dataList, boolean isImageUpdated) {


        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues values = new ContentValues();
            for (ConversationUserBean one : dataList) {

                values.put("user_name", one.getReceiverName());
                values.put("user_image_url", one.getReceiverImage());
                values.put("online_status", one.getOnlineStatus());
                values.put("total_unread_count", one.getUnread());
                values.put("mute_expiry_time", one.getExpiryTime());
                values.put("block_user_status", one.getBlockedUserStatus());
                values.put("block_id", one.getBlockId());

                // Because the flag is fixed for the whole call, the reused ContentValues holds the
                // same set of keys for every bean and no value leaks between iterations.
                if (isImageUpdated) {
                    values.put("last_message", one.getLastMessage());
                    values.put("last_message_type", one.getLastMessageType());
                    Log.d("LastMessageType", one.getLastMessageType() + "  5");
                    Log.d("LastMessageType", one.getLastMessageType() + "");

                    values.put("last_message_timestamp", one.getTimeStamp());
                    values.put("last_message_id", one.getLastMessageId());
                }
                values.put("isAdmin", one.getIsAdmin());
                values.put("isPaid", one.getIsPaid());
                long row = db.update("table_people", values, "conversation_id=?", new String[]{one.getConversationId()});
                Log.i(TAG, "Row inserted: " + row);

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Deletes the listed conversations in one transaction; with foreign keys on, each deleted
     * people row also deletes its messages through ON DELETE CASCADE. The call request rows are
     * not touched here.
     */
    public void deleteUserFromDatabase(ArrayList<String> conversationIds) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String one : conversationIds) {
                // An id with no row deletes nothing and the loop continues.
                long row = db.delete("table_people", "conversation_id=?", new String[]{one});
                Log.i(TAG, "Row inserted: " + row);

            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Removes one conversation from all three tables. The message delete finds rows only if the
     * cascade did not already remove them; the call request delete is needed because that table
     * has no foreign key. Exceptions are printed and swallowed.
     */
    public void deleteUserFromDatabaseByConversationId(String conversationId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            long row = db.delete("table_people", "conversation_id=?", new String[]{conversationId});

            long row1 = db.delete("table_conversation", "conversation_id=?", new String[]{conversationId});

            // row2 is not logged; the log line concatenates the two counts without a separator, so
            // 1 and 12 print as "112".
            long row2 = db.delete("table_call_request_count", "conversation_id=?", new String[]{conversationId});

            Log.i(TAG, "Row inserted: " + row + row1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the timestamp text of the newest message whose sender_id is the literal "1", or an
     * empty string when there is none or the query throws. The limit of one row after sorting by
     * timestamp descending leaves just the newest match.
     */
    public String getLastMessageTimeStampOfAdmin() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query(true, "table_conversation",
                    new String[]{"timestamp"},
                    "sender_id=?",
                    new String[]{"1"}, null, null, "timestamp DESC",
                    "1");
            if (c != null) {
                if (c.moveToFirst()) {
                    String timestamp = c.getString(c.getColumnIndex("timestamp"));
                    c.close();
                    return timestamp;
                }
                c.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Builds the conversation list from every row of table_people, newest last_message_timestamp
     * first. Each row becomes a ConversationUserBean with the profile, summary, block, mute and
     * admin fields; a relative time label is added only for a non-zero timestamp. Returns an empty
     * list when there are no rows. The otherID argument is not read.
     */
    public ArrayList<ConversationUserBean> getAllUserMessage(String otherID, Context mContext) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ConversationUserBean> conversationUserBeanArrayList = new ArrayList<>();
        if (db != null) {
            // A row whose last_message_timestamp is NULL or an empty string sorts after the
            // numeric ones under DESC in SQLite, so cleared conversations come last.
            Cursor c = db.query(true, "table_people",
                    null,
                    null, null, null, null, "last_message_timestamp DESC",
                    null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String userId = c.getString(c.getColumnIndex("user_id"));
                        int _ID = c.getInt(c.getColumnIndex("id"));
                        String conversationId = c.getString(c.getColumnIndex("conversation_id"));
                        String userName = c.getString(c.getColumnIndex("user_name"));
                        String userImageUrl = c.getString(c.getColumnIndex("user_image_url"));
                        String onlineStatus = c.getString(c.getColumnIndex("online_status"));
                        int unreadCount = c.getInt(c.getColumnIndex("total_unread_count"));
                        String lastMessage = c.getString(c.getColumnIndex("last_message"));
                        String lastMessageId = c.getString(c.getColumnIndex("last_message_id"));
                        int iLastMessageType = c.getInt(c.getColumnIndex("last_message_type"));
                        long iLastMessageTimestamp = c.getLong(c.getColumnIndex("last_message_timestamp"));
                        String lastMessageSenderId = c.getString(c.getColumnIndex("last_message_senderId"));
                        String muteExpiryTime = c.getString(c.getColumnIndex("mute_expiry_time"));
                        int blockUserStatus = c.getInt(c.getColumnIndex("block_user_status"));
                        String blockId = c.getString(c.getColumnIndex("block_id"));
                        int isAdmin = c.getInt(c.getColumnIndex("isAdmin"));
                        int isPaid = c.getInt(c.getColumnIndex("isPaid"));
                        ConversationUserBean b = new ConversationUserBean();
                        b.setConversationId(conversationId);
                        b.setReceiverName(userName);
                        b.setReceiverId(userId);
                        Log.d("ReceiverID 3", userId);
                        b.setReceiverImage(userImageUrl);
                        b.setOnlineStatus(onlineStatus);
                        b.setLastMessage(lastMessage);
                        b.setLastMessageId(lastMessageId);
                        b.setLastMessageType(iLastMessageType);
                        b.setTimeStamp(iLastMessageTimestamp);
                        b.setBlockedUserStatus(blockUserStatus);
                        b.setBlockId(blockId);
                        b.setExpiryTime(muteExpiryTime);
                        b.setIsAdmin(isAdmin);
                        b.setIsPaid(isPaid);
                        b.setLastMessageSenderId(lastMessageSenderId);
                        // NULL or "" in last_message_timestamp reads back as 0 through getLong,
                        // which is what clearConversation leaves behind, so such rows get no time
                        // label.
                        if (iLastMessageTimestamp != 0)
                            b.setLastMessageTimestamp(DateFormatManger.getTimeAgo(iLastMessageTimestamp, mContext));
                        b.setUnread(unreadCount);

                        conversationUserBeanArrayList.add(b);


                    } while (c.moveToNext());


                }
                c.close();

            }
            db.close();
        }
        return conversationUserBeanArrayList;


    }

    /**
     * Reads messages of a conversation and returns them with date headers in reverse of the order
     * read. With no lastMessageId it reads the whole conversation by created_timestamp ascending;
     * otherwise up to 20 rows whose local id is greater than lastMessageId. Every item is inserted
     * at index 0: rows A and B of day 1 then C of day 2 give [C, H2, B, A, H1], so each header
     * follows the messages of its day in the list. An exception ends the read and returns what was
     * gathered.
     */
    public ArrayList<ConversationDetailBean> getPreviousMessageFromDB1(String conversationId, String lastMessageId, Context mContext) {
        ArrayList<ConversationDetailBean> detailsList = new ArrayList<>();
        String lastDate = null;
        try {

            String limit = "20";
            SQLiteDatabase db = getDatabaseInReadMode();
            if (db != null) {
                Cursor c = null;
                // lastMessageId is bound as text against the integer id column; the column's
                // integer affinity turns "15" into 15 before the comparison.
                if (ValidationUtils.isFieldEmpty(lastMessageId))
                    c = db.query("table_conversation",
                            null,
                            "conversation_id=?",
                            new String[]{conversationId}, null, null, "created_timestamp ASC",
                            null);

                else
                    c = db.query("table_conversation",
                            null,
                            "id>? AND conversation_id=?",
                            new String[]{lastMessageId, conversationId}, null, null, null,
                            limit);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {

                            long timeStamp = c.getLong(c.getColumnIndex("timestamp"));
                            String date = DateFormatManger.getChatHeader(timeStamp);
                            if (lastDate == null || !lastDate.equals(date)) {
                                ConversationDetailBean bean = new ConversationDetailBean();
                                // type 1 marks a date header row
                                bean.setType(1);
                                bean.setBody(DateFormatManger.manageChatHeader(timeStamp, mContext));
                                bean.setDateHeader(date);
                                // Inserting at index 0 before the message itself is inserted at
                                // index 0 places the header just after the first message of its
                                // day.
                                detailsList.add(0, bean);
                                lastDate = date;
                            }

                            ConversationDetailBean bean = new ConversationDetailBean();

                            String localDBId = c.getString(c.getColumnIndex("id"));
                            int type = c.getInt(c.getColumnIndex("message_type"));
                            String body = c.getString(c.getColumnIndex("message_desc"));
                            bean.setType(type);
                            bean.setBody(body);

                            bean.setLocalDBId(localDBId);
                            String messageId = c.getString(c.getColumnIndex("message_id"));
                            String senderId = c.getString(c.getColumnIndex("sender_id"));
                            String receiverId = c.getString(c.getColumnIndex("receiver_id"));
                            String conId = c.getString(c.getColumnIndex("conversation_id"));
                            String secureUrl = c.getString(c.getColumnIndex("attachment"));
                            int syncStatus = c.getInt(c.getColumnIndex("sync_status"));
                            int readStatus = c.getInt(c.getColumnIndex("read_status"));
                            int fileStatus = c.getInt(c.getColumnIndex("is_file_downloaded"));
                            String localPath = c.getString(c.getColumnIndex("file_local_path"));
                            String videoThumb = c.getString(c.getColumnIndex("video_thumb"));
                            long iCreatedTimestamp = c.getLong(c.getColumnIndex("created_timestamp"));
                            String iCreatedTimestamp1 = c.getString(c.getColumnIndex("created_timestamp"));
                            int fileCompression = c.getInt(c.getColumnIndex("is_File_compressed"));
                            int isTranslated = c.getInt(c.getColumnIndex("is_message_translated"));
                            int currentLanguage = c.getInt(c.getColumnIndex("current_language"));
                            String messageInEnglish = c.getString(c.getColumnIndex("conversation_in_english"));
                            String messageInSpanish = c.getString(c.getColumnIndex("conversation_in_spanish"));
                            bean.setIsTranslated(isTranslated);
                            bean.setCurrentLanguage(currentLanguage);
                            bean.setMessageInEnglish(messageInEnglish);
                            bean.setMessageInSpanish(messageInSpanish);
                            System.out.println("message desc " + body);
                            System.out.println("message createdAt " + iCreatedTimestamp1);
                            // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss form that the
                            // CURRENT_TIMESTAMP default produces; other text makes it throw
                            // IllegalArgumentException, which the outer catch turns into an early
                            // return of the rows read so far.
                            System.out.println("message createdAt1 " + Timestamp.valueOf(iCreatedTimestamp1));
                            System.out.println("message timeStamp " + c.getString(c.getColumnIndex("timestamp")));
                            long iRestTimestamp = c.getLong(c.getColumnIndex("rest_timestamp"));
                            long bytes = c.getLong(c.getColumnIndex("bytes"));
                            long duration = c.getLong(c.getColumnIndex("duration"));
                            String mime_type = c.getString(c.getColumnIndex("mime_type"));
                            String downloadId = c.getString(c.getColumnIndex("downloadId"));
                            bean.setMessageId(messageId);
                            bean.setSenderId(senderId);
                            bean.setReceiverId(receiverId);
                            bean.setConversationId(conId);
                            bean.setTimestamp(timeStamp);
                            bean.setSecureUrl(secureUrl);
                            bean.setSyncStatus(syncStatus);
                            bean.setReadStatus(readStatus);
                            bean.setIsFileDownloaded(fileStatus);
                            bean.setLocalFilePath(localPath);
                            bean.setVideoThumb(videoThumb);
                            bean.setBytes(bytes);
                            bean.setDate(DateFormatManger.getTimeOnly(timeStamp));
                            bean.setDateHeader(date);
                            bean.setDownloadId(downloadId);
                            bean.setMimeType(mime_type);
                            bean.setCreatedAt(iCreatedTimestamp1);
                            bean.setDuration(duration);
                            bean.setIsFileCompress(fileCompression);


                            detailsList.add(0, bean);
                        } while (c.moveToNext());


                    }
                    c.close();
                }
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailsList;
    }


    /**
     * Reads a page of messages in ascending time order with date headers appended in order. With
     * no lastTimestamp it takes the 40 newest rows and reorders them oldest first through the
     * subquery; otherwise it takes every row older than lastTimestamp, oldest first, with no
     * limit. lastDate is the day of the item shown next to this page, so a first row on that same
     * day gets no extra header.
     */
    public ArrayList<ConversationDetailBean> getPreviousMessageFromDBAscending
            (String conversationId, String lastTimestamp, String lastDate, Context mContext) {
        ArrayList<ConversationDetailBean> detailsList = new ArrayList<>();
        try {
            SQLiteDatabase db = getDatabaseInReadMode();
            if (db != null) {
                Cursor c = null;

                // The inner query sorts newest first to pick the latest 40, and the outer ORDER BY
                // flips them; sorting ascending with LIMIT 40 directly would pick the oldest 40
                // instead.
                if (ValidationUtils.isFieldEmpty(lastTimestamp))
                    c = db.rawQuery(" SELECT * FROM ( select * from table_conversation where conversation_id=?" +
                            " order by timestamp DESC LIMIT 40 ) order by timestamp ASC", new String[]{conversationId});
                else
                    c = db.query("table_conversation",
                            null,
                            "timestamp<? AND conversation_id=?",
                            new String[]{lastTimestamp, conversationId}, null, null, "timestamp ASC",
                            null);


                if (c != null) {
                    if (c.moveToFirst()) {
                        do {

                            long timeStamp = c.getLong(c.getColumnIndex("timestamp"));
                            String date = DateFormatManger.getChatHeader(timeStamp);
                            // Example: lastDate "D1" and rows on D1, D1, D2 give [r1, r2, H(D2),
                            // r3], since only the change to D2 adds a header.
                            if (lastDate == null || !lastDate.equals(date)) {
                                ConversationDetailBean bean = new ConversationDetailBean();
                                // type 1 marks a date header row
                                bean.setType(1);
                                bean.setBody(DateFormatManger.manageChatHeader(timeStamp, mContext));
                                bean.setDateHeader(date);
                                detailsList.add(bean);
                                lastDate = date;
                            }

                            ConversationDetailBean bean = new ConversationDetailBean();

                            String localDBId = c.getString(c.getColumnIndex("id"));
                            int type = c.getInt(c.getColumnIndex("message_type"));
                            String body = c.getString(c.getColumnIndex("message_desc"));
                            bean.setType(type);
                            bean.setBody(body);

                            bean.setLocalDBId(localDBId);
                            bean.setDateHeader(date);
                            String messageId = c.getString(c.getColumnIndex("message_id"));
                            String senderId = c.getString(c.getColumnIndex("sender_id"));
                            String receiverId = c.getString(c.getColumnIndex("receiver_id"));
                            String conId = c.getString(c.getColumnIndex("conversation_id"));


                            String swipeMessageId = c.getString(c.getColumnIndex("swipe_message_id"));
                            String swipeMessageEmail = c.getString(c.getColumnIndex("swipe_message"));
                            String swipeMessageSenderId = c.getString(c.getColumnIndex("swipe_message_sender_id"));
                            String swipeMessageMimeType = c.getString(c.getColumnIndex("swipe_message_mimetype"));
                            String swipeMessageSecureUrl = c.getString(c.getColumnIndex("swipe_scure_url"));
                            String swipeMessageDuration = c.getString(c.getColumnIndex("swipe_scure_duration"));
                            String swipeMessageLatitude = c.getString(c.getColumnIndex("swipe_scure_latitude"));
                            String swipeMessageLongtitude = c.getString(c.getColumnIndex("swipe_scure_longitude"));


                            bean.setSwipeMessage(swipeMessageId);
                            bean.setSwipeMessageId(swipeMessageEmail);
                            bean.setSwipeSenderId(swipeMessageSenderId);
                            bean.setSwipeMimeType(swipeMessageMimeType);
                            bean.setSwipeSecureUrl(swipeMessageSecureUrl);
                            // Long.parseLong throws NumberFormatException for non-numeric text,
                            // which the outer catch turns into an early return of the rows read so
                            // far.
                            if(!swipeMessageDuration.equals("") && swipeMessageDuration!=null)
                            bean.setSwipeDuration(Long.parseLong(swipeMessageDuration));
                            bean.setSwipeLatitude(swipeMessageLatitude);
                            bean.setSwipeLongitude(swipeMessageLongtitude);


                            String secureUrl = c.getString(c.getColumnIndex("attachment"));
                            int syncStatus = c.getInt(c.getColumnIndex("sync_status"));
                            int readStatus = c.getInt(c.getColumnIndex("read_status"));
                            int fileStatus = c.getInt(c.getColumnIndex("is_file_downloaded"));
                            String localPath = c.getString(c.getColumnIndex("file_local_path"));
                            String videoThumb = c.getString(c.getColumnIndex("video_thumb"));
                            long iCreatedTimestamp = c.getLong(c.getColumnIndex("created_timestamp"));
                            String iCreatedTimestamp1 = c.getString(c.getColumnIndex("created_timestamp"));
                            int fileCompression = c.getInt(c.getColumnIndex("is_File_compressed"));
                            int blockUser = c.getInt(c.getColumnIndex("column_message_status"));
                            int isTranslated = c.getInt(c.getColumnIndex("is_message_translated"));
                            int currentLanguage = c.getInt(c.getColumnIndex("current_language"));
                            String messageInEnglish = c.getString(c.getColumnIndex("conversation_in_english"));
                            String messageInSpanish = c.getString(c.getColumnIndex("conversation_in_spanish"));
                            bean.setIsTranslated(isTranslated);
                            bean.setCurrentLanguage(currentLanguage);
                            bean.setMessageInEnglish(messageInEnglish);
                            bean.setMessageInSpanish(messageInSpanish);


                            String latitude = c.getString(c.getColumnIndex("latitude"));
                            String longitude = c.getString(c.getColumnIndex("longitude"));
                            String locationDetail = c.getString(c.getColumnIndex("location_detail"));


                            bean.setLatitude(latitude);
                            bean.setLongitude(longitude);
                            bean.setLocationDetail(locationDetail);


                            System.out.println("message desc " + body);
                            System.out.println("message createdAt " + iCreatedTimestamp1);
                            System.out.println("message createdAt1 " + Timestamp.valueOf(iCreatedTimestamp1));
                            System.out.println("message timeStamp " + c.getString(c.getColumnIndex("timestamp")));
                            long iRestTimestamp = c.getLong(c.getColumnIndex("rest_timestamp"));
                            long bytes = c.getLong(c.getColumnIndex("bytes"));
                            long duration = c.getLong(c.getColumnIndex("duration"));
                            String mime_type = c.getString(c.getColumnIndex("mime_type"));
                            String downloadId = c.getString(c.getColumnIndex("downloadId"));
                            bean.setMessageId(messageId);
                            bean.setSenderId(senderId);
                            bean.setReceiverId(receiverId);
                            bean.setConversationId(conId);
                            bean.setTimestamp(timeStamp);
                            bean.setSecureUrl(secureUrl);
                            bean.setSyncStatus(syncStatus);
                            bean.setReadStatus(readStatus);
                            bean.setIsFileDownloaded(fileStatus);
                            bean.setLocalFilePath(localPath);
                            bean.setVideoThumb(videoThumb);
                            bean.setBytes(bytes);
                            bean.setDate(DateFormatManger.getTimeOnly(timeStamp));
                            bean.setDateHeader(date);
                            bean.setDownloadId(downloadId);
                            bean.setMimeType(mime_type);
                            bean.setCreatedAt(iCreatedTimestamp1);
                            bean.setDuration(duration);
                            bean.setIsFileCompress(fileCompression);


                            // Appending keeps the cursor's ascending order, unlike
                            // getPreviousMessageFromDB1, which inserts at the front.
                            detailsList.add(bean);
                        } while (c.moveToNext());


                    }
                    c.close();
                }
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailsList;
    }

    /**
     * Reads every message older than lastTimestamp, oldest first, and splits it into two lists
     * returned as a pair. Rows read before any new day appears, those still on lastDate's day, go
     * into the first list without a header; from the first day change on, a header and every later
     * row go into the second list. Example: lastDate "D1" and rows r1 (D1), r2 (D1), r3 (D2) give
     * [[r1, r2], [H(D2), r3]]. With lastDate null the first row adds a header, so the first list
     * stays empty.
     */
    public ArrayList<ArrayList<ConversationDetailBean>> getConversationMessageHistory(
            String conversationId, String lastTimestamp, String lastDate, Context mContext) {
        ArrayList<ConversationDetailBean> detailsList = new ArrayList<>();
        ArrayList<ConversationDetailBean> searchdetailsList = new ArrayList<>();
        ArrayList<ArrayList<ConversationDetailBean>> detailsListArrayList = new ArrayList<>();

        try {
            SQLiteDatabase db = getDatabaseInReadMode();
            if (db != null) {
                Cursor c = null;

                // Android refuses a null bind argument with IllegalArgumentException, so a null
                // lastTimestamp ends in the outer catch and the method returns two empty lists.
                c = db.query("table_conversation",
                        null,
                        "timestamp<? AND conversation_id=?",
                        new String[]{lastTimestamp, conversationId}, null, null, "timestamp ASC",
                        null);


                if (c != null) {
                    if (c.moveToFirst()) {
                        // messages still on lastDate's day go to the first list, the rest after a new header to the second
                        boolean continuesLastDate = true;
                        do {

                            long timeStamp = c.getLong(c.getColumnIndex("timestamp"));
                            String date = DateFormatManger.getChatHeader(timeStamp);
                            // Once a header has been added the flag stays false, so later rows go
                            // to the second list even if they were to fall on lastDate's day
                            // again.
                            if (lastDate == null || !lastDate.equals(date)) {
                                ConversationDetailBean bean = new ConversationDetailBean();
                                // type 1 marks a date header row
                                bean.setType(1);
                                bean.setBody(DateFormatManger.manageChatHeader(timeStamp, mContext));
                                bean.setDateHeader(date);
                                detailsList.add(bean);
                                lastDate = date;
                                continuesLastDate = false;
                            }

                            ConversationDetailBean bean = new ConversationDetailBean();

                            String localDBId = c.getString(c.getColumnIndex("id"));
                            int type = c.getInt(c.getColumnIndex("message_type"));
                            String body = c.getString(c.getColumnIndex("message_desc"));
                            bean.setType(type);
                            bean.setBody(body);

                            bean.setLocalDBId(localDBId);
                            bean.setDateHeader(date);
                            String messageId = c.getString(c.getColumnIndex("message_id"));
                            String senderId = c.getString(c.getColumnIndex("sender_id"));
                            String receiverId = c.getString(c.getColumnIndex("receiver_id"));
                            String conId = c.getString(c.getColumnIndex("conversation_id"));


                            String swipeMessageId = c.getString(c.getColumnIndex("swipe_message_id"));
                            String swipeMessageEmail = c.getString(c.getColumnIndex("swipe_message"));
                            String swipeMessageSenderId = c.getString(c.getColumnIndex("swipe_message_sender_id"));
                            String swipeMessageMimeType = c.getString(c.getColumnIndex("swipe_message_mimetype"));
                            String swipeMessageSecureUrl = c.getString(c.getColumnIndex("swipe_scure_url"));
                            String swipeMessageDuration = c.getString(c.getColumnIndex("swipe_scure_duration"));
                            String swipeMessageLatitude = c.getString(c.getColumnIndex("swipe_scure_latitude"));
                            String swipeMessageLongtitude = c.getString(c.getColumnIndex("swipe_scure_longitude"));


                            bean.setSwipeMessage(swipeMessageId);
                            bean.setSwipeMessageId(swipeMessageEmail);
                            bean.setSwipeSenderId(swipeMessageSenderId);
                            bean.setSwipeMimeType(swipeMessageMimeType);
                            bean.setSwipeSecureUrl(swipeMessageSecureUrl);
                            if(!swipeMessageDuration.equals("") && swipeMessageDuration!=null)
                            bean.setSwipeDuration(Long.parseLong(swipeMessageDuration));
                            bean.setSwipeLatitude(swipeMessageLatitude);
                            bean.setSwipeLongitude(swipeMessageLongtitude);


                            String secureUrl = c.getString(c.getColumnIndex("attachment"));
                            int syncStatus = c.getInt(c.getColumnIndex("sync_status"));
                            int readStatus = c.getInt(c.getColumnIndex("read_status"));
                            int fileStatus = c.getInt(c.getColumnIndex("is_file_downloaded"));
                            String localPath = c.getString(c.getColumnIndex("file_local_path"));
                            String videoThumb = c.getString(c.getColumnIndex("video_thumb"));
                            long iCreatedTimestamp = c.getLong(c.getColumnIndex("created_timestamp"));
                            String iCreatedTimestamp1 = c.getString(c.getColumnIndex("created_timestamp"));
                            int fileCompression = c.getInt(c.getColumnIndex("is_File_compressed"));
                            int blockUser = c.getInt(c.getColumnIndex("column_message_status"));
                            int isTranslated = c.getInt(c.getColumnIndex("is_message_translated"));
                            int currentLanguage = c.getInt(c.getColumnIndex("current_language"));
                            String messageInEnglish = c.getString(c.getColumnIndex("conversation_in_english"));
                            String messageInSpanish = c.getString(c.getColumnIndex("conversation_in_spanish"));
                            bean.setIsTranslated(isTranslated);
                            bean.setCurrentLanguage(currentLanguage);
                            bean.setMessageInEnglish(messageInEnglish);
                            bean.setMessageInSpanish(messageInSpanish);


                            String latitude = c.getString(c.getColumnIndex("latitude"));
                            String longitude = c.getString(c.getColumnIndex("longitude"));
                            String locationDetail = c.getString(c.getColumnIndex("location_detail"));


                            bean.setLatitude(latitude);
                            bean.setLongitude(longitude);
                            bean.setLocationDetail(locationDetail);


                            System.out.println("message desc " + body);
                            System.out.println("message createdAt " + iCreatedTimestamp1);
                            System.out.println("message createdAt1 " + Timestamp.valueOf(iCreatedTimestamp1));
                            System.out.println("message timeStamp " + c.getString(c.getColumnIndex("timestamp")));
                            long iRestTimestamp = c.getLong(c.getColumnIndex("rest_timestamp"));
                            long bytes = c.getLong(c.getColumnIndex("bytes"));
                            long duration = c.getLong(c.getColumnIndex("duration"));
                            String mime_type = c.getString(c.getColumnIndex("mime_type"));
                            String downloadId = c.getString(c.getColumnIndex("downloadId"));
                            bean.setMessageId(messageId);
                            bean.setSenderId(senderId);
                            bean.setReceiverId(receiverId);
                            bean.setConversationId(conId);
                            bean.setTimestamp(timeStamp);
                            bean.setSecureUrl(secureUrl);
                            bean.setSyncStatus(syncStatus);
                            bean.setReadStatus(readStatus);
                            bean.setIsFileDownloaded(fileStatus);
                            bean.setLocalFilePath(localPath);
                            bean.setVideoThumb(videoThumb);
                            bean.setBytes(bytes);
                            bean.setDate(DateFormatManger.getTimeOnly(timeStamp));
                            bean.setDateHeader(date);
                            bean.setDownloadId(downloadId);
                            bean.setMimeType(mime_type);
                            bean.setCreatedAt(iCreatedTimestamp1);
                            bean.setDuration(duration);
                            bean.setIsFileCompress(fileCompression);
                            // Headers are added only to detailsList, so the first list holds plain
                            // messages only.
                            if (!continuesLastDate) {
                                detailsList.add(bean);
                            } else {
                                searchdetailsList.add(bean);
                            }


                        } while (c.moveToNext());


                    }
                    c.close();
                }
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Index 0 is the continuation of lastDate's day and index 1 the rest with headers; callers
        // rely on this order.
        detailsListArrayList.add(searchdetailsList);
        detailsListArrayList.add(detailsList);
        return detailsListArrayList;
    }

    /**
     * Copies a message into the conversation's last-message summary. When x is true the update
     * happens only if the stored last_message_timestamp is not later than the message's, so a
     * stored 2000 blocks a message at 1500 and accepts one at 2500; a NULL stored timestamp makes
     * the condition unknown, so that row is not updated. When x is false the summary is
     * overwritten unconditionally.
     */
    public synchronized void updateLastMessageDetailInUserDetailsDatabase(ConversationDetailBean bean, boolean x) {

        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("last_message", bean.getBody());
            values.put("last_message_id", bean.getMessageId());
            values.put("last_message_type", bean.getType());
            Log.d("LastMessageType", bean.getType() + "  1");
            values.put("last_message_timestamp", bean.getTimestamp());
            values.put("last_message_senderId", bean.getSenderId());
            if (x) {
                // The timestamp is a long and is concatenated into the WHERE clause as a number
                // literal; only the conversation id is bound.
                db.update("table_people", values, "conversation_id=? AND last_message_timestamp<=" + bean.getTimestamp(), new String[]{bean.getConversationId()});
            } else {
                long row = db.update("table_people", values, "conversation_id=?", new String[]{bean.getConversationId()});
                Log.i(TAG, "Row inserted: " + row);
            }
        } finally {
            db.close();
        }
    }


    /**
     * Sets the unread count of one conversation, then reads the row back only to log the stored
     * value. A conversation id with no row changes nothing and the read finds no row.
     */
    public synchronized void updateUnReadMessagesCountInDatabase(int unReadMessagesCount, String conversationID) {
        SQLiteDatabase db = getDatabaseInReadWriteMode();
        try {

            ContentValues values = new ContentValues();
            values.put("total_unread_count", unReadMessagesCount);
            long row = db.update("table_people", values, "conversation_id=?", new String[]{conversationID});

            // The count read here is used only for logging; dropping this query changes no stored
            // data.
            Cursor cursor = db.query("table_people", null,
                    "conversation_id=?",
                    new String[]{conversationID}, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Log.i(TAG, "Row Updated: " + row + "-----" + cursor.getInt(cursor.getColumnIndex("total_unread_count")));
                }
                cursor.close();
            }

        } finally {
            db.close();
        }
    }

    /**
     * Overwrites the last-message summary of the bean's conversation with no timestamp check,
     * unlike the flag-true path of the other overload. Exceptions are printed and swallowed, and
     * close always runs in the finally block.
     */
    public synchronized void updateLastMessageDetailInUserDetailsDatabase(ConversationUserBean conversationUserBean) {

        SQLiteDatabase db = getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("last_message", conversationUserBean.getLastMessage());
            values.put("last_message_id", conversationUserBean.getLastMessageId());
            values.put("last_message_type", conversationUserBean.getLastMessageType());
            Log.d("LastMessageType", conversationUserBean.getLastMessageType() + "  2");
            values.put("last_message_timestamp", conversationUserBean.getTimeStamp());
            values.put("last_message_senderId", conversationUserBean.getLastMessageSenderId());
            long row = db.update("table_people", values, "conversation_id=?", new String[]{conversationUserBean.getConversationId()});
            Log.i(TAG, "Row inserted: " + row);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }


    /**
     * Stores the mute expiry exactly as the caller formats it; the column is TEXT, so no
     * conversion takes place. Exceptions are printed and swallowed.
     */
    public void updateUserMuteStatusInDatabase(String conversationId, String timestamp) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("mute_expiry_time", timestamp);
            long row = db.update("table_people", values, "conversation_id=?", new String[]{conversationId});
            Log.i(TAG, "Row inserted: " + row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored mute expiry of the conversation, which may be null if none was ever set,
     * or an empty string when no row exists or the query throws.
     */
    public String getProfileMuteExpiryDate(String conversationId) {

        try {
            SQLiteDatabase db = getDatabaseInReadMode();
            if (db != null) {

                String[] projection = {
                        "mute_expiry_time",
                };
                String selection = "conversation_id=?";
                String[] selectionArgs = {conversationId};
                Cursor data = db.query("table_people", projection,
                        selection, selectionArgs, null, null, null, null);

                if (data != null) {
                    if (data.moveToFirst()) {
                        // Column 0 is the only projected column, mute_expiry_time.
                        String expiry = data.getString(0);
                        data.close();
                        return expiry;
                    }
                    data.close();
                }
                db.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        return "";

    }

    /**
     * Collects the user's own messages that still need sending: sender_id is myID,
     * is_file_downloaded is 4, sync_status is 0 and message_type is not 6, the type the
     * delete-for-everyone methods set. Rows come in created_timestamp order and are kept only when
     * read_status reads as 0. Returns an empty list when none match or the query throws.
     */
    public ArrayList<ConversationDetailBean> getAllUnSyncedTextMessages(String myID) {
        ArrayList<ConversationDetailBean> detailsList = new ArrayList<>();
        try {
            SQLiteDatabase db = getDatabaseInReadMode();
            if (db != null) {
                // Without an explicit direction, "created_timestamp" sorts ascending, so the
                // oldest pending message comes first.
                Cursor c = db.query("table_conversation",
                        null,
                        "sender_id=? AND is_file_downloaded=? AND sync_status=? AND message_type!=?",
                        new String[]{myID, "4", "0", "6"}, null, null, "created_timestamp",
                        null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            int readStatus = c.getInt(c.getColumnIndex("read_status"));
                            // getInt returns 0 for a NULL column, so rows inserted by
                            // insertConversationDetail, which leaves read_status NULL, pass this
                            // filter too.
                            if (readStatus == 0) {
                                ConversationDetailBean bean = new ConversationDetailBean();

                                String localDBId = c.getString(c.getColumnIndex("id"));
                                int type = c.getInt(c.getColumnIndex("message_type"));
                                String body = c.getString(c.getColumnIndex("message_desc"));
                                bean.setType(type);
                                bean.setBody(body);

                                bean.setLocalDBId(localDBId);
                                String messageId = c.getString(c.getColumnIndex("message_id"));
                                String senderId = c.getString(c.getColumnIndex("sender_id"));
                                String receiverId = c.getString(c.getColumnIndex("receiver_id"));
                                String conId = c.getString(c.getColumnIndex("conversation_id"));
                                long timeStamp = c.getLong(c.getColumnIndex("timestamp"));
                                String secureUrl = c.getString(c.getColumnIndex("attachment"));
                                int syncStatus = c.getInt(c.getColumnIndex("sync_status"));

                                int fileStatus = c.getInt(c.getColumnIndex("is_file_downloaded"));
                                String localPath = c.getString(c.getColumnIndex("file_local_path"));
                                String videoThumb = c.getString(c.getColumnIndex("video_thumb"));
                                long iCreatedTimestamp = c.getLong(c.getColumnIndex("created_timestamp"));
                                String iCreatedTimestamp1 = c.getString(c.getColumnIndex("created_timestamp"));
                                long iRestTimestamp = c.getLong(c.getColumnIndex("rest_timestamp"));
                                long bytes = c.getLong(c.getColumnIndex("bytes"));
                                long duration = c.getLong(c.getColumnIndex("duration"));
                                int fileCompression = c.getInt(c.getColumnIndex("is_File_compressed"));
                                String mime_type = c.getString(c.getColumnIndex("mime_type"));
                                String downloadId = c.getString(c.getColumnIndex("downloadId"));

                                String lat=c.getString(c.getColumnIndex("latitude"));
                                String longt=c.getString(c.getColumnIndex("longitude"));
                                String locationDetail=c.getString(c.getColumnIndex("location_detail"));

                                String swipemessage=c.getString(c.getColumnIndex("swipe_message"));
                                String swipesenderid=c.getString(c.getColumnIndex("swipe_message_sender_id"));

                                bean.setSwipeMessageId(swipemessage);
                                bean.setSwipeSenderId(swipesenderid);

                                bean.setLatitude(lat);
                                bean.setLongitude(longt);
                                bean.setLocationDetail(locationDetail);

                                bean.setMessageId(messageId);
                                bean.setSenderId(senderId);
                                bean.setReceiverId(receiverId);
                                bean.setConversationId(conId);
                                bean.setTimestamp(timeStamp);
                                bean.setSecureUrl(secureUrl);
                                bean.setSyncStatus(syncStatus);
                                bean.setReadStatus(readStatus);
                                bean.setIsFileDownloaded(fileStatus);
                                bean.setLocalFilePath(localPath);
                                bean.setVideoThumb(videoThumb);
                                bean.setBytes(bytes);
                                bean.setDateHeader(body);
                                bean.setDate(DateFormatManger.getTimeOnly(timeStamp));
                                bean.setDateHeader(DateFormatManger.getChatHeader(timeStamp));
                                bean.setDownloadId(downloadId);
                                bean.setMimeType(mime_type);
                                bean.setCreatedAt(iCreatedTimestamp1);
                                bean.setDuration(duration);
                                bean.setIsFileCompress(fileCompression);


                                detailsList.add(bean);
                            }
                        } while (c.moveToNext());


                    }
                    c.close();
                }
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailsList;
    }

    /**
     * Saves a changed body and language on the row with the bean's local id; the translation
     * columns are written only when isTranslation is true, otherwise they keep their stored
     * values.
     */
    public void updateTranslateMessageStatus(ConversationDetailBean detailBean, boolean isTranslation) {

        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("message_desc", detailBean.getBody());
        values.put("current_language", detailBean.getCurrentLanguage());
        // With isTranslation false only message_desc and current_language change, which fits
        // switching between already stored translations.
        if (isTranslation) {
            values.put("is_message_translated", detailBean.getIsTranslated());
            values.put("conversation_in_english", detailBean.getMessageInEnglish());
            values.put("conversation_in_spanish", detailBean.getMessageInSpanish());
        }

        long row = db.update("table_conversation", values, "id=?", new String[]{detailBean.getLocalDBId()});
    }


    /**
     * Same as updateTranslateMessageStatus but finds the row by message_id, for callers that do
     * not hold a local id.
     */
    public void updateTranslateMessageStatusByMessageId(ConversationDetailBean detailBean, boolean isTranslation) {

        SQLiteDatabase db = getDatabaseInReadWriteMode();
        ContentValues values = new ContentValues();
        values.put("message_desc", detailBean.getBody());
        values.put("current_language", detailBean.getCurrentLanguage());
        if (isTranslation) {
            values.put("is_message_translated", detailBean.getIsTranslated());
            values.put("conversation_in_english", detailBean.getMessageInEnglish());
            values.put("conversation_in_spanish", detailBean.getMessageInSpanish());
        }

        long row = db.update("table_conversation", values, "message_id=?", new String[]{detailBean.getMessageId()});
    }


    /**
     * Deletes messages by local id. The argument is spliced into the SQL as is, so it must be a
     * comma-separated list of integer ids: "3,7,9" becomes "where id in ( 3,7,9 )". An empty or
     * malformed list makes execSQL throw, and the exception is printed and swallowed.
     */
    public synchronized void deleteChatMessages(String localDbIDList) {
        try {
            String query = "Delete from table_conversation"
                    + " where id in ( " + localDbIDList + " )";

            SQLiteDatabase db = getWritableDatabase();

            db.execSQL(query);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteChatMessages but for message_id, a TEXT column, so each id in the list has to
     * be quoted, as in "'a1','b2'"; unquoted text fails as an unknown column or matches nothing.
     */
    public synchronized void deleteChatMessagesByMessageId(String messageIDList) {
        try {
            String query = "Delete from table_conversation"
                    + " where message_id in ( " + messageIDList + " )";

            SQLiteDatabase db = getWritableDatabase();

            db.execSQL(query);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Keeps the rows but sets their message_type to 6, the marker getAllUnSyncedTextMessages
     * excludes; the list follows the same integer-id format as deleteChatMessages.
     */
    public synchronized void deleteLocalChatMessagesEveryone(String localDbIDList) {
        try {
            String query = "update  table_conversation"
                    +" SET message_type=6 where id in ( " + localDbIDList + " )";

            SQLiteDatabase db = getWritableDatabase();

            db.execSQL(query);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Marks by message_id instead of local id, with the same quoting needs as
     * deleteChatMessagesByMessageId.
     */
    public synchronized void deleteChatMessagesByEveryone(String messageIDList) {
        try {
            String query = "Update  table_conversation"
                    +" SET message_type=6 where  message_id in ( " + messageIDList + " )";

            SQLiteDatabase db = getWritableDatabase();

            db.execSQL(query);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks each listed message as type 6 and, when it is the conversation's last message, sets
     * last_message_type to 6 in table_people too. Each entry is tried as a message_id first and,
     * only if that matches nothing, as a local id. All updates share one transaction, so an
     * exception rolls back every mark.
     */
    public void deleteChatEveryone(ArrayList<String> messageIdList, String conversationId) {
        // Locks the same monitor as the synchronized methods of this helper, so the whole batch
        // runs without them interleaving.
        synchronized (this) {
            SQLiteDatabase db = getDatabaseInReadWriteMode();
            db.beginTransaction();
            try {
                for (int i = 0; i < messageIdList.size(); i++) {
                    String messageId = messageIdList.get(i);
                    ContentValues values = new ContentValues();
                    values.put("message_type", 6);
                    long row = db.update("table_conversation", values,
                            "message_id=?",
                            new String[]{messageId});
                    // An entry that matched neither column changes nothing and the loop moves on.
                    if (row == 0)
                        row = db.update("table_conversation", values,
                                "id=?",
                                new String[]{messageId});


                    ContentValues conversationValues = new ContentValues();
                    conversationValues.put("last_message_type", 6);
                    // The summary is matched against the entry as given, so it changes only when
                    // last_message_id holds that exact value.
                    long updatecount = db.update("table_people", conversationValues,
                            "conversation_id=? AND " +
                                    "last_message_id=?",
                            new String[]{conversationId, messageId});


                    System.out.println("Update Row ..." + updatecount);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Stores block state and block id on the conversation row of this partner, matched by user_id;
     * user_id is unique in table_people, so at most one row changes. Exceptions are printed and
     * swallowed.
     */
    public synchronized void updateBlockUserStatus(String receiverId, String blockId, String blockUserStatus) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("block_user_status", blockUserStatus);
            values.put("block_id", blockId);

            long row = db.update("table_people", values, "user_id=?", new String[]{receiverId});
            Log.i(TAG, "Row inserted: " + row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the block_id stored for the conversation, or null when there is no row or the column
     * is NULL.
     */
    public synchronized String getBlockUserId(String conversationId) {
        SQLiteDatabase db = getReadableDatabase();
        String blockId = null;
        Cursor c = db.query("table_people", new String[]{"block_id"},
                "conversation_id=?",
                new String[]{conversationId}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                blockId = c.getString(0);
            }
            c.close();
        }

        return blockId;
    }

    /**
     * Deletes all messages of the conversation, then resets its last-message summary through the
     * String overload. Both steps hold the helper's monitor; Java locks are reentrant, so the
     * nested synchronized call does not block. The people row itself stays, and exceptions are
     * printed and swallowed.
     */
    public synchronized void clearConversation(String conversationId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            long row = db.delete("table_conversation",
                    "conversation_id=?",
                    new String[]{conversationId});
            Log.d(TAG, "" + row);
            // The nested call takes and closes its own database reference.
            updateLastMessageDetailInUserDetailsDatabase(conversationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks the last-message summary of one conversation by writing empty strings, leaving the
     * profile, unread count and state columns alone.
     */
    public synchronized void updateLastMessageDetailInUserDetailsDatabase(String conversationId) {

        SQLiteDatabase db = getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("last_message", "");
            values.put("last_message_id", "");
            // An empty string cannot become an integer, so the INTEGER columns keep it as text;
            // getInt and getLong read it back as 0, which getAllUserMessage treats as no
            // timestamp.
            values.put("last_message_type", "");
            values.put("last_message_timestamp", "");
            values.put("last_message_senderId", "");
            long row = db.update("table_people", values, "conversation_id=?", new String[]{conversationId});
            Log.i(TAG, "Row inserted: " + row);

        } finally {
            db.close();
        }

    }

    /**
     * Returns every call request sent by otherId to myID as beans holding the message id, sender,
     * receiver, conversation and timestamp; callers count them by the list size. Rows sent the
     * other way are not included, and an empty list comes back when none exist or the query
     * throws.
     */
    public ArrayList<ConversationDetailBean> getCallRequestCount(String otherId, String myID) {
        ArrayList<ConversationDetailBean> detailsList = new ArrayList<>();
        try {
            SQLiteDatabase db = getDatabaseInReadMode();
            if (db != null) {
                // No ORDER BY is given, so the order of the returned requests is not guaranteed.
                Cursor c = db.query("table_call_request_count",
                        null,
                        "sender_id=? AND "
                                + "receiver_id=?",
                        new String[]{otherId, myID}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {

                            ConversationDetailBean bean = new ConversationDetailBean();

                            String messageId = c.getString(c.getColumnIndex("message_id"));
                            String senderId = c.getString(c.getColumnIndex("sender_id"));
                            String receiverId = c.getString(c.getColumnIndex("receiver_id"));
                            String conId = c.getString(c.getColumnIndex("conversation_id"));
                            long timeStamp = c.getLong(c.getColumnIndex("timestamp"));

                            bean.setMessageId(messageId);
                            bean.setSenderId(senderId);
                            bean.setReceiverId(receiverId);
                            bean.setConversationId(conId);
                            bean.setTimestamp(timeStamp);

                            detailsList.add(bean);
                        } while (c.moveToNext());


                    }
                    c.close();
                }
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detailsList;
    }
}
