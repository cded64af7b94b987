/*
 * Fragment that shows the server page client/ydjt.aspx in a WebView under the header "学习课堂", with
 * a visible refresh button that reloads it and a hidden back button. initWebview enables
 * JavaScript and registers WebAppInterface as "Android", so the page can call OpenUrl to open an
 * article of this site in WebViewContentActivity.
 */
package com.mirerio.yuanhe.activity.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.web.WebViewContentActivity;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class TabJokeActivity extends Fragment {

	private View contactsLayout;
	private ImageView iv_refresh;
	private TextView tv_title;
	private ImageView iv_back;
	private WebView webView;

	/*
	 * 默认创建一个fragment时所执行的方法体
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contactsLayout = inflater.inflate(R.layout.activity_lbym, container,
				false);
		init();
		// The text zoom is a percentage and is applied after init, once webView has been found.
		webView.getSettings().setTextZoom(Constant.FONT_SIZE);
		return contactsLayout;

	}

	private void init() {

		iv_refresh = (ImageView) contactsLayout.findViewById(R.id.iv_refresh);
		iv_refresh.setVisibility(View.VISIBLE);
		iv_back = (ImageView) contactsLayout.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);
		tv_title = (TextView) contactsLayout.findViewById(R.id.tv_title);
		tv_title.setText("学习课堂");

		webView = (WebView) contactsLayout.findViewById(R.id.lbym_webview);
		initWebview();
		// The URL is loaded after initWebview, so the settings and the "Android" interface are
		// already in place for the first page.
		webView.loadUrl(WebUrlFactory.SERVER_IP + "client/ydjt.aspx");

		// 刷新网页
		iv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	private void initWebview() {
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true); // 支持js
		mWebSettings.setLightTouchEnabled(true);// 启用轻触模式
		mWebSettings.setDefaultTextEncodingName("gbk");// 设置网页默认编码
		mWebSettings.setSaveFormData(true);// 保存表单数据

		mWebSettings.setPluginState(WebSettings.PluginState.ON);// 让网页插件可用(Flash播放插件)
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 设置渲染的优先级

		// 允许js自动打开窗口
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 启用本地DOM存储API
		mWebSettings.setDomStorageEnabled(true);

		// 配置应用缓存API的最大值
		mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 8M
		// getDir returns a private app directory, creating it when absent, and its path is handed
		// to the app cache.
		String appCacheDir = getActivity().getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebSettings.setAppCachePath(appCacheDir);
		// 配置访问File权限
		mWebSettings.setAllowFileAccess(false);
		// 启用应用缓存API
		mWebSettings.setAppCacheEnabled(true);
		// 不使用缓存:
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setHapticFeedbackEnabled(false);
		webView.setDrawingCacheEnabled(true);

		webView.getSettings().setAppCacheEnabled(true);// 设置应用的缓存
		// 注册一个本地函数，从JavaScript中可以直接调用
		webView.addJavascriptInterface(new WebAppInterface(), "Android");

		// All three callbacks only call super, but setting any WebViewClient keeps link navigation
		// inside this WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

	}

	class WebAppInterface {
		@JavascriptInterface
		public String toString() {
			return "injectedObject";
		}

		/*
		 * { 功能描述 : 当点击新闻等文章 显示一篇文章的所有内容的界面 @param ：以"||"分隔的
		 * 标题、文章地址、图片路径和文章标题，然后显示到WebViewContentActivity里
		 * }
		 */
		@JavascriptInterface
		public void OpenUrl(String params) {
			System.err.println(params);
			// params holds parts joined by "||"; title and URL must both be present, while image
			// path and article title are optional. E.g. "T||U||P" gives cutPath "P" and
			// article_title "".
			String[] result=params.split("\\|\\|");
			String content_title=result[0];
			String content_url=result[1];
			String cutPath="";
			String article_title="";
			try{
				// If part three is missing both values stay ""; if only part four is missing,
				// cutPath is set and article_title stays "".
				cutPath=result[2];
				article_title = result[3];
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// An empty title falls back to biaoti, the same text as the header.
			if(content_title.equals("")) content_title=biaoti;
			// 只打开本站链接
			if(!WebUrlFactory.isOwnSite(content_url)) return;
			Intent intent = new Intent();
			intent.setClass(getActivity(), WebViewContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("UrlsName", content_url);
			bundle.putString("title", content_title);
			bundle.putString("cutPath",cutPath);
			bundle.putString("article_title",article_title);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	}

	/**
	 * Fallback title for OpenUrl when the page passes an empty title.
	 */
	private String biaoti = "学习课堂";
}
