/*
 * Describes one row of the minutes_record SQLite table: a user id plus a count and a time, all
 * stored as text. The static constants give the column names and the CREATE TABLE statement.
 * Because userId is UNIQUE NOT NULL, each user can have at most one row. Instance getters and
 * setters carry the three values.
 */
package com.dortevik.utils;

public class MinutesBean {

    public static final String USERID = "userId";
    public static final String COUNT = "count";
    public static final String TIME = "times";

    public static final String TABLE_NAME = "minutes_record";
    /**
     * Builds "CREATE TABLE minutes_record(userId TEXT UNIQUE NOT NULL, count TEXT, times TEXT )".
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + USERID + " TEXT UNIQUE NOT NULL, "
            + COUNT + " TEXT, "
            + TIME + " TEXT )";
    private String userId;
    private String count;
    private String time;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public MinutesBean(String userId, String count, String time) {
        this.userId = userId;
        this.count = count;
        this.time = time;
    }

    public String getUserID() {
        return userId;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public MinutesBean() {
    }

    public static String getCOUNT() {
        return COUNT;
    }

    public static String getCreateTable() {
        return CREATE_TABLE;
    }

    /**
     * Returns the column name "times" held in TIME.
     */
    public static String getTIMESTAMP() {
        return TIME;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Static, so it returns the column name "userId"; the instance value comes from getUserID.
     */
    public static String getUserId() {
        return USERID;
    }

}
