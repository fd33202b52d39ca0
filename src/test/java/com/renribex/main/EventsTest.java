/*
 * Checks how a launched MainActivity routes events: back presses timed against the wall clock,
 * lifecycle, activity-result, permission, key and destroy callbacks registered on the shared
 * IApp.Instance, the web view's chrome and view clients, and debug mode. The lifecycle test
 * registers before launching so that onCreate is heard, and it undoes each registration in
 * finally, because IApp.Instance outlives the test. The page-events test calls the clients the
 * view was given directly, and also builds a second MyWebView to check that its WebViewCallback is
 * reached.
 */
package com.renribex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.renribex.haoyou.MainActivity;
import com.renribex.main.util.GankLog;
import com.renribex.main.webview.ActivityCallback;
import com.renribex.main.webview.IWebView;
import com.renribex.main.webview.MyWebView;
import com.renribex.main.webview.WebViewCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 and 14: back key, lifecycle fan-out and page events in a launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = LaunchTest.launchMain().get();
        // The first press only shows the toast; after 2.1 s, more than the two-second window, the
        // second press counts as a first press again and shows another toast, and only the third,
        // immediate press finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // IApp reads the wall clock
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void lifecycleAndHandlersReachWhatIsRegistered() {
        // Records the order of every callback, so the final assertion checks order as well as
        // presence.
        List<String> heard = new ArrayList<>();
        ActivityCallback callback = new ActivityCallback() {
            public void onCreate(Activity a, Bundle b) { heard.add("create"); }
            public void onStart(Activity a) { heard.add("start"); }
            public void onResume(Activity a) { heard.add("resume"); }
            public void onRestart(Activity a) { heard.add("restart"); }
            public void onPause(Activity a) { heard.add("pause"); }
            public void onStop(Activity a) { heard.add("stop"); }
            public void onNewIntent(Activity a, Intent i) { heard.add("intent"); }
        };
        IApp.Instance.register(callback);
        IApp.Instance.registerActivityResult((a, request, result, data) -> heard.add("result " + request));
        IApp.Instance.setPermissionsResult((a, request, permissions, grants) -> heard.add("permissions " + request));
        IApp.Instance.setKeyListener(new ActivityCallback.KeyPressedListening() {
            public void onBackPressed(Activity a) { }
            // heard.add returns true, so this listener reports the key as handled, and
            // main.onKeyDown is expected to return that.
            public boolean onKeyDown(Activity a, int keyCode, KeyEvent event) { return heard.add("key " + keyCode); }
        });
        IApp.Instance.setDestroy(() -> heard.add("destroy"));
        try {
            ActivityController<MainActivity> controller = LaunchTest.launchMain();
            MainActivity main = controller.get();
            // Restarting a stopped activity runs onRestart, then onStart and onResume again, which
            // is why "start" and "resume" appear twice in the expected list.
            controller.pause().stop().restart().resume().newIntent(new Intent());
            Intent asked = new Intent("pick");
            main.startActivityForResult(asked, 7);
            // Delivers the result for request code 7, which should reach the handler registered
            // with registerActivityResult.
            shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
            main.onRequestPermissionsResult(8, new String[]{"p"}, new int[]{0});
            // KEYCODE_VOLUME_UP is 24, which is heard as "key 24".
            assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            // Fetched before destroy so it can be checked afterwards; "destroy" is last in the
            // list, and the view has no parent after destroy.
            MyWebView web = main.findViewById(R.id.webView);
            controller.pause().stop().destroy();
            assertNull("the web view is torn down after the handler", web.getParent());
            assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "start", "resume", "intent",
                    "result 7", "permissions 8", "key 24", "pause", "stop", "destroy"), heard);
        } finally {
            // IApp.Instance is shared across tests, so every listener is removed and the key
            // listener is put back to its default.
            IApp.Instance.unregister(callback);
            IApp.Instance.registerActivityResult(null);
            IApp.Instance.setPermissionsResult(null);
            IApp.Instance.setDestroy(null);
            IApp.Instance.setDefaultListener();
        }
    }

    @Test
    public void pageEventsReachTheClients() throws Exception {
        MainActivity main = LaunchTest.launchMain().get();
        WebView view = LaunchTest.systemView(main);
        boolean[] confirmed = {false};
        // The receiver stores what the dialog decides: confirm() gives true, so confirmed[0] shows
        // the OK button reached the JsResult.
        android.webkit.JsResult alert = new android.webkit.JsResult(result -> confirmed[0] = result.getResult());
        // onJsAlert returning true tells the WebView the client has handled the alert, so it shows
        // no default alert of its own.
        assertTrue("no second, default alert", shadowOf(view).getWebChromeClient().onJsAlert(view, LaunchTest.LAUNCH_PATH, "hello", alert));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);

        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://game.example/next.html"));
        assertEquals("https://game.example/next.html", shadowOf(view).getLastLoadedUrl());
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://pay"));
        assertEquals("https://game.example/next.html", shadowOf(view).getLastLoadedUrl());

        List<String> heard = new ArrayList<>();
        // A second MyWebView with its own callback checks that progress and page-finished events
        // are forwarded with their arguments, 50 and the URL.
        MyWebView other = new MyWebView(main);
        other.init(main, new WebViewCallback() {
            public void onProgressChanged(IWebView iWebView, int newProgress) { heard.add("progress " + newProgress); }
            public void onPageFinished(IWebView iWebView, String url) { heard.add("finished " + url); }
        });
        WebView otherView = (WebView) other.getView();
        shadowOf(otherView).getWebChromeClient().onProgressChanged(otherView, 50);
        shadowOf(otherView).getWebViewClient().onPageFinished(otherView, LaunchTest.LAUNCH_PATH);
        assertEquals(List.of("progress 50", "finished " + LaunchTest.LAUNCH_PATH), heard);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void debugModeToastsLogsAtErrorLevelAndMarksTheCore() {
        // Set before launch, so the launch sees debug mode: it shows a toast, GankLog.e logs at
        // ERROR level, and the view draws its core's name.
        LaunchTest.metaData().putBoolean("debug", true);
        MyWebView web = LaunchTest.launchMain().get().findViewById(R.id.webView);
        assertEquals("当前为测试模式", ShadowToast.getTextOfLatestToast());
        GankLog.e("EventsTest", "in debug");
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("EventsTest").get(0).type);

        // Fixes the view at 200 x 100 so drawing fills a known area of the bitmap.
        web.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        web.layout(0, 0, 200, 100);
        Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        web.draw(new Canvas(shot));
        // Counts pixels in x 10..99 and y 30..54 (90 × 25 = 2250 pixels) with red above 60 and
        // green below 30; more than 20 such pixels count as red text.
        int red = 0;
        for (int x = 10; x < 100; x++) {
            for (int y = 30; y < 55; y++) {
                red += Color.red(shot.getPixel(x, y)) > 60 && Color.green(shot.getPixel(x, y)) < 30 ? 1 : 0;
            }
        }
        assertTrue("the core's name is drawn in red", red > 20);
    }
}
