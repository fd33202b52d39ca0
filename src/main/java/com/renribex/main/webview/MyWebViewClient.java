/*
 * Forwards page-finished events to the optional WebViewCallback, logs load errors, and routes http
 * and https navigations through the payment SDK's URL interceptor before loading them in the same
 * view.
 */
package com.renribex.main.webview;

import com.alipay.sdk.app.PayTask;
import com.renribex.main.util.GankLog;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    private static final String TAG = "MyWebViewClient";
    private IWebView iWebView;

    public MyWebViewClient(IWebView iWebView) {
        this.iWebView = iWebView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (iWebView.getViewCallback() != null) {
            iWebView.getViewCallback().onPageFinished(iWebView,url);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL starting with http is offered to PayTask first; if it declines, the URL loads
        // here, and true is returned either way so the view does not load it a second time.
        if (url.startsWith("http") || url.startsWith("https")) {
            PayTask task = new PayTask(iWebView.getActivity());
            boolean isIntercepted = task.payInterceptorWithUrl(url, true, h5PayResultModel ->
                    GankLog.e(TAG, "onPayResult: " + h5PayResultModel.getReturnUrl()));
            if (!isIntercepted) {
                //如果没有拦截，按照原逻辑处理url
                view.loadUrl(url);
            }
        } else {//其它自定义的scheme
            // Other schemes keep the base client's default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        GankLog.e(TAG, "onReceivedError: " + error.toString());
        super.onReceivedError(webView, request, error);
    }

}
