/*
 * Full-screen, keep-screen-on host activity for a MyWebView. It forwards each lifecycle, key,
 * back, activity-result and permission event to the IApp singleton. onCreate inflates the layout,
 * lets registered callbacks run through notifyOnCreate, and only then initialises the web view and
 * NativeUtil with this activity. Subclasses such as MainActivity inherit all of this unchanged.
 */
package com.renribex.main;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.renribex.main.util.GankLog;
import com.renribex.main.util.NativeUtil;
import com.renribex.main.webview.MyWebView;

public class GankMainActivity extends AppCompatActivity {
    private final static String TAG = "GankMainActivity";
    private MyWebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gank_main);
        // Runs before the web view is looked up or initialised, so a registered onCreate callback
        // sees the inflated layout but not a ready web view.
        IApp.Instance.notifyOnCreate(GankMainActivity.this, savedInstanceState);
        webView = findViewById(R.id.webView);
        // Passes null as the second argument. What init does with it depends on MyWebView.
        webView.init(GankMainActivity.this, null);
        NativeUtil.Instance.init(GankMainActivity.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GankLog.e(TAG,"onRestart: ");
        IApp.Instance.onRestart(GankMainActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        IApp.Instance.onPause(GankMainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IApp.Instance.onResume(GankMainActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IApp.Instance.notifyActivityResult(GankMainActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IApp.Instance.onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key listener returning true consumes the event. The default listener always returns
        // false, so normal platform handling applies.
        if (IApp.Instance.onKeyDown(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back behaviour comes entirely from IApp's key
        // listener. With the default listener, the first press shows a toast and a second press
        // within 2000 ms finishes the activity. With a null listener, back does nothing.
        IApp.Instance.onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        // A destroy handler set with IApp.setDestroy runs first; the web view cleanup and
        // super.onDestroy run either way.
        IApp.Instance.onDestroy();
        if (webView != null) {
            webView.closeWebView();
            // Cleared after closing so the activity no longer holds the closed view.
            webView = null;
        }
        GankLog.e(TAG,"onDestroy: ");
        // Called last so the web view is closed before the activity's own teardown.
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IApp.Instance.onStart(GankMainActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IApp.Instance.onNewIntent(GankMainActivity.this,intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IApp.Instance.onStop(GankMainActivity.this);
    }

}
