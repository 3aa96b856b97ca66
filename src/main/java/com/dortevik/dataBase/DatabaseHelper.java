/*
 * Keeps a local SQLite cache of feeds and report media in two tables, each written in batches from
 * bean lists, read back whole into new beans, deleted one row at a time by row id, or emptied.
 * Every data method gets the writable database from SQLiteOpenHelper. The insert, delete and clear
 * methods close the database when done, while the two read methods close only their cursor. The
 * feeds table holds feedId, userId, feedTitle and an image URI; the reports table holds reportId,
 * userId, a media type and a media URI.
 */
package com.dortevik.dataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortevik.feeds.FeedBean;
import com.dortevik.report.ReportMediaBean;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper, which creates the database on first open.
     */
    public static final String DATABASE_NAME = "DorteVik";

    /**
     * Raising this value makes existing installs run onUpgrade, which drops both tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_FEEDS = "feedsTable";

    private static final String TABLE_REPORTS = "reportsTable";

    //feeds column
    private static final String KEY_ID = "id";
    /**
     * Used as the userId column name in both tables.
     */
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_FEED_ID = "feedId";
    private static final String KEY_FEED_TITLE = "feedTitle";
    /**
     * The column name differs from the constant's name, so raw SQL must use the column string, not
     * the constant name.
     */
    private static final String KEY_IMAGE_URI = "feedVideoUri";

    //reports column
    private static final String KEY_ID_REPORTS = "id";
    /**
     * Holds the report's own id as text, separate from the integer row id.
     */
    private static final String KEY_REPORTS_ID = "reportId";
    private static final String KEY_MEDIA_TYPE = "reportMediaType";
    private static final String KEY_MEDIA_URI = "reportUri";

    /**
     * Passes a null cursor factory, so queries return the default cursor type.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // INTEGER PRIMARY KEY makes id SQLite's rowid alias, so it is assigned on insert because
        // the add methods never set it.
        String CREATE_FEEDS_TABLE = "CREATE TABLE " + TABLE_FEEDS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_FEED_ID + " TEXT,"
                + KEY_USER_ID + " TEXT,"
                + KEY_FEED_TITLE + " TEXT,"
                + KEY_IMAGE_URI + " TEXT" + ")";

        db.execSQL(CREATE_FEEDS_TABLE);

        // Same layout as the feeds table, with report id, media type and media URI in place of the
        // feed columns.
        String CREATE_REPORTS_TABLE = "CREATE TABLE " + TABLE_REPORTS + "("
                + KEY_ID_REPORTS + " INTEGER PRIMARY KEY," + KEY_REPORTS_ID + " TEXT,"
                + KEY_USER_ID + " TEXT,"
                + KEY_MEDIA_TYPE + " TEXT,"
                + KEY_MEDIA_URI + " TEXT" + ")";

        db.execSQL(CREATE_REPORTS_TABLE);
    }

    /**
     * Ignores both version numbers: every upgrade drops both tables and rebuilds them empty, so
     * all cached rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTS);

        // Create tables again
        onCreate(db);

    }

    /**
     * Inserts one row per bean in list order, each as its own insert; an empty list opens and
     * closes the database without writing.
     */
    public void addFeeds(List<FeedBean> feedList) {

        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < feedList.size(); i++) {
            ContentValues values = new ContentValues();

            values.put(KEY_USER_ID, feedList.get(i).getUserId());
            values.put(KEY_FEED_ID, feedList.get(i).getFeedId());
            values.put(KEY_FEED_TITLE, feedList.get(i).getFeedTitle());
            values.put(KEY_IMAGE_URI, feedList.get(i).getImageUri());

            db.insert(TABLE_FEEDS, null, values);
        }

        db.close();
    }

    /**
     * Returns every stored feed as new FeedBean objects, or an empty list when the table has no
     * rows.
     */
    public ArrayList<FeedBean> getAllRemainingFeeds() {

        ArrayList<FeedBean> feedsList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_FEEDS;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false on an empty table, which skips the loop entirely.
        if (cursor.moveToFirst()) {

            do {
                FeedBean feedBean = new FeedBean();

                // The integer row id is read with getString, so SQLite hands it back as text, for
                // example 3 becomes "3".
                feedBean.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
                feedBean.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
                feedBean.setFeedId(cursor.getString(cursor.getColumnIndex(KEY_FEED_ID)));
                feedBean.setFeedTitle(cursor.getString(cursor.getColumnIndex(KEY_FEED_TITLE)));
                feedBean.setImageUri(cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URI)));

                feedsList.add(feedBean);
            } while (cursor.moveToNext());
        }

        // Only the cursor is released here; the database stays open.
        cursor.close();

        return feedsList;
    }

    /**
     * Works like addFeeds, writing to the reports table instead.
     */
    public void addReports(List<ReportMediaBean> reportsList) {
        SQLiteDatabase db = this.getWritableDatabase();

        for (int i = 0; i < reportsList.size(); i++) {
            ContentValues values = new ContentValues();

            values.put(KEY_USER_ID, reportsList.get(i).getUserId());
            values.put(KEY_REPORTS_ID, reportsList.get(i).getReportId());
            values.put(KEY_MEDIA_TYPE, reportsList.get(i).getMediaType());
            values.put(KEY_MEDIA_URI, reportsList.get(i).getMediaUri());

            db.insert(TABLE_REPORTS, null, values);
        }

        db.close();
    }

    /**
     * Works like getAllRemainingFeeds, building ReportMediaBean objects from the reports table.
     */
    public List<ReportMediaBean> getAllRemainingReportMedia() {
        List<ReportMediaBean> reportMediaList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_REPORTS;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            do {
                ReportMediaBean reportBean = new ReportMediaBean();

                reportBean.setId(cursor.getString(cursor.getColumnIndex(KEY_ID_REPORTS)));
                reportBean.setUserId(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
                reportBean.setReportId(cursor.getString(cursor.getColumnIndex(KEY_REPORTS_ID)));
                reportBean.setMediaType(cursor.getString(cursor.getColumnIndex(KEY_MEDIA_TYPE)));
                reportBean.setMediaUri(cursor.getString(cursor.getColumnIndex(KEY_MEDIA_URI)));

                reportMediaList.add(reportBean);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return reportMediaList;
    }

    // delete single feed
    public void deleteFeed(String id) {

        // Matches the integer row id through a bound argument; an id with no matching row deletes
        // nothing.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_FEEDS, KEY_ID + " = ?", new String[]{id});
        db.close();
    }

    public void deleteReport(String reportId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // KEY_ID is the same "id" string as KEY_ID_REPORTS, so this matches the row id, not the
        // reportId column.
        db.delete(TABLE_REPORTS, KEY_ID + " = ?", new String[]{reportId});
        db.close();
    }

    /**
     * Synchronized on this helper; empties only the feeds table, and any exception is printed and
     * swallowed, so the caller is not told of a failure.
     */
    public synchronized void clearDatabase() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_FEEDS, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as clearDatabase, but empties the reports table and leaves feeds untouched.
     */
    public synchronized void clearReport() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_REPORTS, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
