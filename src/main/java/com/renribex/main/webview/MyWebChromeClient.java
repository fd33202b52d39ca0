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
    private CrashReport.WebViewInterface webView;
   

    public MyWebChromeClient(IWebView iWebView) {
        this.iWebView = iWebView;
        WebView view = iWebView.getWebView();
        webView = new CrashReport.WebViewInterface() {
            @Override
            public String getUrl() {
                return view.getUrl();
            }

            @Override
            public void setJavaScriptEnabled(boolean b) {
                view.getSettings().setJavaScriptEnabled(b);
            }

            @Override
            public void loadUrl(String s) {
                view.loadUrl(s);
            }

            @Override
            public void addJavascriptInterface(H5JavaScriptInterface h5JavaScriptInterface, String s) {
                view.addJavascriptInterface(h5JavaScriptInterface, s);
            }

            @Override
            public CharSequence getContentDescription() {
                return view.getContentDescription();
            }
        };
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (iWebView.getViewCallback() != null) {
            iWebView.getViewCallback().onProgressChanged(iWebView, newProgress);
        }
        CrashReport.setJavascriptMonitor(webView, true);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
        return super.onJsConfirm(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
        AlertDialog.Builder  builder = new AlertDialog.Builder(iWebView.getActivity());
         builder.setMessage(s1).setPositiveButton("确定",(dialogInterface, i)->{
             dialogInterface.dismiss();
             jsResult.confirm();
         });
         builder.setOnKeyListener((dialogInterface, i, keyEvent) -> true);
         builder.setCancelable(false);
         builder.create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String s, String s1, JsResult jsResult) {
        return super.onJsBeforeUnload(webView, s, s1, jsResult);
    }

    @Override
    public void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
        return super.onCreateWindow(webView, b, b1, message);
    }
}
