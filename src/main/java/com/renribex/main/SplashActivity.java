/*
 * Entry activity that parses LoadOption settings and immediately switches to the app's main
 * activity. It looks up this package's declared activities and chooses one whose class name
 * contains "MainActivity". It starts that activity and finishes itself. If no match is found, it
 * shows a toast and exits the process.
 */
package com.renribex.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renribex.main.util.GankLog;
import com.renribex.main.webview.LoadOption;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends Activity {
    private CountDownTimer timer;
    private ImageView img;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before startMain so options such as YL_APP_ID are available when the main
        // activity's onCreate callbacks read them.
        LoadOption.parseOption(SplashActivity.this);
        startMain(null);
    }


    /**
     * The View argument is never read. onCreate passes null.
     */
    public void startMain(View view) {
        Class<?> mainClass = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo.activities != null) {
                for (ActivityInfo info : packageInfo.activities) {
                    String activityClassName = info.name;
                    // Plain substring match with no break. When several declared activities match,
                    // the one later in the returned array wins, and GankMainActivity's own name
                    // also matches.
                    if (activityClassName.contains("MainActivity")) {
                        mainClass = Class.forName(activityClassName);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (mainClass == null) {
            Toast.makeText(SplashActivity.this, "请配置Activity", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
        if (timer != null) {
            timer.cancel();
        }
        startActivity(new Intent(SplashActivity.this, mainClass));
        // Finishing removes the splash from the back stack, so leaving the main activity does not
        // return here.
        finish();
    }



    private void getAD() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://192.168.0.108:8000/%E5%BE%AE%E4%BF%A1%E5%9B%BE%E7%89%87_20180312153025.jpg")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                GankLog.e("app", "onResponse: " + response);
                if (response.code() == 200) {
                    InputStream inputStream = response.body().byteStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img.post(() -> img.setImageBitmap(bitmap));
                }

            }
        });
    }


}
