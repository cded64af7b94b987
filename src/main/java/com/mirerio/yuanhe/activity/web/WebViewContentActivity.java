/*
 * Page that shows web content: it reads the UrlsName and title extras from the starting intent,
 * shows the title in its header and loads the URL in a WebView. JavaScript and DOM storage are on,
 * and gbk is the text encoding used when a page declares none. The back image closes the page.
 */
package com.mirerio.yuanhe.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.yuanhe.R;

/**
 * 文章内容页：在WebView里打开UrlsName，标题栏显示title
 */
public class WebViewContentActivity extends Activity {

	private WebView webView;
	private TextView titleView;
	private ImageView back;
	/**
	 * Set from the UrlsName extra in init; an empty string if the extra is absent.
	 */
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbnr);

		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		webView = (WebView) findViewById(R.id.lbnr_webview);
		titleView = (TextView) findViewById(R.id.lbnr_head_title);
		back = (ImageView) findViewById(R.id.lbnr_head_back);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("gbk");
		// DOM storage lets pages use localStorage and sessionStorage, which stay off in WebView
		// unless enabled.
		mWebSettings.setDomStorageEnabled(true);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());

		Bundle bundle = getIntent().getExtras();
		// The two-argument getString returns "" when the key is missing, so the title is blank
		// rather than null.
		url = bundle.getString("UrlsName", "");
		titleView.setText(bundle.getString("title", ""));
		webView.loadUrl(url);
	}

}
