package com.renribex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.renribex.haoyou.MainActivity;
import com.renribex.main.webview.LoadOption;
import com.renribex.main.webview.MyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 and 2; run alone it is the app's start (see README): it prints the URL the web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The launch_path the manifest's meta-data gives, as splashReadsMetaDataAndStartsMain checks.
     */
    static final String LAUNCH_PATH = "https://game.example/index.html";

    /** Launches the app as a phone would: splash first, then the activity it starts. */
    public static ActivityController<MainActivity> launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's part: an IMEI and the phone-state permission that NativeUtil.init reads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // ReportTest expects this IMEI as "who" in the install report.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        return launch();
    }

    /** The same launch on a phone that gave launchMain's part or not. */
    static ActivityController<MainActivity> launch() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash's own intent goes to MainActivity, so it gets what the splash put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The manifest's meta-data as the package manager hands them to the app. */
    static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // A mutable bundle: changes made in a test apply to every later launch in that test.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    static WebView systemView(MainActivity main) {
        return (WebView) ((MyWebView) main.findViewById(R.id.webView)).getView();
    }

    @Test
    public void splashReadsMetaDataAndStartsMain() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LAUNCH_PATH, LoadOption.getOption("launch_path"));
        assertEquals("yl_app", LoadOption.getOption("YL_APP_ID"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Remembers whether remote debugging of web contents was turned on. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * A Boolean, so null means never called. The check against false then fails if the launch
         * skips the call.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void mainShowsWebViewWithLaunchPath() {
        MainActivity main = launchMain().get();
        WebView view = systemView(main);
        String loaded = shadowOf(view).getLastLoadedUrl();
        System.out.println("web view loaded: " + loaded);
        assertEquals(LAUNCH_PATH, loaded);
        assertNotNull(shadowOf(view).getJavascriptInterface("gankAndroid"));
        // The launched activity must have its window in fullscreen.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("no remote debugging outside debug mode", false, DebuggingShadow.debugging);

        // Without launch_path the launch shows this toast.
        metaData().remove("launch_path");
        launchMain();
        assertEquals("url为空 请检查", ShadowToast.getTextOfLatestToast());
    }
}
