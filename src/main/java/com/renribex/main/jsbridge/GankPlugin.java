/*
 * Base for bridge plugins that keeps the web view results are sent back to and a callback id for
 * subclasses.
 */
package com.renribex.main.jsbridge;

import com.renribex.main.webview.IWebView;

/**
 * 插件基类
 */
public class GankPlugin {

    public IWebView webView;
    protected String callbackId = null;

    public GankPlugin(IWebView webView) {
        this.webView = webView;
    }

}
