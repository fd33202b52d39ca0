/*
 * Logs at error level when LoadOption.isDebug is set, otherwise at debug level, and calls toString
 * on msg.
 */
package com.renribex.main.util;

import android.util.Log;

import com.renribex.main.webview.LoadOption;

public class GankLog {

    public static void e(String tag, Object msg) {
        if (LoadOption.isDebug) {
            Log.e(tag, msg.toString());
        } else {
            Log.d(tag, msg.toString());
        }
    }

}
