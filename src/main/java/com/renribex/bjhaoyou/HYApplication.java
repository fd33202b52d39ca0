/*
 * Extends the base application so that each activity reporting its creation through
 * IApp.notifyOnCreate calls GdPay.init with that activity and the YL_APP_ID and YL_SOURCE_ID
 * options. The result of that init is kept in the static isInit flag. The callback is registered
 * once, in onCreate. GankMainActivity.onCreate is what triggers it. The other lifecycle hooks are
 * left empty.
 */
package com.renribex.bjhaoyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.clock.intel.GdInitListener;
import com.clock.intel.GdPay;
import com.renribex.main.AppApplication;
import com.renribex.main.IApp;
import com.renribex.main.webview.ActivityCallback;
import com.renribex.main.webview.LoadOption;

public class HYApplication extends AppApplication {
    private static final String TAG = "HYApplication";
    /**
     * Stays false until onInitFinish reports resultCode 1. A later init that fails sets it back to
     * false.
     */
    public static boolean isInit = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered right after the base onCreate, while the process starts, so it is already in
        // IApp's list before any activity calls notifyOnCreate.
        IApp.Instance.register(new ActivityCallback() {
            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
                // Both values come from LoadOption, which SplashActivity fills through parseOption
                // before it launches the main activity. An option that is not a String would fail
                // this cast.
                String appID = (String) LoadOption.getOption("YL_APP_ID");
                String sourceID = (String) LoadOption.getOption("YL_SOURCE_ID");
                GdPay.init(activity, new GdInitListener() {

                    /**
                     * 初始化完成回调
                     */
                    @Override
                    public void onInitFinish(int resultCode, String resultMsg) {
                        // Only resultCode 1 counts as success and sets true. A 0 or any other code
                        // sets false and shows the restart toast below.
                        isInit = (1 == resultCode);
                        if (!isInit) {
                            Toast.makeText(activity, "游戏初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
                        }
                        Log.e(TAG, "onInitFinish: success" + (1 == resultCode) + "msg:" + resultMsg);
                    }

                    /**
                     * 升级开始回调
                     */
                    @Override
                    public boolean onUpdateStart() {
                        return false;
                    }

                    /**
                     * 升级完成回调
                     */
                    @Override
                    public boolean onUpdateEnd() {
                        return false;
                    }
                }, appID, sourceID);
            }

            @Override
            public void onStart(Activity activity) {

            }

            @Override
            public void onResume(Activity activity) {

            }

            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onStop(Activity activity) {

            }

            @Override
            public void onRestart(Activity activity) {

            }

            @Override
            public void onNewIntent(Activity activity, Intent intent) {

            }

        });
    }
}
