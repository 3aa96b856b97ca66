/*
 * Holds the database file name, the schema version, and every table and column name for the chat's
 * local database. Code that builds or queries these tables can use these strings instead of
 * retyping them. The top-level constants cover the call-request-count table and the conversation
 * message table. The nested USERDETAIL class holds the columns of the people table. Several column
 * strings are shared between the two groups, so equal names appear in both tables.
 */
package com.dortevik.chat.database;

public class DBConstant {

    /**
     * The private constructor stops the class from being instantiated; it only exposes static
     * constants.
     */
    private DBConstant() {
    }

    public static final String DATABASE_NAME = "TheVIPGROUPDB.db";
    /**
     * This is the schema version number kept next to the file name, so a change to the column set
     * below can be tracked by one integer.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String TABLE_NAME_CALL_REQUEST_COUNT = "table_call_request_count";
    public static final String TABLE_NAME_CONVERSATION = "table_conversation";
    /**
     * The odd capital-lowercase spelling of the constant name has to be matched exactly by
     * callers. Its value "id" is the same string as USERDETAIL.COlUMN_ID.
     */
    public static final String COlUMN_ID = "id";
    public static final String COLUMN_SENDER_ID = "sender_id";
    /**
     * The value "receiver_id" is also used by USERDETAIL.COlUMN_RECEIVERID, so both tables carry a
     * column with this name.
     */
    public static final String COLUMN_RECEIVER_ID = "receiver_id";
    public static final String COLUMN_CONVERSATION_ID = "conversation_id";
    public static final String COLUMN_MESSAGE = "message_desc";
    public static final String COLUMN_WRITTEN_TEXT_CHAT = "chat_written_text";
    public static final String COLUMN_ATTACHMENT = "attachment";
    public static final String COLUMN_MESSAGE_ID = "message_id";
    public static final String COLUMN_DEFAULT_MESSAGE_ID = "default_message_id";
    public static final String COLUMN_MESSAGE_STATUS = "column_message_status";
    public static final String COLUMN_READ_STATUS = "read_status";
    public static final String COLUMN_CREATED_TIMESTAMP = "created_timestamp";
    public static final String COLUMN_UPDATED_TIMESTAMP = "rest_timestamp";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_CURRENT_LANGUAGE = "current_language";
    public static final String COLUMN_MESSAGE_TYPE = "message_type";
    public static final String COLUMN_MIME_TYPE = "mime_type";
    /**
     * The value "block_user_status" is the same string as USERDETAIL.COlUMN_BLOCK_STATUS. Both
     * tables therefore name the block column identically.
     */
    public static final String COLUMN_USER_BLOCK_STATUS = "block_user_status";
    /**
     * The constants prefixed SWIPE form a group of columns describing a second, referenced message
     * stored alongside the main one: its URL, id, sender, mime type, location and duration.
     */
    public static final String COLUMN_SWIPE_SECURE_URL = "swipe_scure_url";
    public static final String COLUMN_SWIPE_MESSAGE_ID = "swipe_message";
    public static final String COLUMN_SWIPE_MESSAGE = "swipe_message_id";
    public static final String COLUMN_SWIPE_MESSAGE_SENDER_ID = "swipe_message_sender_id";
    public static final String COLUMN_SWIPE_MESSAGE_MIMETYPE = "swipe_message_mimetype";
    public static final String COLUMN_SWIPE_LATITUDE = "swipe_scure_latitude";
    public static final String COLUMN_SWIPE_LONGITUDE = "swipe_scure_longitude";
    public static final String COLUMN_SWIPE_DURATION = "swipe_scure_duration";
    public static final String COLUMN_IS_FILE_DOWNLOADED = "is_file_downloaded";
    public static final String COLUMN_IS_TRANSLATED = "is_message_translated";
    /**
     * There are two text columns, one per language. They sit next to COLUMN_IS_TRANSLATED and
     * COLUMN_CURRENT_LANGUAGE in the same table.
     */
    public static final String COLUMN_CONVERSATION_ENGLISH = "conversation_in_english";
    public static final String COLUMN_CONVERSATION_SPANISH = "conversation_in_spanish";
    public static final String COLUMN_ISFILE_COMPRESSED = "is_File_compressed";
    public static final String COLUMN_SYNC_STATUS = "sync_status";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_VIDEO_THUMB = "video_thumb";
    public static final String COLUMN_BYTES = "bytes";
    public static final String COLUMN_DOWNLOADID = "downloadId";
    public static final String COLUMN_LOCAL_PATH = "file_local_path";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_LOCATION_DETAIL = "location_detail";


    /**
     * This is a static nested class, so its members are read as DBConstant.USERDETAIL.X. It is a
     * separate namespace whose constants may repeat outer values without clashing.
     */
    public static class USERDETAIL {

        public static final String TABLE_NAME = "table_people";
        public static final String COlUMN_USERID = "user_id";
        public static final String COlUMN_USERNAME = "user_name";
        public static final String COlUMN_IMAGE = "user_image_url";
        public static final String COlUMN_RECEIVERID = "receiver_id";
        public static final String COlUMN_LAST_MESSAGE = "last_message";
        public static final String COlUMN_LAST_MESSAGE_TIMESTAMP = "last_message_timestamp";
        public static final String COlUMN_ONLINE_STATUS = "online_status";
        public static final String COlUMN_LAST_MESSAGE_TYPE = "last_message_type";
        public static final String COLUMN_LAST_MESSAGE_ID = "last_message_id";
        public static final String COlUMN_TOTAL_UNREAD_COUNT = "total_unread_count";
        public static final String COlUMN_BLOCK_STATUS = "block_user_status";
        public static final String COlUMN_BLOCK_ID = "block_id";
        public static final String COlUMN_MUTE_EXPIRY_TIME = "mute_expiry_time";
        public static final String COlUMN_ID = "id";
        /**
         * The value "conversation_id" equals the top-level COLUMN_CONVERSATION_ID, so people rows
         * and message rows can be matched on the same column name.
         */
        public static final String COLUMN_CONVERSATION_ID = "conversation_id";
        public static final String COLUMN_LAST_MESSAGE_SENDER_ID = "last_message_senderId";
        /**
         * These two column names are camel case, unlike the snake_case names around them. Queries
         * should go through these constants rather than hand-written strings.
         */
        public static final String COLUMN_IS_PAID = "isPaid";
        public static final String COLUMN_IS_ADMIN = "isAdmin";

    }
}
