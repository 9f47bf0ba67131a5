/*
 * Base activity for WebView screens that sets a page up through the JqueryManager singleton.
 * Subclasses call setParams with the WebView, a path and URL, and cache and scroll-bar options.
 * Its lifecycle hooks are empty, and mapJavaScript is a protected map left for subclasses.
 */
package com.norveto.pengyun_domybox.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.norveto.pengyun_domybox.ui.base.BaseActivity;
import com.norveto.pengyun_domybox.utils.manager.JqueryManager;

import java.util.HashMap;
import java.util.Map;

public class JqueryBaseActivity extends BaseActivity {
    protected Map<String, String> mapJavaScript = new HashMap<String, String>();
    protected JqueryManager manager;

    /**
     * Loads the page first, then applies base settings, scroll-bar visibility and caching; if
     * getInstance returns null, nothing is loaded or configured.
     */
    @JavascriptInterface

    protected void setParams(WebView web, String path, String url, Context context,
                             boolean isCache, String cachePath, boolean isHScrollBar, boolean isVScrollBar) {
        manager = JqueryManager.getInstance();
        if (manager != null) {
            manager.requestUrl(context, web, path, url);
            manager.setJqueryBaseSetting(web);
            manager.setJqueryScroll(web, isHScrollBar, isVScrollBar);
            manager.setJqueryCache(web, isCache, cachePath);
        }
    }
    @JavascriptInterface
    @Override
    public void setListener() {

    }

    @Override
    protected void setContent() {

    }

    @JavascriptInterface
    @Override
    public void init() {

    }

    @Override
    protected void getIntentParams() {

    }
}
