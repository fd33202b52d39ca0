/*
 * Provides a WebView subclass that, once init is called with its Activity, wires the page and
 * chrome clients, the gankAndroid JavaScript bridge and the settings, then loads the launch_path
 * option. All of these share one IWebView built in init, which closeWebView and destroy drop. In
 * debug mode it also enables remote content debugging and stamps the active rendering core over
 * each drawn child.
 */
package com.renribex.main.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class MyWebView extends WebView {
    private IWebView iWebView;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Order matters: the page is blanked and history cleared while the view is live, then the view
     * is detached from its parent, which must exist, and only then destroyed.
     */
    public void closeWebView() {
        this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        clearHistory();
        ((ViewGroup) this.getParent()).removeView(this);
        removeAllViews();
        this.destroy();
        iWebView = null;
    }

    /**
     * context must be an Activity, since it is cast for IWebView, and LoadOption.parseOption must
     * already have run for the debug flag and launch_path.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(Context context, WebViewCallback viewCallback) {
        iWebView = new IWebView((Activity) context, this, viewCallback);
        setWebContentsDebuggingEnabled(LoadOption.isDebug);
        this.setWebViewClient(new MyWebViewClient(iWebView));
        this.setWebChromeClient(new MyWebChromeClient(iWebView));
        initWebViewSettings();
        // Page scripts reach MainPlugin's exec, util and login as methods of the gankAndroid
        // object.
        this.addJavascriptInterface(new MainPlugin(iWebView), "gankAndroid");
        loadHomeUrl();

    }

    /**
     * With no launch_path option, a toast is shown and nothing loads; clearCache(true) also
     * discards disk-cached files, so each call refetches.
     */
    public void loadHomeUrl() {
        this.clearCache(true);
        Object url = LoadOption.getOption("launch_path");
        if (url == null) {
            Toast.makeText(iWebView.getActivity(), "url为空 请检查", Toast.LENGTH_SHORT).show();
            return;
        }
        this.loadUrl((String) url);
        clearHistory();
    }

    /**
     * 初始化WebView相关属性
     */
    private void initWebViewSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);

        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);

        // Pages see the default agent with -gankAndroid appended directly, with no space.
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + "-gankAndroid");

        //其他细节操作
        settings.setAppCacheEnabled(true);
        // The cache path is gank under the external storage root, with no size cap.
        String appCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gank";
        settings.setCacheMode(WebSettings.LOAD_NORMAL); //设置缓存模式
        settings.setAppCachePath(appCachePath); //设置缓存目录

        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    /**
     * Drops the shared handle; closeWebView also reaches this after detaching the view.
     */
    @Override
    public void destroy() {
        iWebView = null;
        super.destroy();
    }
    /**
     * Runs for each child drawn, so in debug mode the label is painted in half-transparent red at
     * (10, 50) once per child; the base result is returned unchanged.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (LoadOption.isDebug){
            canvas.save();
            Paint paint = new Paint();
            paint.setColor(0x7FFF0000);
            paint.setTextSize(24);
            paint.setAntiAlias(true);
            if (getX5WebViewExtension() != null) {
                canvas.drawText("X5 Core", 10, 50, paint);
            } else {
                canvas.drawText("Sys Core", 10, 50, paint);
            }
            canvas.restore();
        }
        return ret;
    }
}
