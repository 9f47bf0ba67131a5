/*
 * Opens a web page in a WebView from the "url" intent extra, or a default address when it is
 * missing, and exposes @JavascriptInterface methods to the page. The page can start
 * WebPlayActivity or CourseDetailActivity, read the user id, and set a flag that routes the back
 * key to its own keycode_back() function. onCreate reads the extra, finds the WebView, shows a
 * loading dialog, attaches the client that closes it when the page finishes or fails, then passes
 * the view, "play" and the url to setParams.
 */
package com.norveto.pengyun_domybox.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norveto.pengyun_domybox.R;
import com.norveto.pengyun_domybox.utils.MyUserUtil;
import com.norveto.pengyun_domybox.utils.ValidateUtils;
import com.norveto.pengyun_domybox.view.CustomProgressDialog;

/**
 * 站点webview打开Activity
 */
public class WebViewActivity extends JqueryBaseActivity {
    private WebView webView;
    /**
     * Stays empty if there is no intent; otherwise getIntentParams sets it, falling back to the
     * default when the extra is missing.
     */
    private String url = "";
    /**
     * Set only by the page through setBackFlag. When false, back finishes the activity; when true,
     * back is forwarded to the page.
     */
    private boolean isCloseCurActivity = false;
    private CustomProgressDialog progressDialog = null;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: init must find webView before setListener and setParams use it, and the
        // loading dialog is shown before the client that closes it is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        getIntentParams();
        init();
        progressDialog = util.showProgressDialog(progressDialog,"正在加载...", this);
        setListener();
        setParams(webView, "play", url, this, false, null, false, false);
    }

    /**
     * 读取传来的url
     */
    @Override
    protected void getIntentParams() {
        Intent intent = getIntent();
        if (!ValidateUtils.isNullStr(intent)) {
            url = intent.getStringExtra("url");
            // A missing or empty extra falls back to the default address.
            if (ValidateUtils.isNullStr(url)) {
                url = "http://tv.example/";
            }
        }
    }

    /**
     * 初始化控件
     */
    @Override
    public void init() {
        webView = (WebView) findViewById(R.id.webView);
    }

    /**
     * 设置监听
     */
    @Override
    public void setListener() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // closeProgressDialog returns the value kept in the field, so the dialog reference
                // is reassigned.
                progressDialog = util.closeProgressDialog(progressDialog);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                progressDialog = util.closeProgressDialog(progressDialog);
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
        });
    }

    /**
     * Called from page script; the isLive int is passed on unchanged, and WebPlayActivity treats
     * only 1 as live.
     */
    @JavascriptInterface
    public void startVideoActivity(String videoName, String videoUrl, int isLive) {
        Log.i("XRG", "videoName___" + videoName + "____videoUrl__" + videoUrl + "__isLive__" + isLive);
        Intent intent = new Intent();
        intent.setClass(WebViewActivity.this, WebPlayActivity.class);
        intent.putExtra("videoName", videoName);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("isLive", isLive);
        startActivity(intent);
    }

    /**
     * Called from page script; it opens the course detail screen with the given id as the
     * "courseId" extra.
     */
    @JavascriptInterface
    public void startCourseDetailActivity(String courseId) {
        Log.i("XRG", "courseId___" + courseId);
        Intent intent = new Intent();
        intent.setClass(WebViewActivity.this, CourseDetailActivity.class);
        intent.putExtra("courseId", courseId);
        startActivity(intent);
    }

    /**
     * h5页面调用
     */
    @JavascriptInterface
    public String getUserId_2() {
        // Returns the current user's id to the calling page script.
        String uid = MyUserUtil.getInstance().getUid(WebViewActivity.this);
        Log.i("XRG", "js调用uid_____" + uid);
        return uid;
    }

    /**
     * 处理返回事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts when back is released: it finishes the activity unless the page has set the
                // back flag.
                if (!isCloseCurActivity) {
                    mFinish();
                } else {
                    /** 通知h5页面点击了返回按钮 **/
                    webView.loadUrl("javascript:keycode_back()");
                    // Returns true so the back key is consumed and the activity stays open; the
                    // page decides what happens.
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 设置返回按钮flag
     */
    @JavascriptInterface
    public void setBackFlag(boolean backFlag, String Activityinfo) {
        Log.e("XRG", "Activityinfo____" + Activityinfo + "_____-----backFalg----_____" + backFlag);
        // Only backFlag changes behaviour; Activityinfo is used only in the log line.
        isCloseCurActivity = backFlag;
    }

    /**
     * 关闭当前页面
     */
    public void mFinish() {
        finish();
    }
}
