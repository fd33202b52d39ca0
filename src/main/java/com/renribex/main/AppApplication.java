/*
 * Base application that starts the QbSdk X5 web environment when the process starts, allowing its
 * download off Wi-Fi, and logs whether the X5 core loaded.
 */
package com.renribex.main;

import android.app.Application;

import com.renribex.main.util.GankLog;
import com.tencent.smtt.sdk.QbSdk;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initX5Environment so the rule is already in place when initialisation begins.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5内核初始化完成的回调，为true表示x5内核加载成功
                GankLog.e("app", " onViewInitFinished is " + isX5Core);
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
