/*
 * Shows the discussion page for one article in a WebView and lets the user post a reply to it.
 * onCreate hides the title bar, inflates the layout and calls init, which wires the send and back
 * buttons, configures the WebView through initWebview and loads the page for the "articleId"
 * extra. Sending starts a fresh AsyncSendReply; on success it clears the input, broadcasts
 * "refresh_discuz" and reloads the page. Script in the page calls Android.OpenUrl with a
 * "title||url" string, which opens a category screen or an own-site page in
 * WebViewContentActivity.
 */
package com.mirerio.yuanhe.activity.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.category.ActivityGgjt;
import com.mirerio.yuanhe.activity.category.ActivityJxl;
import com.mirerio.yuanhe.activity.category.ActivityJyzn;
import com.mirerio.yuanhe.activity.category.ActivityMssk;
import com.mirerio.yuanhe.activity.category.ActivityZyhd;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.webservice.WebserviceHandler;

import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class WebViewReplyActivity extends Activity {
	private WebView webView;
	private ImageView back;
	private EditText et_content;
	private ImageView btn_send_reply;
	private RelativeLayout layout_relative;
	String url = "";

	String articleID = "";
	private String biaoti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_reply);
		init();
		// Runs after init so the WebView field is assigned; the zoom value is a percentage of
		// normal text size.
		webView.getSettings().setTextZoom(Constant.FONT_SIZE);
	}

	private void init() {

		webView = (WebView) findViewById(R.id.wv_reply);
		back = (ImageView) findViewById(R.id.lbnr_head_back);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send_reply = (ImageView) findViewById(R.id.btn_send_reply);

		btn_send_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, so no request is sent for
				// it.
				if (et_content.getText().toString().trim().isEmpty()) {
					Util.createToast(WebViewReplyActivity.this, "评论内容不能为空!", Toast.LENGTH_SHORT)
							.show();
				} else {
					// A new task is built on each click because an AsyncTask instance can be
					// executed only once.
					new AsyncSendReply().execute();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header back button first walks back through the WebView history and closes
				// the screen only when there is none left.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		initWebview();

		// The launching intent must carry extras with an "articleId" string; getExtras() returns
		// null when there are none, which would throw here.
		articleID = this.getIntent().getExtras().getString("articleId"); // 读出数据
		System.err.println(articleID);
		// The id is appended to the query string without encoding.
		webView.loadUrl(WebUrlFactory.SERVER_IP + "client/discuz.aspx?articleId="
				+ articleID);
	}

	private void initWebview() {
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		// Used to decode pages that do not declare their own charset.
		mWebSettings.setDefaultTextEncodingName("gbk");
		mWebSettings.setSaveFormData(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebSettings.setAppCachePath(appCachePath);
		mWebSettings.setAllowFileAccess(false);
		mWebSettings.setAppCacheEnabled(true);
		// With LOAD_NO_CACHE, pages are always fetched from the network even though an app cache
		// path and size are configured above.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// On displays 480 pixels wide or narrower, pages start zoomed out.
		if (wm.getDefaultDisplay().getWidth() <= 480) {
			mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}

		webView.setHapticFeedbackEnabled(false);

		webView.setDrawingCacheEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down of back is consumed, and only while there is history; every other
				// case returns false so the event reaches the activity's onKeyDown.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						}
					}

				}
				return false;
			}
		});

		// Page script reaches the WebAppInterface instance as the global "Android"; only methods
		// annotated with @JavascriptInterface are callable on newer platform levels.
		webView.addJavascriptInterface(new WebAppInterface(), "Android");

		// Setting any WebViewClient keeps link navigation inside this WebView instead of handing
		// it to a browser; the overrides only defer to the defaults.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		int currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				((ViewGroup) webView.getParent()).removeView(webView);
				webView.removeAllViews();
				webView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		// Volume keys move the music stream one step from its current level, show the system
		// volume UI, and are consumed by returning true.
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume + 1, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume - 1, AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			break;
		}
		// Unhandled keys, and back after the cleanup above, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lbym, menu);
		return true;
	}

	class AsyncSendReply extends AsyncTask<Void, Void, String> {
		/**
		 * Read when the task is constructed on the UI thread at click time, so the background
		 * thread never touches the EditText.
		 */
		String content = et_content.getText().toString().trim();// 点击发送时的评论
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			// The boolean result is passed to onPostExecute as the string "true" or "false".
			return new WebserviceHandler().SendArticleReply(articleID, content) ? "true" : "false";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("true")) {
				et_content.setText("");
				// The broadcast goes through the application context so other screens listening
				// for "refresh_discuz" can update their lists.
				WebViewReplyActivity.this.getApplication().sendBroadcast(
						new Intent("refresh_discuz"));
				Toast.makeText(WebViewReplyActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				// Reloading the discussion page makes the new reply visible.
				webView.reload();
			} else {
				Toast.makeText(WebViewReplyActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/* An instance of this class will be registered as a JavaScript interface */
	class WebAppInterface {
		@Override
		@JavascriptInterface
		public String toString() {
			return "injectedObject";
		}

		@JavascriptInterface
		public void OpenUrl(String link) {
			System.err.println(link);
			String result[] = link.split("\\|\\|");
			String content_title = result[0];
			String content_url = result[1];

			// An empty title part is replaced with the biaoti field.
			if (content_title.equals("")) {
				content_title = biaoti;
			}

			// Markers are checked in this order and the first one found in the url picks the
			// category screen, even if the url also passes the own-site check.
			if (content_url.indexOf("|jyzn") >= 0) {
				Util.startActivity(WebViewReplyActivity.this,
						ActivityJyzn.class, false);
			} else if (content_url.indexOf("|ggjt") >= 0) {
				Util.startActivity(WebViewReplyActivity.this,
						ActivityGgjt.class, false);
			} else if (content_url.indexOf("|msmk") >= 0) {
				Util.startActivity(WebViewReplyActivity.this,
						ActivityMssk.class, false);
			} else if (content_url.indexOf("|jxl") >= 0) {
				Util.startActivity(WebViewReplyActivity.this,
						ActivityJxl.class, false);
			} else if (content_url.indexOf("|zyhd") >= 0) {
				Util.startActivity(WebViewReplyActivity.this,
						ActivityZyhd.class, false);
			} else if (WebUrlFactory.isOwnSite(content_url)) { // 只打开本站链接
				Intent intent = new Intent();
				intent.setClass(WebViewReplyActivity.this,
						WebViewContentActivity.class);
				Bundle bundle = new Bundle();
				// The page address and its title are passed under the "UrlsName" and "title" keys.
				bundle.putString("UrlsName", content_url);
				bundle.putString("title", content_title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
}
