/*
 * Drives the MainPlugin object that a launched MainActivity registers on its web view under the
 * name "gankAndroid", calling it the way page script would, and reads each answer back from the
 * last script the shadowed WebView was asked to evaluate. launch() runs before every test, so each
 * test gets a fresh activity, view and bridge. evaluated() waits for that script to change and
 * parses the JSON argument of the named page function, and exec() pairs one exec call with that
 * wait. GdPay's static answers are changed inside try blocks and reset in finally, so tests that
 * run later start from the defaults.
 */
package com.renribex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.clock.intel.GdPay;
import com.renribex.bjhaoyou.HYApplication;
import com.renribex.haoyou.MainActivity;
import com.renribex.main.webview.MainPlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 3 to 10: the page's calls through the `gankAndroid` object of a launched MainActivity,
 * answered through what the web view evaluates.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private MainActivity main;
    private WebView view;
    /**
     * Looked up by name among the interfaces the shadow recorded, so it is the same object page
     * script reaches; the cast fails if anything other than a MainPlugin was registered under that
     * name.
     */
    private MainPlugin bridge;

    @Before
    public void launch() {
        // launchMain grants the phone-state permission, sets an IMEI and goes through the splash,
        // returning a controller whose activity is already created, started and resumed.
        main = LaunchTest.launchMain().get();
        view = LaunchTest.systemView(main);
        bridge = (MainPlugin) shadowOf(view).getJavascriptInterface("gankAndroid");
    }

    /** Waits up to 3 s for a new script calling the page's function and returns its argument. */
    private JSONObject evaluated(String function) throws Exception {
        // Snapshot before waiting; `script == last` compares references, so a new reply ends the
        // wait even if its text matches the previous one, as long as it is a new String.
        String last = shadowOf(view).getLastEvaluatedJavascript();
        String script = last;
        // At most 3 s (3_000_000_000 ns) in 20 ms steps, about 150 passes; if nothing new arrives,
        // the old script is what gets checked below, and the assertion message shows it.
        for (long end = System.nanoTime() + 3_000_000_000L; script == last && System.nanoTime() < end; ) {
            Thread.sleep(20);
            // Replies from the bridge or background threads are posted to the main looper, which
            // Robolectric keeps paused, so the looper has to be idled for the evaluate call to
            // happen.
            shadowOf(Looper.getMainLooper()).idle();
            script = shadowOf(view).getLastEvaluatedJavascript();
        }
        String call = "javascript:" + function + "(";
        assertTrue(script, script.startsWith(call));
        // Drops the "javascript:name(" prefix and the final ')': "javascript:callJS({\"a\":1})"
        // gives {"a":1}. The argument has to be a JSON object, or the JSONObject constructor
        // throws.
        return new JSONObject(script.substring(call.length(), script.length() - 1));
    }

    private JSONObject callJS() throws Exception {
        return evaluated("callJS");
    }

    /**
     * The call is a JSON array text of callback id, plugin name, method name and argument string,
     * for example ["c1","HYPlugin","login","{}"].
     */
    private JSONObject exec(String call) throws Exception {
        bridge.exec(call);
        return callJS();
    }

    @Test
    public void paySdkSetupFollowsTheResultCode() {
        assertTrue(HYApplication.isInit);
        // The @Before launch left setup succeeded; an empty YL_SOURCE_ID makes this second launch
        // fail, because GdPay.init answers INIT_FAIL (0) whenever either id is empty, and the app
        // is expected to clear isInit and show a toast.
        LaunchTest.metaData().putString("YL_SOURCE_ID", "");
        LaunchTest.launchMain();
        assertFalse(HYApplication.isInit);
        assertEquals("游戏初始化失败，请重启游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void execDispatchesByPluginXml() throws Exception {
        // An unknown method on a known plugin still answers under the same callback id, with
        // callSuccess false and a fixed message as content.
        JSONObject failed = exec("[\"c1\",\"HYPlugin\",\"noSuchMethod\",\"\"]");
        assertEquals("c1", failed.getString("callbackId"));
        assertFalse(failed.getBoolean("callSuccess"));
        assertEquals("方法调用失败", failed.getString("content"));

        Throwable[] thrown = {null};
        // Run on its own thread, as a web view calls its JavaScript interfaces off the main
        // thread; the one-element array lets the handler hand any exception back to the test, and
        // join waits for the call to end.
        Thread page = new Thread(() -> bridge.exec("[\"c2\",\"NoPlugin\",\"login\",\"\"]"), "JavaBridge");
        page.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        page.start();
        page.join();
        assertNull("the page's call runs on the bridge thread", thrown[0]);
        // The missing-plugin dialog is posted to the main thread, so it exists only after the
        // looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("缺少组件", shadowOf(tip).getTitle().toString());
        assertEquals("缺少模块NoPlugin", shadowOf(tip).getMessage().toString());
    }

    @Test
    public void loginAnswersTheGuestOrTheSetupFailure() throws Exception {
        // With setup done and GdPay's login code at 0, GdPay.login signs in a "guest-" + UUID open
        // id with a random union id, and the reply carries code 0 and the user as msg.
        JSONObject reply = exec("[\"c1\",\"HYPlugin\",\"login\",\"{}\"]").getJSONObject("content");
        assertEquals(0, reply.getInt("code"));
        JSONObject user = reply.getJSONObject("msg");
        assertTrue(user.getString("openid").startsWith("guest-"));
        assertFalse(user.getString("unionid").isEmpty());

        // Failed setup: the reply is expected to come no sooner than 0.9 s (900_000_000 ns) and to
        // carry code 200 with a message instead of a user.
        HYApplication.isInit = false;
        long start = System.nanoTime();
        reply = exec("[\"c2\",\"HYPlugin\",\"login\",\"{}\"]").getJSONObject("content");
        assertTrue(System.nanoTime() - start >= 900_000_000L);
        assertEquals(200, reply.getInt("code"));
        assertEquals("SDK初始化失败", reply.getString("msg"));

        HYApplication.isInit = true;
        // GdPay.login now answers LgResult(3, null, null); the bridge is expected to report
        // callSuccess false and pass code 3 through. The code is static, so finally puts it back
        // to 0 for later tests.
        GdPay.answerLogin(3);
        try {
            JSONObject failed = exec("[\"c3\",\"HYPlugin\",\"login\",\"{}\"]");
            assertFalse(failed.getBoolean("callSuccess"));
            assertEquals(3, failed.getJSONObject("content").getInt("code"));
        } finally {
            GdPay.answerLogin(0);
        }
    }

    @Test
    public void logoutAnswersLogout() throws Exception {
        JSONObject reply = exec("[\"c1\",\"HYPlugin\",\"logout\",\"\"]");
        assertTrue(reply.getBoolean("callSuccess"));
        // Compared as exact JSON text, so both the values and the key order (code, then msg) must
        // match.
        assertEquals("{\"code\":0,\"msg\":\"logout\"}", reply.getJSONObject("content").toString());
    }

    @Test
    public void payAnswersTheSdkResult() throws Exception {
        // The argument uses unquoted keys and single-quoted strings, so the pay plugin has to
        // parse this lenient form to reach the amount, product name and order id.
        String pay = "[\"c1\",\"HYPlugin\",\"pay\",\"{amount:6,productName:'gem',orderId:'o1'}\"]";
        // GdPay.requestPay answers PAY_UNPAID (101) with "unpaid " + orderId in pay_result_msg;
        // the reply forwards both.
        JSONObject unpaid = exec(pay).getJSONObject("content");
        assertEquals(101, unpaid.getInt("code"));
        assertEquals("unpaid o1", unpaid.getString("msg"));
        GdPay.answerPaid(true);
        try {
            // The order id is switched to o2 so this reply can't be mistaken for the last one;
            // GdPay reports PAY_SUCCESS (100), and the reply is expected to carry 0 for it.
            JSONObject paid = exec(pay.replace("o1", "o2")).getJSONObject("content");
            assertEquals(0, paid.getInt("code"));
            assertEquals("paid o2", paid.getString("msg"));
        } finally {
            GdPay.answerPaid(false);
        }
    }

    @Test
    public void canLoginListsInstalledApps() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Once a package named com.tencent.mm is installed, the package manager reports it, so of
        // the asked ["QQ","wx"] only "wx" is listed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        // util takes [callbackId, method, {"content": [...]}], unlike exec's four-element array.
        bridge.util("[\"c1\",\"canLogin\",{\"content\":[\"QQ\",\"wx\"]}]");
        assertEquals("[\"wx\"]", callJS().getJSONObject("content").getJSONArray("msg").toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveAccountDrawsEveryItemWhole() throws Exception {
        // Registering MediaProvider under MediaStore's authority makes the saved image's insert,
        // openFile and query calls land in its temp folder.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        bridge.util("[\"c0\",\"saveAccount\",{\"content\":[\"acc\"]}]");
        callJS();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Feeds a denial back for the request the first saveAccount made; assertSame then checks
        // that no second request object was recorded.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame("a denial is not asked again", asked, shadowOf(main).getLastRequestedPermission());

        // With the permission granted, saveAccount can draw and save the image, and its reply
        // content is a path, the one MediaProvider.query hands back in its DATA column.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.util("[\"c1\",\"saveAccount\",{\"content\":[\"acc\",\"pwd\"]}]");
        String path = callJS().getString("content");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Text size 25 and the default typeface are what the saved image is expected to use, so
        // measureText gives the x range of each item's last letter, offset by the 20 px left
        // margin.
        Paint paint = new Paint();
        paint.setTextSize(25);
        paint.setTypeface(Typeface.DEFAULT);
        // The last letter of each item, on its line (baselines at 50 and 100, from x = 20).
        assertTrue("c of acc", inked(saved, 20 + paint.measureText("ac"), 20 + paint.measureText("acc"), 50));
        assertTrue("d of pwd", inked(saved, 20 + paint.measureText("pw"), 20 + paint.measureText("pwd"), 100));

        // An unknown util method answers "No Method!!!", and a call with only two array elements
        // answers "No Args!!!".
        bridge.util("[\"c2\",\"nope\",{}]");
        JSONObject unknown = callJS();
        assertFalse(unknown.getBoolean("callSuccess"));
        assertEquals("No Method!!!", unknown.getString("content"));
        bridge.util("[\"c3\",\"canLogin\"]");
        assertEquals("No Args!!!", callJS().getString("content"));
    }

    private static boolean inked(Bitmap bmp, float from, float to, int baseline) {
        // Starts one pixel past `from` so ink from the letter before is not counted, and scans the
        // 18 rows above the baseline; for example, from = 47.9 starts at x = 48.
        for (int x = (int) from + 1; x < (int) to; x++) {
            for (int y = baseline - 18; y < baseline; y++) {
                // The low byte of an ARGB pixel is its blue channel; a value below 96 counts as
                // ink.
                if ((bmp.getPixel(x, y) & 0xFF) < 96) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pageLoginHookGetsTheBuiltObject() throws Exception {
        // login("") is expected to call the page's bbLoginSuccess hook with an object whose userId
        // and app_id hold their own key names and whose faceUrl is non-empty.
        bridge.login("");
        JSONObject user = evaluated("bbLoginSuccess");
        assertEquals("userId", user.getString("userId"));
        assertEquals("app_id", user.getString("app_id"));
        assertNotEquals("", user.getString("faceUrl"));
    }

    /** The phone's media store, as far as saving one image needs: each inserted row is a file in a temp folder. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each provider instance gets its own folder, named by nanoTime, so files from earlier
         * runs are not listed.
         */
        private final File dir = new File(System.getProperty("java.io.tmpdir"), "media-" + System.nanoTime());

        @Override
        public boolean onCreate() {
            // mkdirs returns false if the folder already exists, in which case the provider
            // reports that it failed to start.
            return dir.mkdirs();
        }

        private File file(Uri uri) {
            // Maps a row Uri to "<last segment>.jpg", so insert, openFile and query agree on the
            // file for the same Uri.
            return new File(dir, uri.getLastPathSegment() + ".jpg");
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new id is the file count + 1: an empty folder gives .../1, and after 1.jpg is
            // written the next insert gives .../2. The file itself only appears when openFile
            // creates it.
            return Uri.withAppendedPath(uri, String.valueOf(dir.list().length + 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // Creating the file first lets modes that lack the create flag still open it;
                // IOException is wrapped because openFile may only throw FileNotFoundException.
                file(uri).createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever projection or selection is asked for, the cursor has one row whose DATA
            // column is the file's path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{file(uri).getPath()});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one changed row without storing anything; delete reports none.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
