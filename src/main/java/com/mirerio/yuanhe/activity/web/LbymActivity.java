/*
 * Shows one category section as a web page in a WebView, with a title bar, back and refresh
 * buttons and a QR code overlay. onCreate runs init, which calls initWebview to configure the
 * WebView before anything loads, then loads the address from the launching intent's "UrlsName"
 * extra under its "title" extra. For one particular title a search bar and four tab buttons are
 * wired up: each tab replaces the stored url and loads it, and searches append a keyword to
 * whichever url is stored. Page scripts call the object registered as "Android" to show the QR
 * overlay through the handler, or to open native category screens and own-site articles.
 */
package com.mirerio.yuanhe.activity.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.category.ActivityGgjt;
import com.mirerio.yuanhe.activity.category.ActivityJxl;
import com.mirerio.yuanhe.activity.category.ActivityJyzn;
import com.mirerio.yuanhe.activity.category.ActivityMssk;
import com.mirerio.yuanhe.activity.category.ActivityZyhd;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.data.GlobalData;

import java.net.URLEncoder;

import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

/**
 * 栏目页面
 */
public class LbymActivity extends Activity implements DialogInterface.OnClickListener {

	private WebView webView;
	private TextView titleView;
	private ImageView back;
	private ImageView iv_qrcode, iv_refresh;
	/**
	 * Address of the current section. The tab listeners overwrite it and the search button builds
	 * on it, so a search always targets the last chosen tab.
	 */
	String url = "";
	/**
	 * Launch title, kept so OpenUrl can use it when a link arrives with an empty title.
	 */
	private String biaoti;
	private LinearLayout search_layout;
	private EditText search_edittext;
	private Button search_button;

	private RelativeLayout layout_relative;
	private RelativeLayout lbym_relativelayout;
	/**
	 * Tab buttons pair with the indicator images on the next line by suffix; each tap colours one
	 * button and shows only its own indicator.
	 */
	private Button btn_xw_yh, btn_xw_sz, btn_xw_gn, btn_xw_gj;
	private ImageView iv_xw_yh, iv_xw_sz, iv_xw_gn, iv_xw_gj;

