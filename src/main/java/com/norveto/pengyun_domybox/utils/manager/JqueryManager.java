/*
 * Groups common WebView setup steps into one shared instance: enabling JavaScript and loading a
 * page, scrollbars, the app cache, and layout and zoom defaults. The methods keep no state of
 * their own and act only on the WebView passed in, so callers combine them in whatever order they
 * need.
 */
package com.norveto.pengyun_domybox.utils.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 封装jquery的使用
 */

public class JqueryManager {
    private static Lock lock = new ReentrantLock();
    private static JqueryManager jaqueryManager;

    /**
     * Checks again under the lock so that only one instance is ever created.
     */
    @JavascriptInterface
    public static JqueryManager getInstance() {
        if (jaqueryManager == null) {
            lock.lock();
            if (jaqueryManager == null) {
                jaqueryManager = new JqueryManager();
            }
            lock.unlock();
        }
        return jaqueryManager;
    }

    /**
     * 加载页面
     *
     * @param context
     * @param web
     * @param recode
     * @param url
     */
    @JavascriptInterface
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void requestUrl(Context context, WebView web, String recode, String url) {
        if (web != null) {
            web.getSettings().setJavaScriptEnabled(true);
            if (recode != null) {
                // Exposes the given context object to page scripts under the name in recode. When
                // recode is null, no object is exposed, but JavaScript is still enabled.
                web.addJavascriptInterface(context, recode);
            }
            if (url != null) {
                web.loadUrl(url);
            }
            // Called after loadUrl has been started, and runs whether or not a URL was given.
            web.setSaveEnabled(false);
        }
    }

    /**
     * 设置WebView滚动
     *
     * @param web
     * @param isHScrollBar
     * @param isVScrollBar
     */
    @JavascriptInterface
    public void setJqueryScroll(WebView web, boolean isHScrollBar, boolean isVScrollBar) {
        // Scrollbars are drawn over the content, so showing or hiding them does not change the
        // page width.
        web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        web.setHorizontalScrollBarEnabled(isHScrollBar);
        web.setVerticalScrollBarEnabled(isVScrollBar);
    }

    /**
     * 设置缓存
     *
     * @param web
     * @param isCache
     * @param cachePath
     */
    @JavascriptInterface
    public void setJqueryCache(WebView web, boolean isCache, String cachePath) {
        // Passing false leaves the current cache settings untouched; it does not turn the cache
        // off.
        if (isCache) {
            web.getSettings().setAppCacheEnabled(true);
            web.getSettings().setAppCachePath(cachePath);
        }
    }

    /**
     * 设置WebView基本设置
     *
     * @param web
     */
    @JavascriptInterface
    public void setJqueryBaseSetting(WebView web) {
        web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        web.getSettings().setSupportZoom(false);//设置是否支持缩放
        web.getSettings().setBuiltInZoomControls(false);//隐藏原生的缩放控件
        web.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  //支持内容重新布局
        // Together with the wide viewport above, this zooms the page out to fit the WebView width
        // on first load.
        web.getSettings().setLoadWithOverviewMode(true);
    }
}
