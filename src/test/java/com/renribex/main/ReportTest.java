/*
 * Checks the reports the app sends and the helpers plugins use: install and open reports on
 * launch, crash rows stored in SQLHelper and uploaded, NetWork and JSUtil GET requests,
 * DomParseXML's Base64 JSON and UtilShared's saved values. Before each test, a MockWebServer on a
 * random port becomes the HTTP proxy, and its dispatcher answers install.php and crash.php with
 * whatever the install and crash fields hold at that moment, and everything else with "ok".
 * Reports are read with nextReport, which skips requests to hosts other than log.example/receive/.
 * After each test, the proxy port is moved away and the server shut down.
 */
package com.renribex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.renribex.main.jsbridge.JSUtil;
import com.renribex.main.sql.SQLHelper;
import com.renribex.main.util.DomParseXML;
import com.renribex.main.util.INetWork;
import com.renribex.main.util.NativeUtil;
import com.renribex.main.util.NetWork;
import com.renribex.main.util.UtilShared;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Jobs 11, 12 and 15. The report server in Config is outside the project: the JVM's HTTP proxy
 * is pointed at a MockWebServer on loopback, which answers Config's URLs as set here.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the test thread and read by the server's dispatch threads, hence volatile.
     */
    private volatile MockResponse install, crash;

    @Before
    public void pointHttpAtServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String line = request.getRequestLine();
                if (line.contains("/receive/install.php")) return install;
                if (line.contains("/receive/crash.php")) return crash;
                return new MockResponse().setBody("ok");
            }
        });
        // Port 0 lets the system pick a free port, which the proxy property is then set to.
        server.start(0);
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void closeServer() throws IOException {
        // Moves the proxy off the port of the server that is about to close.
        System.setProperty("http.proxyPort", "9");
        server.shutdown();
    }

    /** The next request to the report server, skipping what the SDKs send. */
    private RecordedRequest nextReport(long millis) throws InterruptedException {
        // Polls in 50 ms steps until the deadline and returns null if no report came, which is
        // what the empty-store check relies on.
        for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; ) {
            RecordedRequest r = server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (r != null && r.getRequestLine().contains("log.example/receive/")) {
                return r;
            }
        }
        return null;
    }

    private static String form(RecordedRequest r) throws IOException {
        // Reports are form-encoded, so the body is URL-decoded before fields such as "who=..." are
        // matched as plain text.
        return URLDecoder.decode(r.getBody().readUtf8(), "UTF-8");
    }

    @Test
    public void launchReportsInstallOnceThenOpen() throws Exception {
        // A 500 answer to install.php should leave the first-start flag set; with the phone-state
        // permission denied, the sender is reported as "unknown".
        install = new MockResponse().setResponseCode(500);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setReadPhoneStatePermission(false);
        LaunchTest.launch(); // phone-state permission not granted yet
        assertTrue(form(nextReport(5000)).contains("who=unknown"));
        phone.setReadPhoneStatePermission(true);
        // launch() skips setImei, so the permission is present but there is no IMEI, and the
        // sender is still "unknown".
        LaunchTest.launch(); // granted, on a device without IMEI
        assertTrue(form(nextReport(5000)).contains("who=unknown"));
        // launchMain sets IMEI 860000000000001, which the install report is expected to send as
        // who=.
        LaunchTest.launchMain();
        RecordedRequest first = nextReport(5000);
        assertTrue(first.getRequestLine(), first.getRequestLine().startsWith("POST http://log.example/receive/install.php"));
        String info = form(first);
        for (String field : new String[]{"who=860000000000001", "appid=gank_app", "channelid=gank", "version=1.0", "os=", "phone="}) {
            assertTrue(info, info.contains(field));
        }
        // Gives the response handler time to run before the flag is read; passing true as the
        // default means a missing key also reads as true.
        Thread.sleep(300);
        assertTrue("a non-200 keeps the first start", UtilShared.getBoolean(context, UtilShared.FIRST_START, true));

        // A default MockResponse is a 200, so install is accepted, followed by open, and the flag
        // is cleared; the next launch sends only open.
        install = new MockResponse();
        LaunchTest.launchMain();
        assertTrue(nextReport(5000).getRequestLine().contains("/receive/install.php"));
        assertTrue(nextReport(5000).getRequestLine().contains("/receive/open.php"));
        assertFalse(UtilShared.getBoolean(context, UtilShared.FIRST_START, true));

        LaunchTest.launchMain();
        assertTrue(nextReport(5000).getRequestLine().contains("/receive/open.php"));
    }

    @Test
    public void crashesAreStoredAndUploaded() throws Exception {
        SQLHelper store = new SQLHelper(context);
        // The four-argument postCrash stores a row; getAllCrash returns rows as maps keyed by
        // column name.
        NativeUtil.Instance.postCrash(context, "2", "NullPointerException", "boom", "at Game.run");
        Map<String, String> row = store.getAllCrash().get(0);
        assertEquals("NullPointerException", row.get("errorType"));
        assertEquals("2", row.get("crashType"));

        // Both a 500 and a 200 with code 1 must keep the stored row; the body after "data=" is a
        // JSON array of the rows sent.
        for (MockResponse kept : new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{\"code\":1}")}) {
            crash = kept;
            NativeUtil.Instance.postCrash(context);
            JSONArray sent = new JSONArray(form(nextReport(5000)).substring("data=".length()));
            assertEquals("at Game.run", sent.getJSONObject(0).getString("errorStack"));
            Thread.sleep(300);
            assertEquals(1, store.getAllCrash().size());
        }

        // Only code 0 deletes the rows; deletion is waited for in up to 100 × 30 ms = 3 s.
        crash = new MockResponse().setBody("{\"code\":0}");
        NativeUtil.Instance.postCrash(context);
        assertTrue(nextReport(5000).getRequestLine().contains("/receive/crash.php"));
        for (int i = 0; i < 100 && !store.getAllCrash().isEmpty(); i++) {
            Thread.sleep(30);
        }
        assertEquals(0, store.getAllCrash().size());
        NativeUtil.Instance.postCrash(context);
        assertNull("nothing is sent for an empty store", nextReport(500));
    }

    @Test
    public void helperCallsForPlugins() throws Exception {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // doGetNet reads url and data from getData and adds the data as a query: "7&b=c#d+e" must
        // arrive encoded as 7%26b%3Dc%23d%2Be, followed by '&'.
        NetWork.Instance.doGetNet(new INetWork() {
            public void success(Call call, Response response) throws IOException {
                answers.add(response.body().string());
            }

            public void fail(Call call, IOException e) {
                answers.add("fail " + e);
            }

            public Map<String, Object> getData() {
                return Map.of("url", "http://log.example/receive/q", "data", Map.of("id", "7&b=c#d+e"));
            }
        });
        assertEquals("ok", answers.poll(5, TimeUnit.SECONDS));
        assertTrue(nextReport(5000).getRequestLine().startsWith("GET http://log.example/receive/q?id=7%26b%3Dc%23d%2Be&"));

        // JSUtil.doGetNet hands okhttp's own Callback through; the dispatcher's default "ok" comes
        // back.
        JSUtil.doGetNet("http://log.example/receive/page", new Callback() {
            public void onFailure(Call call, IOException e) {
                answers.add("fail " + e);
            }

            public void onResponse(Call call, Response response) throws IOException {
                answers.add(response.body().string());
            }
        });
        assertEquals("ok", answers.poll(5, TimeUnit.SECONDS));

        byte[] json = Base64.encode("{\"name\":\"gank\"}".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // parseJSON Base64-decodes the stream and then parses it; for the next input, which does
        // not decode to JSON, it returns null.
        assertEquals("gank", DomParseXML.parseJSON(new ByteArrayInputStream(json)).getString("name"));
        assertNull(DomParseXML.parseJSON(new ByteArrayInputStream("bm90IGpzb24=".getBytes())));

        // Round trip through UtilShared: a saved string and long read back, and after removeString
        // the default null is returned.
        UtilShared.saveString(context, UtilShared.QQ_TOKEN, "t1");
        UtilShared.saveLong(context, "last", 42L);
        assertEquals("t1", UtilShared.getString(context, UtilShared.QQ_TOKEN, null));
        assertEquals(42L, UtilShared.getLong(context, "last", 0));
        UtilShared.removeString(context, UtilShared.QQ_TOKEN);
        assertNull(UtilShared.getString(context, UtilShared.QQ_TOKEN, null));
    }
}
