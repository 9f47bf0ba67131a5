package com.norveto.pengyun_domybox.ui;

/**
 * 活动h5页面：与WebViewActivity相同，打开传来的url
 */
public class NewsActiveWebActivity extends WebViewActivity {
}
