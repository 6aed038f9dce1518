/*
 * Shows the service agreement as a web page inside a WebView, with a title-bar back arrow that
 * closes the screen.
 */
package com.zalvorio.enwepoker.activity;

import android.webkit.WebView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.TitleView;

/**
 * 服务协议
 */

public class ServiceAgreementActivity extends BaseActivity{
    private WebView webView;
    private TitleView titleView;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_agreement_layout;
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.service_agreemetnt_wv);
        titleView = (TitleView) findViewById(R.id.view_service_agreemetnt_title);
        // JavaScript is enabled before loadUrl, so scripts on the page run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://app.test.example/pokerclub/apicore/aboutus.html");
        webView.setBackgroundColor(2);
    }

    @Override
    protected void initTitle() {
        titleView.setLeftImage(R.mipmap.arrow_left_white);
        titleView.setTitle(R.string.service_agreement_title);
        titleView.setLeftFinish(this);
    }

    /**
     * Nothing to load here; the only content is the page requested in initViews.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}
