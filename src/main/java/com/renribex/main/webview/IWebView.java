/*
 * Bundles the host Activity, its WebView and two optional callback sets into one handle shared by
 * the web clients, the JavaScript bridge and the plugins it creates. Every field can be replaced
 * through a setter, and the clients read viewCallback again on each event, so a callback set later
 * still takes effect. The shorter constructors leave the callback fields null, which is why the
 * clients null-check viewCallback before use.
 */
package com.renribex.main.webview;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

public class IWebView {
    private WebView webView;
    private Activity activity;
    private ActivityCallback callback;
    private WebViewCallback viewCallback;

    public IWebView(Activity activity, WebView webView, ActivityCallback callback, WebViewCallback viewCallback) {
        this.activity = activity;
        this.webView = webView;
        this.callback = callback;
        this.viewCallback = viewCallback;
    }

    /**
     * MyWebView.init uses this form, so callback stays null until setCallback is called.
     */
    public IWebView(Activity activity, WebView webView, WebViewCallback viewCallback) {
        this.activity = activity;
        this.webView = webView;
        this.viewCallback = viewCallback;
    }

    public WebViewCallback getViewCallback() {
        return viewCallback;
    }

    public void setViewCallback(WebViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public ActivityCallback getCallback() {
        return callback;
    }

    public void setCallback(ActivityCallback callback) {
        this.callback = callback;
    }

    public IWebView(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
