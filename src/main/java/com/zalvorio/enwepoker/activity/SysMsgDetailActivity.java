/*
 * Shows a system message page in a WebView with JavaScript and zoom enabled and the page fitted to
 * the screen width, loading the URL from the "sys_url" extra; Back steps through the page's own
 * history before leaving.
 */
package com.zalvorio.enwepoker.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.TitleView;

public class SysMsgDetailActivity extends BaseActivity{
    private WebView webView;
    private TitleView titleView;
    private String url;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sys_detail;
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webview_sys_detail);
        titleView = (TitleView) findViewById(R.id.view_title);
        titleView.setLeftFinish(this);
    }

    @Override
    protected void initTitle() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.requestFocusFromTouch();
        // url comes from initData; when it is null or empty the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            // Clearing cache and history first makes the page load fresh and keeps Back from
            // reaching pages shown earlier.
            webView.clearCache(true);
            webView.clearHistory();
            webView.loadUrl(url);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("sys_url");
    }

    @Override
    protected void initListeners() {

    }
}
