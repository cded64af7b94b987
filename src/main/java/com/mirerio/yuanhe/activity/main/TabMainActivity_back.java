/*
 * Shows a home screen inside a Fragment: a two-page rolling icon menu, an auto-advancing banner
 * gallery with indicator dots, a news list that collapses and expands, a featured section shown as
 * a single card or a grid, and a weather summary. onCreateView inflates the layout and calls init,
 * which binds the views and menu. init then starts four AsyncTasks when a connection exists. Each
 * task fetches a server body of the form "flag|json", parses it with Gson into fields or
 * GlobalData, and fills the views in onPostExecute on the UI thread. A Timer runs ImageTimerTask
 * every five seconds, which posts the next gallery position to autoGalleryHandler. A helper thread
 * can wake that task through the shared timeTask monitor.
 */
package com.mirerio.yuanhe.activity.main;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.category.ActivityJxl;
import com.mirerio.yuanhe.activity.category.ActivityJyzn;
import com.mirerio.yuanhe.activity.category.ActivityMssk;
import com.mirerio.yuanhe.activity.category.ActivityXfyh;
import com.mirerio.yuanhe.activity.category.MenuRwjzActivity;
import com.mirerio.yuanhe.activity.category.MenuZjyhActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.activity.web.WebViewContentActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityAdvertisementImage;
import com.mirerio.yuanhe.entity.EntityClass;
import com.mirerio.yuanhe.entity.EntityDistrict;
import com.mirerio.yuanhe.entity.EntityNews;
import com.mirerio.yuanhe.entity.EntityWeather;
import com.mirerio.yuanhe.webservice.WebUrlFactory;
import com.mirerio.yuanhe.widget.GuideGallery;
import com.mirerio.yuanhe.widget.RollingCycle;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

import utils.AsyncImageLoaderBitmap;
import utils.AsyncImageLoaderBitmap.ImageCallback;
import utils.FileUtil;
import utils.GetUserDistrictHandler;
import utils.HttpUtil;
import utils.Util;

/**
 * Acts as the single click listener for every menu icon, arrow, "more" link and weather view;
 * onClick dispatches on the view id.
 */
public class TabMainActivity_back extends Fragment implements OnClickListener {

	View contactsLayout;// 定义一个布局

	private int pointPosition = 0;
	private ImageView iv_bottom_main;
	/**
	 * Helper thread started in onCreateView; it loops every 1.5 s until isExit turns true.
	 */
	private Thread timeThread = null;
	/**
	 * Checked by timeThread each cycle: when it is false the waiting timer task is released, and
	 * the thread then sets it back to true.
	 */
	public boolean timeFlag = true;
	private boolean isExit = false;// 判断变量
	/**
	 * Monitor shared by the timer task's own run and by timeThread, so notifyAll from the thread
	 * reaches a run that is blocked in wait.
	 */
	public ImageTimerTask timeTask = null;
	/**
	 * Last position sent to the gallery; written on the Timer thread, one more than the gallery's
	 * selected item.
	 */
	int galleryPosition = 0;
	/**
	 * Full news list from the last successful fetch; it also backs the expanded view, and list
	 * taps index into it.
	 */
	ArrayList<EntityNews> listNews = new ArrayList<EntityNews>();
	/**
	 * Collapsed view of the news: the first two items of listNews, or fewer when fewer came back.
	 */
	ArrayList<EntityNews> listNewsTop2 = new ArrayList<EntityNews>();
	private TextView tv_more, tv_weather, tv_more_yhjj;
	ImageView iv_weather;

	// 列表
	private ListView listview_news;
	private AdapterNews adapterNews;

	// 元和聚焦
	private ImageView iv_left, iv_right, iv_zxhd_title;
	private GridView gv_zxhd;
	private LinearLayout layout_single_zxhd, layout_zxhd;
	private RollingCycle roll_menu;
	private TextView tv_zxhd_title, tv_zxhd_content;

	/**
	 * One loader serves the news rows, the featured grid cells and the single featured card.
	 */
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

	/**
	 * False while the news list shows only listNewsTop2; the first tap on tv_more switches to the
	 * full list.
	 */
	private boolean isOpen = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		contactsLayout = inflater.inflate(R.layout.activity_tab_main, container, false);
		// init must run after contactsLayout is inflated, because every findViewById in it reads
		// from that layout.
		init();
		timeTask = new ImageTimerTask();
		// The first tick comes 5 s after creation, then one every 5 s, each moving the banner one
		// item forward.
		autoGallery.scheduleAtFixedRate(timeTask, 5000, 5000);

