/*
 * Stores, lists and clears crash rows. Each method builds a new DBHelper, performs one operation,
 * then closes the database and the helper and sets the field back to null, so no connection stays
 * open between calls. NativeUtil adds rows with addCrash, then reads them with getAllCrash for
 * upload and clears them with delete.
 */
package com.renribex.main.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SQLHelper {

    private Context context;
    private DBHelper helper;

    public SQLHelper(Context context) {
        this.context = context;
    }

    /**
     * 添加crash
     */
    public long addCrash(Map<String, String> args) {
        helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // Each map key is used as a column name. A key that is not a crash column makes insert
        // fail, and it then returns -1 instead of a row id.
        Iterator<String> it = args.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            cv.put(key, args.get(key));
        }

        long rowId = db.insert(DBHelper.DB_TABLE_NAME, null, cv);
        db.close();
        helper.close();
        helper = null;
        return rowId;
    }

    /**
     * @return 崩溃集合
     */
    public ArrayList<Map<String, String>> getAllCrash() {
        helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();

        // Reads every column of every row, with no filter and no ordering.
        Cursor cursor = db.query(DBHelper.DB_TABLE_NAME, null, null, null, null, null, null);
        ArrayList<Map<String, String>> itemList = new ArrayList<>();

        // moveToFirst returns false on an empty table, so the method then returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                // Twelve columns are copied per row. The autoincrement id is left out.
                Map<String, String> item = new HashMap<>(12);
                putString(cursor, item,"who");
                putString(cursor, item,"lineNumber");
                putString(cursor, item,"phone");
                putString(cursor, item,"version");
                putString(cursor, item,"os");
                putString(cursor, item,"appid");
                putString(cursor, item,"channelid");
                putString(cursor, item,"errorType");
                putString(cursor, item,"errorMessage");
                putString(cursor, item,"errorStack");
                putString(cursor, item,"crashType");
                putString(cursor, item,"crashTime");
                itemList.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        helper.close();
        helper = null;
        return itemList;
    }

    /**
     * 清空表格
     */
    public int delete() {
        helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause removes every row, and the count of removed rows is returned.
        int deleted = db.delete(DBHelper.DB_TABLE_NAME, null, null);
        db.close();
        helper.close();
        helper = null;
        return deleted;
    }


    private Map<String, String> putString(Cursor cursor, Map<String, String> item, String key) {
        // The column is looked up by name on each row, using the same string as the map key.
        item.put(key, cursor.getString(cursor.getColumnIndex(key)));
        return item;
    }


}
