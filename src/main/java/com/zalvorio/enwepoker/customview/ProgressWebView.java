/*
 * Draws a WebView with a thin horizontal progress bar laid over its top edge. A chrome client set
 * in the constructor feeds page-load progress into the bar. It shows and updates the bar while
 * loading and hides it at 100. On each scroll the bar's absolute position moves with the scroll
 * offset, so it stays at the top of the visible area.
 */
package com.zalvorio.enwepoker.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带加载动画的webview
 */
public class ProgressWebView extends WebView{

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new ProgressBar(context,null, android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout, so the child gets full width, a 5 px height and an
        // explicit x/y of 0,0; onScrollChanged later rewrites that x/y.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT,5,0,0);
        progressBar.setLayoutParams(lp);
        addView(progressBar);

        setWebChromeClient(new ProgressChromeClient());
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only exactly 100 hides the bar; any lower value makes it visible again, so a new
            // page load brings it back.
            if(newProgress == 100){
                progressBar.setVisibility(GONE);
            }else{
                if(progressBar.getVisibility() == GONE){
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Inside a WebView, LayoutParams resolves to AbsoluteLayout.LayoutParams. Copying the
        // scroll offsets l and t into x and y keeps the bar pinned to the visible top-left rather
        // than the content origin.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }


}
