/*
 * Page hooks that both web clients call only when one is set.
 */
package com.renribex.main.webview;

public interface WebViewCallback {
    void onProgressChanged(IWebView iWebView,int newProgress);
    void onPageFinished(IWebView iWebView,String url);
}
