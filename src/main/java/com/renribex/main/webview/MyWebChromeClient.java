/*
 * Forwards page progress to the optional WebViewCallback and shows JavaScript alerts as native
 * dialogs; the remaining dialog and window overrides defer to the base class. An adapter built in
 * the constructor exposes the WebView to the crash-report library's JavaScript monitor, which is
 * enabled again on every progress update.
 */
package com.renribex.main.webview;

import android.app.AlertDialog;
import android.os.Message;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.crash.h5.H5JavaScriptInterface;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MyWebChromeClient extends WebChromeClient {
    private static final String TAG = "MyWebChromeClient";
    private IWebView iWebView;
    /**
     * The adapter captures the WebView present at construction and does not re-read it from
     * iWebView later.
     */
    private CrashReport.WebViewInterface webViewInterface;
   

    public MyWebChromeClient(IWebView iWebView) {
        this.iWebView = iWebView;
        WebView view = iWebView.getWebView();
        webViewInterface = new CrashReport.WebViewInterface() {
            @Override
            public String getUrl() {
                return view.getUrl();
            }

            @Override
            public void setJavaScriptEnabled(boolean enabled) {
                view.getSettings().setJavaScriptEnabled(enabled);
            }

            @Override
            public void loadUrl(String url) {
                view.loadUrl(url);
            }

            @Override
            public void addJavascriptInterface(H5JavaScriptInterface h5JavaScriptInterface, String name) {
                view.addJavascriptInterface(h5JavaScriptInterface, name);
            }

            @Override
            public CharSequence getContentDescription() {
                return view.getContentDescription();
            }
        };
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Skipped when no WebViewCallback was given to the IWebView.
        if (iWebView.getViewCallback() != null) {
            iWebView.getViewCallback().onProgressChanged(iWebView, newProgress);
        }
        // Runs on every progress step, including those of each new page load.
        CrashReport.setJavascriptMonitor(webViewInterface, true);
        super.onProgressChanged(view, newProgress);
    }

    /**
     * Pass-through overrides: confirm, prompt, before-unload, and window create and close keep the
     * base behaviour.
     */
    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsConfirm(webView, url, message, jsResult);
    }

    /**
     * The alert is modal. It cannot be cancelled, and the key listener consumes every key
     * including back, so only the button closes it and calls jsResult.confirm, which lets the
     * page's script continue.
     */
    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        AlertDialog.Builder  builder = new AlertDialog.Builder(iWebView.getActivity());
         builder.setMessage(message).setPositiveButton("确定",(dialog, which)->{
             dialog.dismiss();
             jsResult.confirm();
         });
         builder.setOnKeyListener((dialog, keyCode, event) -> true);
         builder.setCancelable(false);
         builder.create().show();
        // Returning true tells the view that this client handled the alert, so no default dialog
        // appears.
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsBeforeUnload(webView, url, message, jsResult);
    }

    @Override
    public void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
    }
}
