/*
 * Single-instance HTTP sender built on one shared OkHttp client. Each method first calls
 * INetWork.getData for "url" and "data". doGetNet sends the data as a query string, doPostNet as
 * form fields, and doPostNetCrash as one JSON array in a form field. All three enqueue the call,
 * and getCallback forwards the outcome to the INetWork's success or fail on an OkHttp thread.
 */
package com.renribex.main.util;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public enum NetWork {

    Instance;

    /**
     * One client serves every request, so connection pooling and dispatching are shared.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * get
     */
    public void doGetNet(INetWork iNetWork) {
        Map<String, Object> params = iNetWork.getData();
        String url = (String) params.get("url");
        // The cast is unchecked, so data must map strings to strings.
        Map<String, String> data = (Map<String, String>) params.get("data");

        StringBuilder builder = new StringBuilder(url);
        // Example: url "u" with {a=1,b=2} gives "u?a=1&b=2&"; values are URL-encoded.
        builder.append("?");
        // Keys are appended without encoding. An empty map leaves the URL ending in "?".
        for (String key : data.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(Uri.encode(data.get(key)));
            builder.append("&");
        }

        Request request = new Request.Builder()
                .url(builder.toString())
                .get()
                .build();

        client.newCall(request).enqueue(getCallback(iNetWork));

    }

    public void doPostNet(INetWork iNetWork) {
        Map<String, Object> params = iNetWork.getData();
        String url = (String) params.get("url");
        Map<String, String> data = (Map<String, String>) params.get("data");

        FormBody.Builder builder = new FormBody.Builder();
        for (String key : data.keySet()) {
            // FormBody encodes each field. A null key or value throws here, before any request is
            // made.
            builder.add(key, data.get(key));
        }

        FormBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(getCallback(iNetWork));

    }


    public void doPostNetCrash(INetWork iNetWork) {
        Map<String, Object> params = iNetWork.getData();
        String url = (String) params.get("url");
        ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) params.get("data");

        JSONArray jsonArray = new JSONArray();
        for (Map<String, String> map : data) {
            // Each crash map becomes one object, so the payload is
            // data=[{"who":...,"crashType":...}, ...].
            jsonArray.put(new JSONObject(map));
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("data", jsonArray.toString());

        FormBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(getCallback(iNetWork));

    }


    /**
     * Adapts INetWork to OkHttp's Callback. An IOException thrown by success escapes onResponse
     * back to OkHttp.
     */
    public Callback getCallback(INetWork iNetWork) {
        return new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                iNetWork.fail(call, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                iNetWork.success(call, response);
            }
        };
    }
}
