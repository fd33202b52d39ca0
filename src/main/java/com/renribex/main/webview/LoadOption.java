/*
 * Holds app-wide startup state in static fields. parseOption copies the application's manifest
 * meta-data into a JSON object, then sets up crash reporting from that object's debug flag and
 * debug_id and the CHANNEL entry. Later code reads values through getOption and the flag through
 * isDebug, and getClassMap lazily loads the plugin name-to-class table from assets. parseOption
 * must run before MyWebView.init, or isDebug stays false and launch_path is not found.
 */
package com.renribex.main.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.Toast;

import com.renribex.main.util.DomParseXML;
import com.renribex.main.util.NativeUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadOption {
   /**
    * Set from the debug meta-data entry in initBugly; it also turns on web contents debugging and
    * the core label in MyWebView.
    */
   public static boolean isDebug;
    private static final String TAG = "LoadOption";
    private static JSONObject option;
    private static Map<String, String> classMap;
    public static void initBugly(Context context) {
        String appId = option.optString("debug_id");
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String channel = null;
        // If the package lookup fails, channel stays null and is handed to the strategy as null.
        if (appInfo != null) {
            channel = appInfo.metaData.getString("CHANNEL");
        }
        isDebug = option.optBoolean("debug");
        if (isDebug) {
            Toast.makeText(context, "当前为测试模式", Toast.LENGTH_SHORT).show();
        }
        BuglyStrategy strategy = new BuglyStrategy();
        // On each crash, the details go to NativeUtil.postCrash before the library's default
        // handling, whose return value is passed back unchanged.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType,
                                                                       String errorType, String errorMessage, String errorStack) {
                NativeUtil.Instance.postCrash(context,String.valueOf(crashType),errorType,errorMessage,errorStack);
                return super.onCrashHandleStart(crashType, errorType, errorMessage,errorStack);
            }
        });
        strategy.setAppChannel(channel);
        //初始化Bugly
        Bugly.init(context, appId, isDebug,strategy);
        // After a ten-second wait, postCrash(context) runs from finally, so an interrupt only
        // shortens the wait.
        Executors.defaultThreadFactory().newThread(() -> {
            try {
                Thread.sleep(10*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }finally {
                NativeUtil.Instance.postCrash(context);
            }
        }).start();

    }
    public static void parseOption(Context context) {
        option = new JSONObject();
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Every meta-data entry is copied under its own key; a lookup or JSON failure leaves
            // option empty or partly filled, but initBugly still runs.
            for (String key : bundle.keySet()) {
                option.put(key, bundle.get(key));
            }
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            e.printStackTrace();
        }
        initBugly(context);
    }
    public static Object getOption(String name) {
        if (option != null) {
            return option.opt(name);
        }
        return null;
    }
    /**
     * The XML is parsed at most once after a success; if parsing fails, classMap stays null, an
     * empty map is returned, and the next call tries again.
     */
    public static Map<String,String> getClassMap(Context context){
        if (classMap == null) {
            AssetManager assetManager = context.getAssets();
            try {
                classMap = DomParseXML.parseXML(assetManager.open("plugin.xml"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (classMap == null) {
            return new HashMap<>();
        }
        return classMap;
    }
}
