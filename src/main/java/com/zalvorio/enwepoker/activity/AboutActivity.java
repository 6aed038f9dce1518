/*
 * Shows an about screen made of a JavaScript-enabled WebView that loads a hosted page, a title bar
 * whose left control closes the screen, and a label carrying the app's version name.
 */
package com.zalvorio.enwepoker.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.zalvorio.enwepoker.R;
import com.zalvorio.enwepoker.customview.TitleView;
import com.zalvorio.enwepoker.utils.AppInfoUtils;

public class AboutActivity extends BaseActivity{
	private WebView webView;
	private TextView visionText;
	private TitleView titleView;
	@Override
	protected int getLayoutId() {
		return R.layout.about_layout;
	}


	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.about_us_wv);
		visionText = (TextView) findViewById(R.id.vison_text);
		titleView = (TitleView) findViewById(R.id.view_about_title);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://app.example/pokerclub/apicore/aboutus_en.html");
		webView.setBackgroundColor(0x00000002);
	}

	@Override
	protected void initTitle() {
		titleView.setTitle(R.string.about_title);
		titleView.setLeftFinish(this);
		String version = AppInfoUtils.getVersionName(AboutActivity.this);
		// The version name gets a "V" prefix, so a version name of "1.2" is shown as "V1.2".
		visionText.setText("V" + version);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {

	}


}