		isExit = false;
		// Runs off the UI thread. Every 1.5 s it checks timeFlag, and if it is false it re-arms
		// timeTask and wakes it.
		timeThread = new Thread() {
			@Override
			public void run() {
				// The loop runs until isExit turns true, which onDestroyView sets when the view
				// is gone.
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// notifyAll may only be called while holding the monitor of timeTask, the same
					// object that ImageTimerTask.run locks with synchronized(this).
					synchronized (timeTask) {
						if (!timeFlag) {
							timeTask.timeCondition = true;
							timeTask.notifyAll();
						}
					}
					// Reset after every check, so a single false value releases the task at most
					// once per 1.5 s cycle.
					timeFlag = true;
				}
			}
		};
		timeThread.start();

		return contactsLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends timeThread's loop, at the latest after its current 1.5 s sleep.
		isExit = true;
		// Stops further runs of this task only; the Timer itself keeps running until onDestroy.
		timeTask.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the Timer thread for good, together with any task still scheduled on it.
		autoGallery.cancel();
	}

	// 本地缓存
	private SharedPreferences sharedPreferences;

	/**
	 * Binds every view, wires the listeners and, only when Util.hasInternet is true, starts the
	 * loads. Without a connection the sections keep their layout defaults.
	 */
	private void init() {
		// 天气相关
		tv_weather = (TextView) contactsLayout.findViewById(R.id.tv_weather);
		iv_weather = (ImageView) contactsLayout.findViewById(R.id.iv_weather);

		// 社区公告
		tv_more = (TextView) contactsLayout.findViewById(R.id.tv_more);
		tv_more_yhjj = (TextView) contactsLayout.findViewById(R.id.tv_more_yhjj);
		listview_news = (ListView) contactsLayout
				.findViewById(R.id.listview_news);
		iv_bottom_main = (ImageView) contactsLayout
				.findViewById(R.id.iv_bottom_main);

		// 元和聚焦
		layout_zxhd = (LinearLayout) contactsLayout
				.findViewById(R.id.layout_zxhd);
		gv_zxhd = (GridView) contactsLayout.findViewById(R.id.gv_zxhd);
		layout_single_zxhd = (LinearLayout) contactsLayout
				.findViewById(R.id.layout_single_zxhd);
		iv_zxhd_title = (ImageView) contactsLayout
				.findViewById(R.id.iv_zxhd_title);
		tv_zxhd_title = (TextView) contactsLayout
				.findViewById(R.id.tv_zxhd_title);
		tv_zxhd_content = (TextView) contactsLayout
				.findViewById(R.id.tv_zxhd_content);

		// 菜单
		roll_menu = (RollingCycle) contactsLayout.findViewById(R.id.roll_menu);
		iv_left = (ImageView) contactsLayout.findViewById(R.id.iv_left);
		iv_right = (ImageView) contactsLayout.findViewById(R.id.iv_right);

		// The menu icons are created inside addMenu, so their click listeners are set there rather
		// than below.
		addMenu();
		iv_right.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		tv_more_yhjj.setOnClickListener(this);
		// Private preferences file "user"; onClick only checks whether it holds an "InnerID" key.
		sharedPreferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);

		// The position indexes listYuanHeJuJiao directly, which is the same list the grid adapter
		// was given in AsyncLoadYuanHeJuJiao.onPostExecute.
		gv_zxhd.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
										long arg3) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("UrlsName",
						listYuanHeJuJiao.get(position).Url);
				bundle.putString("title", "元和聚焦");
				bundle.putString("cutPath", listYuanHeJuJiao.get(position).Icon);
				bundle.putString("article_title",
						listYuanHeJuJiao.get(position).ClassName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Bound here as well as in AdvertisementImage because the timer task and AsyncLoadArticle
		// use it before or without any banner data.
		images_ga = (GuideGallery) contactsLayout.findViewById(R.id.main_gallery);

		// When collapsed, the adapter shows listNewsTop2, whose items are the first ones of
		// listNews in the same order. Row position n therefore maps to listNews.get(n) in both
		// states.
		listview_news.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "/client/article.aspx?articleId="
						+ listNews.get(position).InnerID);
				bundle.putString("cutPath", listNews.get(position).CutPath);
				bundle.putString("article_title", listNews.get(position).Title);
				bundle.putString("title", "动态新闻");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		iv_weather.setOnClickListener(this);
		tv_weather.setOnClickListener(this);
		// Each task updates different views, so they do not depend on one another's results.
		if (Util.hasInternet(getActivity())) {
			new AsyncGetAdvertisement().execute();
			// These three run in parallel on the thread pool; the advertisement task uses
			// execute(), which on newer platforms goes through the default serial executor.
			new AsyncLoadYuanHeJuJiao().executeOnExecutor(	AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			new AsyncLoadArticle().executeOnExecutor(	AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			new AsyncLoadDistrict().executeOnExecutor(	AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
		}

	}

	public void addMenu() {

		// Asks every ancestor not to intercept, so horizontal drags stay with the rolling menu
		// instead of an enclosing scroller. Returning false lets roll_menu still handle the event
		// itself.
		roll_menu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				roll_menu.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		LayoutInflater mInflater = LayoutInflater.from(getActivity());

		LinearLayout menu1 = (LinearLayout) mInflater.inflate(
				R.layout.item_menu_1, null, false);
		LinearLayout menu2 = (LinearLayout) mInflater.inflate(
				R.layout.item_menu_2, null, false);
		// Returning true ends, at the page, any touch that no icon inside it consumed, so it does
		// not fall through to views below.
		menu1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		menu2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The first page holds eight icons and the second page the other eight; each is wired to
		// this fragment's onClick below.
		iv_zjyh = (ImageView) menu1.findViewById(R.id.iv_zjyh);
		iv_rwjz = (ImageView) menu1.findViewById(R.id.iv_rwjz);
		iv_xwtd = (ImageView) menu1.findViewById(R.id.iv_xwtd);
		iv_xfyd = (ImageView) menu1.findViewById(R.id.iv_xfyd);
		iv_ztxy = (ImageView) menu1.findViewById(R.id.iv_ztxy);
		iv_jxl = (ImageView) menu1.findViewById(R.id.iv_jxl);
		iv_gfwb = (ImageView) menu1.findViewById(R.id.iv_gfwb);
		iv_ggl = (ImageView) menu1.findViewById(R.id.iv_ggl);

		iv_zlys = (ImageView) menu2.findViewById(R.id.iv_zlys);
		iv_hswz = (ImageView) menu2.findViewById(R.id.iv_hswz);
		iv_zwgk = (ImageView) menu2.findViewById(R.id.iv_zwgk);
		iv_dyjy = (ImageView) menu2.findViewById(R.id.iv_dyjy);
		iv_jyzn = (ImageView) menu2.findViewById(R.id.iv_jyzn);
		iv_msmk = (ImageView) menu2.findViewById(R.id.iv_msmk);
		iv_pfdx = (ImageView) menu2.findViewById(R.id.iv_pfdx);
		iv_sjys = (ImageView) menu2.findViewById(R.id.iv_sjys);

		iv_zjyh.setOnClickListener(this);
		iv_rwjz.setOnClickListener(this);
		iv_xwtd.setOnClickListener(this);
		iv_xfyd.setOnClickListener(this);
		iv_ztxy.setOnClickListener(this);
		iv_jxl.setOnClickListener(this);
		iv_gfwb.setOnClickListener(this);
		iv_ggl.setOnClickListener(this);
		iv_zlys.setOnClickListener(this);
		iv_hswz.setOnClickListener(this);
		iv_zwgk.setOnClickListener(this);
		iv_dyjy.setOnClickListener(this);
		iv_jyzn.setOnClickListener(this);
		iv_msmk.setOnClickListener(this);
		iv_pfdx.setOnClickListener(this);
		iv_sjys.setOnClickListener(this);

		// menu1 is added first, then menu2; iv_left and iv_right step between them through
		// snapToScreen.
		roll_menu.addView(menu1);
		roll_menu.addView(menu2);
	}

	/**
	 * Each case either opens an activity, passing a "UrlsName" and "title" when the target is
	 * LbymActivity, or changes state on this screen.
	 */
	@Override
	public void onClick(View v) {
		// One bundle is created per click and only the chosen case fills it, so keys never carry
		// over between taps.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.iv_ztxy:
			bundle.putString("UrlsName",
					WebUrlFactory.SERVER_IP + "client/category.aspx?classId=26DF4544-685C-4BEC-83FC-D8B1845D1968");
			bundle.putString("title", "直通校园");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);

			break;

		case R.id.iv_zwgk:
			Util.startActivity(getActivity(), ActivityZyfw.class,false);
			break;
		case R.id.iv_weather:
			
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/tqyb.aspx");
			bundle.putString("title", "天气预报");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		case R.id.tv_weather:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/tqyb.aspx");
			bundle.putString("title", "天气预报");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		// Moves one page back from the current screen; the range check is left to
		// RollingCycle.snapToScreen.
		case R.id.iv_left:
			roll_menu.snapToScreen(roll_menu.getCurrentScreen() - 1);
			break;
		case R.id.iv_right:
			roll_menu.snapToScreen(roll_menu.getCurrentScreen() + 1);
			break;
		case R.id.tv_more_yhjj:
			Util.startActivity(getActivity(), ActivityYuanHeJuJiao.class,false);
			break;
		case R.id.tv_more:
			// Swaps the adapter between the two-item and full lists, then sets the ListView height
			// by hand so all rows show without inner scrolling.
			try {
				if (isOpen) {
					adapterNews.mList = listNewsTop2;
					adapterNews.notifyDataSetChanged();
					tv_more.setText("点击展开");
				} else {
					adapterNews.mList = listNews;
					adapterNews.notifyDataSetChanged();
					tv_more.setText("点击收起");
				}

				// Flipped only after the list has been swapped, so isOpen always describes what
				// the adapter now shows.
				isOpen = isOpen ? false : true;

				// 更改listview的高度
				ListAdapter listAdapter = listview_news.getAdapter();
				if (listAdapter == null) {
					// pre-condition
					return;
				}

				// Each row is built fresh through getView and measured unconstrained, and the
				// heights are added up.
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					View listItem = listAdapter.getView(i, null, listview_news);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}

				ViewGroup.LayoutParams params = listview_news.getLayoutParams();
				// Dividers lie only between rows. For 2 rows of 120 px each and a 2 px divider:
				// 240 + 2 × (2 − 1) = 242 px.
				params.height = totalHeight
						+ (listview_news.getDividerHeight() * (listAdapter
						.getCount() - 1));
				listview_news.setLayoutParams(params);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.iv_zjyh:
			Util.startActivity(getActivity(), MenuZjyhActivity.class,false);
			break;
		case R.id.iv_rwjz:
			Util.startActivity(getActivity(), MenuRwjzActivity.class,false);
			break;
		case R.id.iv_xwtd:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=AFC68E51-8301-4BD9-8AD1-62F9444982C1");
			bundle.putString("title", "新闻天地");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		case R.id.iv_xfyd:
			Util.startActivity(getActivity(), ActivityXfyh.class,false);
			break;
		case R.id.iv_jxl:
			Util.startActivity(getActivity(), ActivityJxl.class,false);
			break;
		case R.id.iv_gfwb:
			bundle.putString("UrlsName", "http://m.weibo.cn/u/1000000000?jumpfrom=weibocom");
			bundle.putString("title", "官方微博");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		case R.id.iv_ggl:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/list.aspx?tag=ggl");
			bundle.putString("title", "公告栏");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		case R.id.iv_zlys:

			// Both branches act the same: a blank GlobalData.DistrictID after trim shows a toast
			// and opens SheQuListActivity, otherwise TabNeighborsActivity opens.
			if (sharedPreferences.contains("InnerID")) {
				if (GlobalData.DistrictID.trim().equals("")) {
					Util.createToast(getActivity(), "请先选择一个社区", 2000).show();

					Intent intent = new Intent();
					intent.setClass(getActivity(), SheQuListActivity.class);
					startActivity(intent);
				} else {
					Util.startActivity(getActivity(), TabNeighborsActivity.class,false);

				}
			} else {

				if (GlobalData.DistrictID.trim().equals("")) {
					Util.createToast(getActivity(), "请先选择一个社区", 2000).show();

					Intent intent = new Intent();
					intent.setClass(getActivity(), SheQuListActivity.class);
					startActivity(intent);
				} else {
					Util.startActivity(getActivity(), TabNeighborsActivity.class,false);
				}
			}

			break;
		case R.id.iv_hswz:
			bundle.putString("UrlsName", "http://www.12345.suzhou.gov.cn/");
			bundle.putString("title", "寒山闻钟");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		case R.id.iv_dyjy:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/dyjy.aspx");
			bundle.putString("title", "红色家园");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		case R.id.iv_jyzn:
			Util.startActivity(getActivity(), ActivityJyzn.class,false);
			break;
		case R.id.iv_msmk:
			Util.startActivity(getActivity(), ActivityMssk.class,false);
			break;
		case R.id.iv_pfdx:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/kxyk.aspx");
			bundle.putString("title", "捧腹大笑");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		case R.id.iv_sjys:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?classId=3EC35EE3-C41C-49C8-B48F-DE1AA94EC049");
			bundle.putString("title", "四季养生");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
		default:
			break;
		}
	}

	/**
	 * Sizes the banner to the full screen width at half that height, wires taps to open the banner
	 * URL, and adds one indicator dot per image.
	 */
	public void AdvertisementImage(final ArrayList<EntityAdvertisementImage> images) {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		images_ga = (GuideGallery) contactsLayout.findViewById(R.id.main_gallery);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		DecimalFormat myformat = new DecimalFormat("0");
		// DecimalFormat("0") rounds half to even. A 1080 px screen gives 540; a 721 px screen
		// gives 360.5, which formats as "360".
		int height = Integer.parseInt(myformat.format(metric.widthPixels * 0.5));
		ViewGroup.LayoutParams lp = images_ga.getLayoutParams();
		lp.width = width;
		lp.height = height;
		images_ga.setLayoutParams(lp);
		images_ga.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The modulo maps any gallery position back onto the list: with 3 images, position
				// 7 opens image 1.
				String url = images.get(arg2 % images.size()).Url.toString();

				// Only URLs that contain "http" anywhere, ignoring case, open a page, so both
				// "http:" and "https:" links do.
				if (url.trim().toLowerCase().indexOf("http") >= 0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LbymActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("UrlsName", url);
					bundle.putString("title", images.get(arg2 % images.size()).Description.trim());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// 图片轮播的指示点
		LinearLayout pointLinear = (LinearLayout) contactsLayout.findViewById(R.id.main_gallery_point_linear);
		// The first dot starts marked, matching pointPosition's initial value of 0;
		// changePointView moves the mark later.
		for (int i = 0; i < images.size(); i++) {
			ImageView pointView = new ImageView(getActivity());
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.point_01);
			} else {
				pointView.setBackgroundResource(R.drawable.point_02);
			}
			pointLinear.addView(pointView);
		}
	}

	/**
	 * pointPosition holds the index of the dot that is now marked. It moves only when both the old and
	 * the new child exist, so an out-of-range index leaves the marking as it is.
	 */
	public void changePointView(int cur) {
		LinearLayout pointLinear = (LinearLayout) contactsLayout.findViewById(R.id.main_gallery_point_linear);
		View view = pointLinear.getChildAt(pointPosition);
		View curView = pointLinear.getChildAt(cur);
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.point_02);
			curPointView.setBackgroundResource(R.drawable.point_01);
			pointPosition = cur;
		}
	}

	// 定时器的内部类
	public class ImageTimerTask extends TimerTask {

		/**
		 * While false, run blocks in wait until timeThread sets it true and notifies. It is
		 * volatile so the Timer thread sees writes from timeThread.
		 */
		public volatile boolean timeCondition = true;

		@Override
		public void run() {
			// Holding this monitor is what lets wait() release it and be woken by the notifyAll in
			// timeThread.
			synchronized (this) {
				// if condition is false,thread wait
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}

				}
			}
			try {
				// Read on the Timer thread, but the selection is applied on the handler's thread.
				// If the selected item is 2, "pos" becomes 3.
				galleryPosition = images_ga.getSelectedItemPosition() + 1;
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", galleryPosition);
				msg.setData(data);
				msg.what = 1;
				// what = 1 is the only code the handler acts on; any other value is ignored.
				autoGalleryHandler.sendMessage(msg);// 发送消息
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<EntityAdvertisementImage> images;
	public GuideGallery images_ga;
	public List<String> urls;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the fragment, and messages from the Timer thread are handled there.
	 */
	final Handler autoGalleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					images_ga.setSelection(msg.getData().getInt("pos"));
					break;
			}
		}
	};

	/**
	 * A single Timer thread serves the whole fragment; onCreateView schedules the gallery task on
	 * it.
	 */
	Timer autoGallery = new Timer();
	Intent intent;
	Uri uri;

	/**
	 * Fetches the banner list in the background and builds the gallery in onPostExecute.
	 */
	class AsyncGetAdvertisement extends
			AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return HttpUtil.getURLContent(WebUrlFactory.getUrlAdvertisement(),
					null, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.err.println("result:" + result);
			// The body is split on "|": the first part must be "true" and a second part must
			// exist. Otherwise the gallery is hidden.
			String[] arr = result.split("\\|");
			// An empty JSON array "[]" also hides the gallery and stops before any parsing.
			if (arr[0].equals("true") && arr.length > 1) {
				// 设置图片轮播
				if (arr[1].equals("[]")) {
					images_ga.setVisibility(View.GONE);
					return;
				}

				try {
					JSONArray jsonArray = new JSONArray(arr[1]);
					Gson gson = new Gson();

					// Replaced by a new list each time, so AdvertisementImage and its click
					// listener see only this fetch's images.
					images = new ArrayList<EntityAdvertisementImage>();
					for (int i = 0; i < jsonArray.length(); i++) {
						EntityAdvertisementImage image = gson.fromJson(
								jsonArray.getString(i),
								EntityAdvertisementImage.class);
						// Only items whose Type is "top" go into the banner; "welcome" and any
						// other type are dropped.
						if (image.Type.equals("top")) {
							images.add(image);
						} else if (image.Type.equals("welcome")) {
						}
					}

					// Not reached when JSONException is thrown, which leaves the gallery without
					// images or dots.
					AdvertisementImage(images);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				images_ga.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Supplies the signature and request parameter that AsyncLoadDistrict adds to its query
	 * string.
	 */
	private GetUserDistrictHandler getUserDistrictHandler = new GetUserDistrictHandler();

	/**
	 * Fetches the news list and then the weather in one background pass, and fills both in
	 * onPostExecute.
	 */
	class AsyncLoadArticle extends
			AsyncTask<Void, Void, String> {
		/**
		 * Built in the background and assigned to listNewsTop2 only in onPostExecute, so the
		 * adapter never sees a half-filled list.
		 */
		private ArrayList<EntityNews> top2 = new ArrayList<EntityNews>();

		@Override
		protected String doInBackground(Void... params) {
			// A single try covers both requests, so an exception in the news part also skips the
			// weather fetch for this run.
			try {

				// 社区新闻
				String result = HttpUtil.getURLContent(
						WebUrlFactory.GetUrlArticleListByTag("sqxw",
								"", "8", "1"), null, null);
				Util.LogD("asdf:" + result);
				// Any body that does not contain "false|" is treated as success and its second
				// segment is parsed. A thrown exception is printed by the catch below, and
				// listNews keeps its previous contents.
				if (!result.contains("false|")) {
					result = result.split("\\|")[1];
					Gson gson = new Gson();
					Type myType = new TypeToken<ArrayList<EntityNews>>() {
					}.getType();
					listNews = gson.fromJson(result.toString(), myType);
				}

				// This keeps at most the first two items as the collapsed list, in this task's own
				// list, which onPostExecute hands over on the UI thread.
				if (listNews.size() > 2) {
					for (int i = 0; i < 2; i++) {
						top2.add(listNews.get(i));
					}
				} else {
					for (int i = 0; i < listNews.size(); i++) {
						top2.add(listNews.get(i));
					}
				}

				// The weather body counts only when it contains "true|"; its second segment is
				// parsed into GlobalData.curWeather, which stays unchanged otherwise.
				result = HttpUtil.getURLContent(WebUrlFactory.GetUrlWeather(), null, null);
				Util.LogD("weather:" + result);
				if (result.contains("true|")) {
					result = result.split("\\|")[1];
					Gson gson = new Gson();
					GlobalData.curWeather = gson.fromJson(result,EntityWeather.class);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The adapter is created on the first result and later only repointed and
				// notified, so the ListView keeps one adapter.
				listNewsTop2 = top2;
				if (adapterNews == null) {
					adapterNews = new AdapterNews(listNewsTop2);
					listview_news.setAdapter(adapterNews);
				} else {
					adapterNews.mList = listNewsTop2;
					adapterNews.notifyDataSetChanged();
				}
				if (GlobalData.curWeather != null) {
					// The icon comes from the app's assets, not the network: "D01.GIF" becomes
					// "weather/d01.png" after lowercasing and replacing "gif". A missing asset
					// only prints the IOException, and the text below is still set.
					InputStream is;
					try {
						is = getActivity().getAssets().open(
								"weather/"
										+ GlobalData.curWeather.IcoUrl1
										.toLowerCase().replace("gif", "png"));
						iv_weather.setImageBitmap(BitmapFactory
								.decodeStream(is));
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					tv_weather
							.setText(GlobalData.curWeather.TemperatureInfo
									+ "\n"
									+ GlobalData.curWeather.WindInfo);

				}
				// Moves focus to the gallery once the news list is filled.
				images_ga.setFocusable(true);
				images_ga.setFocusableInTouchMode(true);
				images_ga.requestFocus();// ----------设置焦点
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts empty, so the size checks in onPostExecute and the grid adapter work before or
	 * without a fetch.
	 */
	private ArrayList<EntityClass> listYuanHeJuJiao = new ArrayList<EntityClass>();

	/**
	 * Loads the featured items and chooses between the single-card layout and the grid according
	 * to how many arrive.
	 */
	class AsyncLoadYuanHeJuJiao extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {

				String result = HttpUtil.getURLContent(
						WebUrlFactory.GetYuanHeJuJiao("2",
								"1", "1"), null, null);
				Util.LogD("GetYuanHeJuJiao:" + result);
				// As with the news, any body without "false|" is parsed from its second segment.
				// Exceptions are dropped silently, which keeps the previous list.
				if (!result.contains("false|")) {
					result = result.split("\\|")[1];
					Gson gson = new Gson();
					Type myType = new TypeToken<ArrayList<EntityClass>>() {
					}.getType();
					listYuanHeJuJiao = gson.fromJson(result.toString(), myType);
				}

			} catch (Exception ex) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// Zero items hide the whole section, one item uses the single card, and two or
				// more use the grid.
				if (listYuanHeJuJiao.size() > 0) {
					layout_zxhd.setVisibility(View.VISIBLE);
					// The card uses item 0 for its click target, text and image, and the grid is
					// hidden.
					if (listYuanHeJuJiao.size() == 1) {
						layout_single_zxhd
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(getActivity(),	WebViewContentActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("UrlsName",listYuanHeJuJiao.get(0).Url);
										bundle.putString("title", "元和聚焦");
										bundle.putString("cutPath",listYuanHeJuJiao.get(0).Icon);
										bundle.putString("article_title",listYuanHeJuJiao.get(0).ClassName);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
						layout_single_zxhd.setVisibility(View.VISIBLE);
						tv_zxhd_title
								.setText(listYuanHeJuJiao.get(0).ClassName);
						tv_zxhd_content
								.setText(listYuanHeJuJiao.get(0).ClassName);
						tv_zxhd_title.setVisibility(View.GONE);

						// The image loads only when a file name can be taken from Src. A cached
						// bitmap is shown at once; otherwise the callback sets it when loading
						// finishes.
						String fileName = FileUtil
								.getFileNameFromUrl(listYuanHeJuJiao.get(0).Src);
						// 从网页加载图片
						if (!fileName.equals("")) {
							Bitmap cachedImage = asyncImageLoader
									.loadDrawable(listYuanHeJuJiao.get(0).Src,
											new ImageCallback() {
												@Override
												public void imageLoaded(
														Bitmap imageDrawable,
														String imageUrl) {
													iv_zxhd_title
															.setImageBitmap(imageDrawable);
												}
											}, true);
							if (cachedImage != null) {
								iv_zxhd_title.setImageBitmap(cachedImage);
							}
						}
						gv_zxhd.setVisibility(View.GONE);
					} else {
						// With two or more items the grid is shown and the single card hidden; the
						// adapter below supplies the cells.
						layout_single_zxhd.setVisibility(View.GONE);
						gv_zxhd.setVisibility(View.VISIBLE);
					}

				} else {
					layout_zxhd.setVisibility(View.GONE);
				}

				// Runs in every case, including zero or one item, so the grid adapter always holds
				// the current list.
				if (adapterYuanHeJuJiao == null) {
					adapterYuanHeJuJiao = new AdapterYuanHeJuJiao(
							listYuanHeJuJiao);
					gv_zxhd.setAdapter(adapterYuanHeJuJiao);
				} else {
					adapterYuanHeJuJiao.mList = listYuanHeJuJiao;
					adapterYuanHeJuJiao.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private AdapterYuanHeJuJiao adapterYuanHeJuJiao;

	/**
	 * Loads the user's districts into GlobalData in the background; onPostExecute adds nothing.
	 */
	class AsyncLoadDistrict extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// The query carries the signature and reqParam that getUserDistrictHandler derives
			// from GlobalData.UserID.
			String result = HttpUtil.getURLContent(WebUrlFactory.SERVER_IP + "handlers/district/GetUserDistrictHandler.ashx?signature="
							+ getUserDistrictHandler
							.Signature(GlobalData.UserID)
							+ "&reqParam="
							+ getUserDistrictHandler
							.ReqParam(GlobalData.UserID), null, null);

			System.err.println("社区信息:" + result);
			// An empty body leaves GlobalData.listDistrict and curDistrict untouched.
			if (!result.equals("")) {
				String[] ss = result.split("\\|");
				try {
					String data = ss[1];
					// The second segment is an array whose first element is the district array, so
					// "[[{…},{…}]]" yields two districts.
					JSONArray arrDistrict = new JSONArray(data)
							.getJSONArray(0);
					Gson gson = new Gson();

					Type typeDistrict = new TypeToken<ArrayList<EntityDistrict>>() {
					}.getType();
					GlobalData.listDistrict = gson
							.fromJson(arrDistrict.toString(), typeDistrict);
					// The first district becomes current only when the list has at least one
					// entry; an empty list leaves curDistrict as it was.
					if (GlobalData.listDistrict.size() > 0) {
						GlobalData.curDistrict = GlobalData.listDistrict.get(0);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Shared by both adapters; iv_is_video is bound only by the news adapter.
	 */
	class ViewHolder {
		private ImageView iv_title;
		private ImageView iv_is_video;
		private TextView tv_title;
		private TextView tv_content;
	}

	/**
	 * Adapter for the news ListView; mList is swapped from outside by tv_more and
	 * AsyncLoadArticle, each followed by notifyDataSetChanged.
	 */
	@SuppressLint("NewApi")
	private class AdapterNews extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<EntityNews> mList;
		public boolean SCROLL_STATE_FLING = false;
		public Drawable drawableDefault = null;

		public AdapterNews(ArrayList<EntityNews> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// Returns null for an empty list, and also when any exception is caught below.
				if (getCount() == 0) {
					return null;
				}
				if (mInflater == null) {
					mInflater = LayoutInflater.from(getActivity());
				}
				ViewHolder holder = null;
				// A new row is inflated and its views cached in a ViewHolder; recycled rows reuse
				// the holder from their tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_news, null);
					holder = new ViewHolder();
					holder.iv_title = (ImageView) convertView
							.findViewById(R.id.iv_title);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.iv_is_video = (ImageView) convertView
							.findViewById(R.id.iv_is_video);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The video marker shows only when VideoNews equals "true" in any letter case;
				// null or other values hide it.
				if (mList.get(position).VideoNews != null
						&& mList.get(position).VideoNews.toLowerCase().equals(
						"true")) {
					holder.iv_is_video.setVisibility(View.VISIBLE);
				} else {
					holder.iv_is_video.setVisibility(View.GONE);
				}

				holder.tv_title.setText(mList.get(position).Title);
				holder.tv_content
						.setText(mList.get(position).ArticleContent);

				String imageUrl = mList.get(position).CutPath;

				// The tag records which URL this row wants, so a late callback can find the right
				// ImageView even after the row has been recycled for another item.
				holder.iv_title.setTag(imageUrl);
				String fileName = FileUtil.getFileNameFromUrl(imageUrl);
				// 从网页加载图片
				if (!fileName.equals("")) {
					// The callback looks the view up by URL tag inside listview_news and sets the
					// bitmap only when both the view and the bitmap exist.
					Bitmap cachedImage = asyncImageLoader.loadDrawable(
							imageUrl, new ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable,
														String imageUrl) {
									ImageView imageViewByTag = (ImageView) listview_news
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageBitmap(imageDrawable);
									}
								}
							}, true);
					if (cachedImage != null) {
						holder.iv_title.setImageBitmap(cachedImage);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return convertView;
		}
	} // 适配器类定义完毕

	/**
	 * Adapter for the featured grid; each cell shows the item's Icon as a square image sized from
	 * the grid width.
	 */
	@SuppressLint("NewApi")
	private class AdapterYuanHeJuJiao extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<EntityClass> mList;
		public boolean SCROLL_STATE_FLING = false;
		public Drawable drawableDefault = null;

		public AdapterYuanHeJuJiao(ArrayList<EntityClass> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (getCount() == 0) {
					return null;
				}
				if (mInflater == null) {
					mInflater = LayoutInflater.from(getActivity());
				}
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_zxhd, null);
					holder = new ViewHolder();
					holder.iv_title = (ImageView) convertView
							.findViewById(R.id.iv_zxhd);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_zxhd_name);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_zxhd_desc);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.tv_title.setText(mList.get(position).ClassName);
				holder.tv_content.setText(mList.get(position).ClassName);

				// The cell hides its title and shows ClassName only through tv_content.
				holder.tv_title.setVisibility(View.GONE);
				String imageUrl = mList.get(position).Icon;

				holder.iv_title.setTag(imageUrl);
				String fileName = FileUtil.getFileNameFromUrl(imageUrl);
				// 从网页加载图片
				if (!fileName.equals("")) {
					// Same tag lookup as the news adapter, but inside gv_zxhd, so a loaded image
					// lands only on a cell that still shows that URL.
					Bitmap cachedImage = asyncImageLoader.loadDrawable(
							imageUrl, new ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable,
														String imageUrl) {
									ImageView imageViewByTag = (ImageView) gv_zxhd
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageBitmap(imageDrawable);
									}
									if (imageViewByTag != null) {
										System.err.println("width2:"
												+ imageViewByTag.getMeasuredWidth());
									}
								}
							}, true);
					if (cachedImage != null) {
						holder.iv_title.setImageBitmap(cachedImage);

					}
				}
				// 每行两张图，按网格宽度设置正方形图片
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iv_title
						.getLayoutParams();
				System.err.println("width:" + gv_zxhd.getWidth());
				System.err.println("height:" + gv_zxhd.getMeasuredHeight());
				// Two cells per row share the grid width minus 25 dp. If that converts to 75 px on
				// a 1000 px grid: (1000 − 75) / 2 = 462 after integer division, and the height
				// equals the width.
				int space = Util.dip2px(getActivity(), 25);
				lp.width = (gv_zxhd.getWidth() - space) / 2;
				lp.height = lp.width;
				System.err.println("widthlp:" + lp.width);
				holder.iv_title.setLayoutParams(lp);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return convertView;
		}
	} // 适配器类定义完毕

	/**
	 * The sixteen menu icons, assigned in addMenu from the two inflated pages and dispatched by id
	 * in onClick.
	 */
	ImageView iv_zlys, iv_ztxy, iv_gfwb, iv_jxl, iv_ggl, iv_msmk,
			iv_pfdx, iv_hswz, iv_xfyd, iv_rwjz, iv_zwgk, iv_xwtd, iv_dyjy,
			iv_zjyh, iv_jyzn, iv_sjys;
	Button main_login;

}