	/**
	 * JavascriptInterface methods are not called on the main thread, so OpenQrcode posts what=1
	 * here. This Handler is built during construction on the main thread, so the overlay is shown
	 * there; other codes do nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				iv_qrcode.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, so this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbym);
		
		init();
		// Runs after init has already requested the first page; setTextZoom takes a percentage,
		// and the value comes from Constant.FONT_SIZE.
		webView.getSettings().setTextZoom(Constant.FONT_SIZE);
	}

	private void init() {
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		iv_refresh.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.lbym_webview);
		titleView = (TextView) findViewById(R.id.tv_title);
		back = (ImageView) findViewById(R.id.iv_back);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		search_layout = (LinearLayout) findViewById(R.id.search_layout);
		search_edittext = (EditText) findViewById(R.id.search_edittext);
		search_button = (Button) findViewById(R.id.search_button);
		lbym_relativelayout = (RelativeLayout) findViewById(R.id.lbym_relativelayout);
		
		btn_xw_yh = (Button)findViewById(R.id.btn_xw_yh);
		btn_xw_sz = (Button)findViewById(R.id.btn_xw_sz); 
		btn_xw_gn = (Button)findViewById(R.id.btn_xw_gn); 
		btn_xw_gj = (Button)findViewById(R.id.btn_xw_gj); 
		
		iv_xw_yh = (ImageView)findViewById(R.id.iv_xw_yh);
		iv_xw_sz = (ImageView)findViewById(R.id.iv_xw_sz);
		iv_xw_gn = (ImageView)findViewById(R.id.iv_xw_gn);
		iv_xw_gj = (ImageView)findViewById(R.id.iv_xw_gj);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Tapping the overlay hides it; only the handler makes it visible again.
		iv_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_qrcode.setVisibility(View.GONE);
			}
		});
		
		// Configured before any loadUrl, so scripts, the "Android" interface and the clients are
		// in place for the first page.
		initWebview();
		
		// The launching intent must carry a "title" and a "UrlsName" extra; title is compared with
		// equals below, so it must not be null.
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		url = bundle.getString("UrlsName");
		biaoti = title;
		// Only this exact title shows the search bar and gets tab listeners; for any other title
		// the search bar is hidden.
		if (title.equals("新闻天地")) {
			search_layout.setVisibility(View.VISIBLE);
			btn_xw_yh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btn_xw_yh.setTextColor(Color.parseColor("#f9671e"));
					btn_xw_sz.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_gn.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_gj.setTextColor(getResources().getColor(R.color.Black));
					
					iv_xw_yh.setVisibility(View.VISIBLE);
					iv_xw_sz.setVisibility(View.INVISIBLE);
					iv_xw_gn.setVisibility(View.INVISIBLE);
					iv_xw_gj.setVisibility(View.INVISIBLE);
					
					// The assignment inside the call stores the tab's address in url before
					// loading it, so later searches and the empty-search reload use this tab.
					webView.loadUrl(url = WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=AFC68E51-8301-4BD9-8AD1-62F9444982C1");
				}});
			btn_xw_sz.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btn_xw_yh.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_sz.setTextColor(Color.parseColor("#f9671e"));
					btn_xw_gn.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_gj.setTextColor(getResources().getColor(R.color.Black));
					
					iv_xw_yh.setVisibility(View.INVISIBLE);
					iv_xw_sz.setVisibility(View.VISIBLE);
					iv_xw_gn.setVisibility(View.INVISIBLE);
					iv_xw_gj.setVisibility(View.INVISIBLE);
					
					webView.loadUrl(url = WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=40B6AEB9-3486-4D4E-8473-EE5011ED84BF");
				}});
			btn_xw_gn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btn_xw_yh.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_sz.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_gn.setTextColor(Color.parseColor("#f9671e"));
					btn_xw_gj.setTextColor(getResources().getColor(R.color.Black));
					
					iv_xw_yh.setVisibility(View.INVISIBLE);
					iv_xw_sz.setVisibility(View.INVISIBLE);
					iv_xw_gn.setVisibility(View.VISIBLE);
					iv_xw_gj.setVisibility(View.INVISIBLE);
					
					webView.loadUrl(url = WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=256221C0-3FD5-4801-B31D-AF2BF0C71740");
				}});
			btn_xw_gj.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					btn_xw_yh.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_sz.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_gn.setTextColor(getResources().getColor(R.color.Black));
					btn_xw_gj.setTextColor(Color.parseColor("#f9671e"));
					
					iv_xw_yh.setVisibility(View.INVISIBLE);
					iv_xw_sz.setVisibility(View.INVISIBLE);
					iv_xw_gn.setVisibility(View.INVISIBLE);
					iv_xw_gj.setVisibility(View.VISIBLE);
					
					webView.loadUrl(url = WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=CF45144A-E6E4-46C0-9798-84E48CD3CE44");
				}});
		} else {
			search_layout.setVisibility(View.GONE);
		}
		titleView.setText(title);
		// Every title loads its url here; the tab addresses above are loaded only when a tab is
		// tapped.
		webView.loadUrl(url);
		System.err.println("url:" + url);
		
		iv_refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// reload repeats whatever page is showing, including one opened with a keyword,
				// not necessarily url.
				webView.reload();
			}});
		
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Encodes the query for use as a URL parameter, for example "a b" becomes "a+b",
				// giving url + "&keyword=a+b". The "&" joins onto a query string that url already
				// contains, as the tab addresses do.
				String str_searchString = URLEncoder.encode(search_edittext.getText().toString());
				// The keyboard is closed before loading so the results are not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// An empty box reloads the plain url, which drops any earlier keyword.
				if (str_searchString.isEmpty()) {
					webView.loadUrl(url);
				} else {
					webView.loadUrl(url + "&keyword=" + str_searchString);
				}
			}
		});
		
		// Any touch on the page closes the keyboard; returning false leaves the touch to the
		// WebView so scrolling and taps still work.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(search_edittext.getWindowToken(), 0);
				return false;
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		webView.setWebChromeClient(new MyChromeClient());

		WebSettings mWebSettings = webView.getSettings();
		// JavaScript must be on for pages to call the "Android" interface methods.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setDefaultTextEncodingName("gbk");
		mWebSettings.setSaveFormData(true);
		
		mWebSettings.setPluginState(PluginState.ON);
		mWebSettings.setRenderPriority(RenderPriority.HIGH);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		mWebSettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8388608 bytes of application cache, kept in the app's private "cache"
		// directory set below.
		mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8); // 缓存大小8M
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebSettings.setAppCachePath(appCacheDir); // 设置缓存路径
		
		mWebSettings.setAllowFileAccess(false);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Displays 480 pixels wide or narrower get the FAR default zoom, so pages render zoomed
		// out.
		if (wm.getDefaultDisplay().getWidth() <= 480) {
			mWebSettings.setDefaultZoom(ZoomDensity.FAR);
		}
		
		webView.setHapticFeedbackEnabled(false);
		webView.setDrawingCacheEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Page scripts reach WebAppInterface under this name, for example Android.OpenUrl(...).
		webView.addJavascriptInterface(new WebAppInterface(), "Android");// 与js交互

		// With a WebViewClient set, links load inside this WebView; the overrides only pass each
		// event on to the default behaviour.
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

	/**
	 * Passes console messages to the default WebChromeClient handling unchanged.
	 */
	public class MyChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

	}

	/**
	 * 返回键销毁WebView并关闭页面，音量键调节媒体音量。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current music volume is read first so the up and down keys step it by one from that
		// level.
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);  
		   int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	    
		switch (keyCode) {
		// Back removes the WebView's child views and destroys it before finishing; any exception
		// is printed so finish still runs, and the key then also reaches super.
		case KeyEvent.KEYCODE_BACK:
			try {
				webView.removeAllViews();
				webView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		finish();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			  // FLAG_SHOW_UI brings up the system volume panel; returning true consumes the key so
			  // the default handling does not run as well.
			  mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume+1,AudioManager.FLAG_SHOW_UI);  
		  return true;
		  case KeyEvent.KEYCODE_VOLUME_DOWN:
		   mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume-1,AudioManager.FLAG_SHOW_UI); 
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lbym, menu);
		return true;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	class WebAppInterface {

		@Override
		@JavascriptInterface
		public String toString() {
			return "injectedObject";
		}

		@JavascriptInterface
		public void OpenQrcode() { // 显示二维码
			handler.sendEmptyMessage(1);
		}

		@JavascriptInterface	// 打开指定文章或者链接
		public void OpenUrl(String params) {
			System.err.println(params);
			// params holds fields joined by "||": title, url, then an optional cut path and
			// article title. "T||U||P||A" gives all four; with "T||U" the lookup of index 2
			// throws, the exception is printed, and cutPath and article_title stay empty.
			String[] result = params.split("\\|\\|");
			String content_title = result[0];
			String content_url = result[1];
			String cutPath = "";
			String article_title = "";
			try {
				cutPath = result[2];
				article_title = result[3];
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Markers are checked in this order and the first match wins, opening a native screen
			// instead of a web page.
			if (content_url.indexOf("|jyzn") >= 0) {
				Util.startActivity(LbymActivity.this,ActivityJyzn.class, false);
			}else if (content_url.indexOf("|ggjt") >= 0) {
				Util.startActivity(LbymActivity.this,ActivityGgjt.class, false);
			}else if (content_url.indexOf("|msmk") >= 0) {
				Util.startActivity(LbymActivity.this,ActivityMssk.class, false);
			}else if (content_url.indexOf("|jxl") >= 0) {
				Util.startActivity(LbymActivity.this,ActivityJxl.class, false);
			}else if (content_url.indexOf("|zyhd") >= 0) {
				Util.startActivity(LbymActivity.this,ActivityZyhd.class, false);
			}else if (WebUrlFactory.isOwnSite(content_url)) { // 只打开本站链接
				if (content_title.equals("")) {
					content_title = biaoti;
				}
				Intent intent = new Intent();
				intent.setClass(LbymActivity.this, WebViewContentActivity.class);
				Bundle bundle = new Bundle();
				// A title containing this name always opens a fixed external address, replacing
				// the link's own url, and it is set before the own-site check inside this branch
				// could no longer apply.
				if (content_title.contains("苏州便民服务中心")) {
					content_url = "http://weibo.com/suzhou12345";
				}
				// For these three page types the current GlobalData.UserID is added as a "userID"
				// query parameter; the "&" assumes the url already has a query string.
				if (content_url.contains("wawj_content.aspx")
						|| content_url.contains("article.aspx")
						|| content_url.contains("vote_zw.aspx")) {
					content_url += "&userID=" + GlobalData.UserID;
				}
				// Uses the same "UrlsName" and "title" keys this activity reads at launch, plus
				// cutPath and article_title.
				bundle.putString("UrlsName", content_url);
				bundle.putString("title", content_title);
				bundle.putString("cutPath", cutPath);
				bundle.putString("article_title", article_title);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
			
		}
	}
}
