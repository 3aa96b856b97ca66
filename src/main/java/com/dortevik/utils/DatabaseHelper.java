/*
 * Stores one row per userId in the minutes_record table of the local record_db SQLite database,
 * each row holding a count and a time as text. insertData creates a row, and updateRecord rewrites
 * count and times for an existing userId. getNote, getCount and getAllRecords read rows back as
 * MinutesBean objects or an int. Each method opens the database itself.
 */
package com.dortevik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "record_db";
    /**
     * onUpgrade is empty, so raising this number runs no migration and the existing table stays as
     * it is.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // userId is UNIQUE NOT NULL, so a second insert for the same userId fails instead of
        // adding a duplicate. count and times are TEXT, and readers such as getCount turn them
        // into numbers.
        String query = "CREATE TABLE " + "minutes_record" + "(" + "userId" + " TEXT UNIQUE NOT NULL" + ", " + "count" + " TEXT" + ", " + "times" + " TEXT" + " )";
        sqLiteDatabase.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public long insertData(String userId, String video_account, String time) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("userId", userId);
        contentValues.put("count", video_account);
        contentValues.put("times", time);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a duplicate userId.
        long l = db.insert("minutes_record", null, contentValues);
        db.close();
        return l;
    }

    /**
     * Ordering by userId compares text, so in descending order "9" comes before "10", because '9'
     * is greater than '1'.
     */
    public List<MinutesBean> getAllRecords() {
        List<MinutesBean> list = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM minutes_record ORDER BY " + "userId" + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MinutesBean bean = new MinutesBean();
                bean.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                bean.setCount(cursor.getString(cursor.getColumnIndex("count")));
                bean.setTime(cursor.getString(cursor.getColumnIndex("times")));

                list.add(bean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return list;
    }

    public void updateRecord(String counts, String storeImage, String time) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("count", counts);
        contentValues.put("times", time);
        // storeImage is the userId to match. If no row has it, nothing is updated and no row is
        // created; that row has to come from insertData.
        sqLiteDatabase.update("minutes_record", contentValues, "userId=?", new String[]{storeImage});
    }

    /**
     * Returns the first row matching id. Returns null when there is no such row or a SQLException
     * is thrown.
     */
    public MinutesBean getNote(String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            Cursor cursor = db.query("minutes_record", null, "userId" + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                MinutesBean bean = new MinutesBean(cursor.getString(cursor.getColumnIndex("userId")),
                        cursor.getString(cursor.getColumnIndex("count")), cursor.getString(cursor.getColumnIndex("times")));

                // close the cursor
                cursor.close();

                return bean;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
        }
        return null;
    }

    public int getCount(String yourDealId) {
        String countQuery = "SELECT * FROM minutes_record WHERE userId = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{yourDealId});
        if (cursor != null && cursor.moveToFirst()) {
            String count = cursor.getString(cursor.getColumnIndex("count"));
            cursor.close();
            // A missing row returns 0. Otherwise count has to hold an integer string, since a null
            // or non-numeric value makes Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(count);
        }
        if (cursor != null) {
            cursor.close();
        }
        return 0;
    }
}
