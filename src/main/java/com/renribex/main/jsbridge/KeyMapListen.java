/*
 * Bridge object that page script can call, holding the web view it serves, plus the
 * KeyMapListeners contract, which receives Android key codes and events and returns a boolean.
 */
package com.renribex.main.jsbridge;

import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.renribex.main.webview.IWebView;

public class KeyMapListen {

    private IWebView webView;

    public KeyMapListen(IWebView webView) {
        this.webView = webView;
    }

    /**
     * Since API 17, page script can call only methods that carry this annotation.
     */
    @JavascriptInterface
    public void onKeyDown(String url) {

    }

    public interface KeyMapListeners {
        /**
         * 监听按键
         */
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

}
