/*
 * Exposes a JavaScript bridge that routes exec calls to plugin objects by name. A name is looked
 * up in a cache, then in the class table from LoadOption.getClassMap, and a new plugin is built by
 * reflection with the shared IWebView and kept for later calls. The named method is then invoked
 * reflectively with the callback id and a JSON argument object. Failures are answered through
 * JSUtil.execute with that callback id, util handles two built-in actions, and login answers by
 * calling the page's bbLoginSuccess.
 */
package com.renribex.main.webview;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.renribex.main.jsbridge.GankPlugin;
import com.renribex.main.jsbridge.JSUtil;
import com.renribex.main.util.NativeUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPlugin  {
    private static final String TAG = "MainPlugin";
    private IWebView webView;
    private Map<String,String> classMap;
    /**
     * Plugin instances keyed by the name sent from JavaScript, created on first use and reused for
     * the life of this bridge.
     */
    private Map<String,GankPlugin> plugins;

    MainPlugin(IWebView webView) {
        this.webView = webView;
         classMap = LoadOption.getClassMap(webView.getActivity());
         plugins = new HashMap<>();
    }

    /**
     * params is a JSON array of callback id, plugin name, method name and an optional JSON string
     * of arguments; for example ["c1","Foo","bar","{}"] calls bar("c1", {}) on the Foo plugin.
     * Malformed JSON is dropped with no reply.
     */
    @JavascriptInterface
    public void exec(String params) {
        JSONObject args = null;
        String pluginClass = null;
        String method = null;
        String callbackId = null;
        try {
            JSONArray jsonArray = new JSONArray(params);
            callbackId = jsonArray.optString(0);
            pluginClass = jsonArray.optString(1);
            method = jsonArray.optString(2);
            String arg = jsonArray.optString(3);
            // A missing or empty fourth element gives an empty args object, because optString
            // returns an empty string in both cases.
            if (arg!=null&&!arg.isEmpty()){
                args = new JSONObject(arg);
            }else {
                args = new JSONObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        GankPlugin plugin = plugins.get(pluginClass);
         if (plugin==null){
             if (classMap.containsKey(pluginClass)){
                 try {
                     // The plugin class needs an accessible constructor taking exactly one
                     // IWebView; on failure nothing is cached, so the next call retries.
                     plugin = (GankPlugin) Class.forName(classMap.get(pluginClass)).getDeclaredConstructor(IWebView.class).newInstance(webView);
                     plugins.put(pluginClass,plugin);
                 } catch (IllegalAccessException | InstantiationException
                         | InvocationTargetException | NoSuchMethodException e) {
                     JSUtil.execute(webView,"Class实例创建失败",callbackId,true,false);
                     return;
                 } catch (ClassNotFoundException e) {
                     JSUtil.execute(webView,"初始化Class失败",callbackId,true,false);
                     return;
                 }
             }else {
                 // A name absent from the class table only gets a dialog; no reply reaches the
                 // callback id.
                 showTip(pluginClass);
                 return;
             }
         }
         try {
             // Only methods declared on the plugin's own class with (String, JSONObject)
             // parameters match. Inherited or inaccessible methods, and exceptions thrown inside
             // the method, all come back as the same failure reply.
             Method m = plugin.getClass().getDeclaredMethod(method,String.class,JSONObject.class);
             m.invoke(plugin, callbackId, args);
         } catch (NoSuchMethodException | IllegalAccessException
                 | InvocationTargetException e) {
             JSUtil.execute(webView,"方法调用失败",callbackId,true,false);
             e.printStackTrace();
         }

    }

    private void showTip(String pluginClass) {
        // exec runs on the bridge thread; the dialog is built and shown on the UI thread.
        webView.getActivity().runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getActivity());
            builder.setTitle("缺少组件")
                    .setMessage("缺少模块"+pluginClass)
                    .setNegativeButton("确定",null)
                    .create()
                    .show();
        });
    }

    /**
     * params is a JSON array of callback id, action name and an argument object; a non-object
     * third element gets the No Args reply, and unknown actions get No Method.
     */
    @JavascriptInterface
    public void util(String params){
        String callbackId = null;
        String action = null;
        JSONObject args = null;
        try {
            JSONArray jsonArray = new JSONArray(params);
            callbackId = jsonArray.optString(0);
            action = jsonArray.optString(1);
            args = jsonArray.optJSONObject(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // action stays null only when params fails to parse, and then nothing is replied.
        if (action == null) {
            return;
        }
        if (args == null) {
            JSUtil.execute(webView,"No Args!!!",callbackId,true,false);
            return;
        }
        switch (action) {
            case "canLogin":{
                JSONArray apps = args.optJSONArray("content");
                JSONArray result = NativeUtil.Instance.canLogin(apps,webView.getActivity());
                JSUtil.execute(webView,JSUtil.putObject(0,result),callbackId,true,true);
            }
                break;
            case "saveAccount":{
                JSONArray content = args.optJSONArray("content");
                // Flattens the array by its text: ["a","b"] becomes [a,b], then a,b, then {a, b}.
                // Quotes are stripped, so a value containing a comma splits into extra elements.
                String s =  content.toString().replaceAll("\"","");
                s = s.substring(1,s.length()-1);
                String[] conArray = s.split(",");
                String result = NativeUtil.Instance.saveAccount(webView.getActivity(),conArray);
                JSUtil.execute(webView,result,callbackId,true,true);
            }
                break;
            default:
                JSUtil.execute(webView,"No Method!!!",callbackId,true,false);
                break;

        }
    }

    /**
     * Replies asynchronously on the WebView's thread by evaluating bbLoginSuccess with a fixed
     * JSON object; params is not read.
     */
    @JavascriptInterface
    public void login(String params) {
        Log.e(TAG, "login: 登陆");
        webView.getWebView().post(()->{
            Log.e(TAG, "login: 登陆");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId","userId");
                jsonObject.put("nickName","nickName");
                jsonObject.put("faceUrl","faceUrl");
                jsonObject.put("app_key","app_key");
                jsonObject.put("app_id","app_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.getWebView().evaluateJavascript("javascript:bbLoginSuccess(" + jsonObject + ")", s -> Log.e("213", "login: "));
            
        });
    }
}
