/*
 * Single-instance device helper. init fills the option map with device and app details and then
 * sends an install or open report. postCrash with crash fields stores a row in SQLite built from
 * that map. postCrash with only a context uploads every stored row and clears the table once the
 * server accepts them. saveAccount renders text lines into an image saved to the media store, and
 * canLogin reports which of the QQ, WeChat and Weibo apps are installed.
 */
package com.renribex.main.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renribex.main.IApp;
import com.renribex.main.sql.SQLHelper;
import com.renribex.main.webview.Config;
import com.renribex.main.webview.LoadOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum NativeUtil {

    /**
     * The enum's only constant, so option is shared by every caller.
     */
    Instance;
    /**
     * HTTP status the callbacks accept as a successful response.
     */
    private final int SUCCESS_CODE = 200;
    /**
     * Null until init runs. After that it holds the device fields sent with reports and stored
     * with crash rows.
     */
    private Map<String, String> option;

    public String saveAccount(Activity context, String... argument) {
        Bitmap bmp = createBitmap();
        // Before Android M, permissions are granted at install time, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check != PackageManager.PERMISSION_GRANTED) {
                // The handler re-runs saveAccount once request code 400 is granted and clears
                // itself first so it runs only once; a denial does not ask again.
                IApp.Instance.setPermissionsResult((activity, code, permission, grantResult) -> {
                    if (code == 400) {
                        IApp.Instance.setPermissionsResult(null);
                        if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                            saveAccount(context, argument);
                        }
                    }
                });
                // The request is asynchronous, so this call goes on to draw and insert the image
                // without waiting for the user's answer.
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 400);
            }
        }
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(25);
        paint.setTypeface(Typeface.DEFAULT);
        int i = 0;
        for (String str : argument) {
            // Lines are drawn at x=20 with baselines at y=50, 100, 150. The bitmap is 180 pixels
            // high, so a fourth line, at y=200, falls outside it.
            canvas.drawText(str, 20, ++i * 50, paint);
        }
        // insertImage returns a content URI string, or null when the insert fails.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, null, null);
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
        // An empty or null URI gives "". Otherwise the content URI is resolved to a file path
        // through the DATA column.
        return TextUtils.isEmpty(path) ? "" : getRealPathFromURI(context, Uri.parse(path));
    }

    private Bitmap createBitmap() {
        // A 360x180 ARGB_8888 bitmap, filled white so the black text is readable.
        int width = 360, height = 180;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        return bmp;
    }

    private String getRealPathFromURI(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return "";
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is absent.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 查看手机第三方应用
     *
     * @param array   要检查的应用标识
     * @param context 上下文，用于获取PackageManager
     */
    public JSONArray canLogin(JSONArray array, Context context) {
        // Each label maps to one or more package names, and unknown labels are ignored. QQ covers
        // two packages, so with both installed ["QQ","wx"] can return ["QQ","QQ"] plus "wx".
        // Output order follows the installed-package list, not the input.
        int count = array.length();
        Map<String, String> appList = new HashMap<>(count);
        for (int i = 0; i < count; i++) {
            String label = array.optString(i);
            switch (label) {
                case "QQ":
                    appList.put("com.tencent.mobileqq", "QQ");
                    appList.put("com.tencent.tim", "QQ");
                    break;
                case "wx":
                    appList.put("com.tencent.mm","wx" );
                    break;
                case "weibo":
                    appList.put("com.sina.weibo", "weibo");
                    break;
            }
        }
        JSONArray jsonArray = new JSONArray();
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packageInfoList) {
            String packageName = info.packageName;
            if (appList.containsKey(packageName)) {
                jsonArray.put(appList.get(packageName));
            }
        }
        return jsonArray;
    }

    private void notifyGank(@NonNull Activity activity) {
        // FIRST_START defaults to true, so the install URL is used until a first report succeeds.
        boolean first = UtilShared.getBoolean(activity, UtilShared.FIRST_START, true);
        String url = first ? Config.installPost.getUrl() : Config.openPost.getUrl();
        NetWork.Instance.doPostNet(new INetWork() {

            @Override
            public void success(Call call, Response response) throws IOException {
                // After a 200 on the first run, the flag is cleared and notifyGank calls itself,
                // now sending the open report, so a first launch sends install then open. A
                // failure or a non-200 status leaves the flag set, so the next launch sends
                // install again.
                if (response.code() == SUCCESS_CODE && first) {
                    UtilShared.saveBoolean(activity, UtilShared.FIRST_START, false);
                    notifyGank(activity);
                }
            }

            @Override
            public void fail(Call call, IOException e) {

            }

            @Override
            public Map<String, Object> getData() {
                // NetWork calls getData when it builds the request. The option map is posted as
                // form fields, each of which must be non-null.
                Map<String, Object> postInfo = new HashMap<>();
                postInfo.put("url", url);
                postInfo.put("data", getSystemMsg());
                return postInfo;
            }
        });
    }

    public void postCrash(Context context) {
        SQLHelper helper = new SQLHelper(context);
        ArrayList<Map<String, String>> data = helper.getAllCrash();
        // With nothing stored, no request is made.
        if (data.size() <= 0) {
            return;
        }
        String url = Config.crashPost.getUrl();
        NetWork.Instance.doPostNetCrash(new INetWork() {

            @Override
            public void success(Call call, Response response) {
                try {
                    // The body is read before the status is checked, so it is consumed in every
                    // case.
                    String jsonString = response.body().string();
                    if (response.code() == SUCCESS_CODE) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.getInt("code");
                        // Rows are cleared only when the JSON body has code 0. Other codes, a
                        // parse error or a network failure keep the rows for the next upload.
                        if (code == 0) {
                            helper.delete();
                        }
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(Call call, IOException e) {

            }

            @Override
            public Map<String, Object> getData() {
                Map<String, Object> postInfo = new HashMap<>();
                postInfo.put("url", url);
                // NetWork turns this list into a single JSON array form field.
                postInfo.put("data", data);
                return postInfo;
            }
        });
    }

    public void postCrash(Context context, String crashType, String errorType
            , String errorMessage, String errorStack) {
        // crashTime is epoch milliseconds as text. The row is only stored here and is sent later
        // by postCrash(Context).
        Map<String, String> systemMsg = getSystemMsg();
        systemMsg.put("crashType", crashType);
        systemMsg.put("errorType", errorType);
        systemMsg.put("errorMessage", errorMessage);
        systemMsg.put("errorStack", errorStack);
        systemMsg.put("crashTime", System.currentTimeMillis() + "");
        new SQLHelper(context).addCrash(systemMsg);
    }


    /**
     * 获取存储的系统信息
     *
     * @return Map
     */
    private Map<String, String> getSystemMsg() {
        // Returns the stored map itself, not a copy, so keys put by a caller are added to option.
        return option == null ? new HashMap<>() : option;
    }

    /**
     * 获取一次系统信息并上报启动
     */
    public void init(@NonNull Activity context) {
        // Each call starts a new map, dropping values from any earlier call.
        option = new HashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (check != PackageManager.PERMISSION_GRANTED) {
                // The result is not awaited; until permission is granted the reads below throw and
                // the report says unknown.
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE}, 303);
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String who = null, lineNumber = null;
        try {
            // getImei exists from Android O onward, and getDeviceId is used on older releases.
            who = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            lineNumber = telephonyManager.getLine1Number();
        } catch (SecurityException ignore) {
        }
        // A device without a phone radio has no IMEI; FormBody takes no null value.
        who = who == null ? "unknown" : who;
        lineNumber = lineNumber == null ? "unknown" : lineNumber;
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
            version = "unknown";
        }
        option.put("who", who);
        option.put("lineNumber", lineNumber);
        // Brand and model are joined without a separator, e.g. brand "X" and model "Y1" give
        // "XY1".
        option.put("phone", Build.BRAND + Build.MODEL);
        option.put("os", Build.VERSION.RELEASE);
        option.put("version", version);
        option.put("appid", LoadOption.getOption("app_id").toString());
        option.put("channelid", "gank");
        // Runs last, after option is complete, because the report posts that map.
        notifyGank(context);
    }

}
