/*
 * Static read and write helpers over one SharedPreferences file named after the app package, in
 * private mode. Each save uses a new editor, applies it and then commits it. FIRST_START is the
 * flag NativeUtil uses to choose between its install and open reports.
 */
package com.renribex.main.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UtilShared {

    public static final String QQ_TOKEN = "qq_token";
    public static final String WX_TOKEN = "wx_token";
    public static final String FIRST_START = "FIRST_START";

    private static SharedPreferences getSharedPreferences(Context context) {
        // Every key lives in the same file, so the key names must stay distinct.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putString(key, value);
        // apply queues an asynchronous write, and the commit that follows writes synchronously, so
        // the value is on disk when the method returns. commit's result is ignored.
        edit.apply();
        edit.commit();
    }

    public static void removeString(Context context, String key) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.remove(key);
        edit.apply();
        edit.commit();
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putLong(key, value);
        edit.apply();
        edit.commit();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putBoolean(key, value);
        edit.apply();
        edit.commit();
    }

    public static String getString(Context context, String key, String def) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getString(key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Returns def when the key is absent. SharedPreferences throws ClassCastException if the
        // key holds a value of another type.
        return sharedPreferences.getBoolean(key, def);
    }

    public static long getLong(Context context, String key, long def) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getLong(key, def);
    }

}
