/*
 * Creates and opens the SQLite database gank_crash at version 1, making on first open the single
 * crash table that stores one row per recorded crash.
 */
package com.renribex.main.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * If this number is raised, SQLiteOpenHelper calls onUpgrade for databases that already exist.
     */
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "gank_crash";
    public static final String DB_TABLE_NAME = "crash";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is text. The column names must match the map keys that
        // SQLHelper.addCrash writes and getAllCrash reads.
        db.execSQL("create table " + DB_TABLE_NAME + " (id integer primary key autoincrement,who varchar,lineNumber varchar,phone varchar,os varchar,version varchar,appid varchar,channelid varchar,crashType varchar,errorType varchar,errorMessage varchar,errorStack varchar,crashTime varchar );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
