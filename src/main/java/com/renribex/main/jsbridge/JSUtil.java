/*
 * Static helpers for the JavaScript bridge. The two execute overloads wrap a result with its
 * callback id and flags and pass it to the page's global callJS on the web view's thread.
 * putObject and stringToJSONObject shape a {code, msg} object, nesting msg as JSON when the text
 * parses as an object. doGetNet sends an asynchronous GET through a new OkHttp client.
 */
package com.renribex.main.jsbridge;

import com.renribex.main.webview.IWebView;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class JSUtil {

    /**
     * Values for the callSuccess argument of execute.
     */
    public static final boolean OK = true, ERROR = false;

    /**
     * 把结果回传给页面的 callJS
     *
     * @param webView     IWebView
     * @param data        data
     * @param callbackId  callbackId
     * @param isClearTask isClearTask
     * @param callSuccess callSuccess
     */
    public static void execute(final IWebView webView, final JSONObject data, final String callbackId,
                               final boolean isClearTask, final boolean callSuccess) {
        // WebView methods must run on the web view's thread, so building and evaluating the script
        // is posted there and execute returns at once.
        webView.getWebView().post(() -> {
            JSONObject globalJson = new JSONObject();
            try {
                globalJson.put("callbackId", callbackId);
                // The page receives isClearTask under the key isClose.
                globalJson.put("isClose", isClearTask);
                globalJson.put("callSuccess", callSuccess);
                // In this overload content is a nested JSON object, so the page receives an
                // object.
                globalJson.put("content", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON object is written into the script as an object literal, e.g.
            // callJS({"callbackId":"7","isClose":false,"callSuccess":true,"content":{...}}). The
            // evaluation result is ignored.
            webView.getWebView().evaluateJavascript("javascript:callJS(" + globalJson + ")", value -> {
            });
        });
    }


    /**
     * 把结果回传给页面的 callJS
     *
     * @param webView     IWebView
     * @param data        String data
     * @param callbackId  String callbackId
     * @param isClearTask isClearTask
     * @param callSuccess callSuccess
     */
    public static void execute(final IWebView webView, final String data, final String callbackId,
                               final boolean isClearTask, final boolean callSuccess) {
        webView.getWebView().post(() -> {
            JSONObject globalJson = new JSONObject();
            try {
                globalJson.put("callbackId", callbackId);
                globalJson.put("isClose", isClearTask);
                globalJson.put("callSuccess", callSuccess);
                // Here content is put as a string, so the page receives the text as a JSON string,
                // not as an object, even when it holds JSON.
                globalJson.put("content", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.getWebView().evaluateJavascript("javascript:callJS(" + globalJson + ")", value -> {
            });
        });
    }


    /**
     * 对msg进行json处理，不是json时按字符串保存
     */
    public static JSONObject stringToJSONObject(int code, String msg) {
        // Example: code 0 with msg "{\"a\":1}" gives {"code":0,"msg":{"a":1}}, while msg "ok"
        // fails to parse and gives {"code":0,"msg":"ok"}.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // code is put before the parse, so it is still present when the catch stores msg as
            // plain text.
            json.put("msg", new JSONObject(msg));
        } catch (JSONException e) {
            try {
                json.putOpt("msg", msg);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 返回成功或者失败回调时，格式化返回字段
     */
    public static JSONObject putObject(int code, Object msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // String messages go through stringToJSONObject, which rebuilds the object, so JSON
            // text becomes a nested object instead of a string.
            if (msg instanceof String) {
                return stringToJSONObject(code, (String) msg);
            }
            // Any other value, such as a JSONObject, JSONArray or number, is stored as given.
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * get 请求
     */
    public static void doGetNet(String url, Callback callback) {

        // A new client is built for every call. enqueue runs the request on an OkHttp thread, and
        // the callback is invoked there, not on the UI thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(callback);

    }

}
