/*
 * Home-tab fragment that inflates the main layout, binds click handlers that open other activities
 * with a Bundle carrying "UrlsName" and "title", and, when Util.hasInternet passes, starts three
 * AsyncTasks: advertisement images for the gallery, the news list plus current weather, and the
 * user's district list stored in GlobalData. A Timer runs ImageTimerTask every five seconds, which
 * posts the next gallery position to autoGalleryHandler so the selection changes on the handler's
 * thread. A second thread wakes every 1.5 seconds and, when timeFlag has been cleared, releases a
 * waiting ImageTimerTask through the shared timeTask monitor. The news list switches between its
 * first two items and the full list, and its height is recomputed from the item heights.
 */
package com.mirerio.yuanhe.activity.main;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.mirerio.yuanhe.activity.category.ActivityJxl_2016;
import com.mirerio.yuanhe.activity.category.ActivityMssk;
import com.mirerio.yuanhe.activity.category.ActivityXfyh;
import com.mirerio.yuanhe.activity.category.MenuRwjzActivity;
import com.mirerio.yuanhe.activity.category.MenuZjyhActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.activity.web.WebViewContentActivity;
import com.mirerio.yuanhe.adapter.GalleryImageAdapter;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityAdvertisementImage;
import com.mirerio.yuanhe.entity.EntityClass;
import com.mirerio.yuanhe.entity.EntityDistrict;
import com.mirerio.yuanhe.entity.EntityNews;
import com.mirerio.yuanhe.entity.EntityWeather;
import com.mirerio.yuanhe.webservice.WebUrlFactory;
import com.mirerio.yuanhe.widget.GuideGallery;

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
import utils.FileUtil;
import utils.GetUserDistrictHandler;
import utils.HttpUtil;
import utils.Util;

public class TabMainActivity extends Fragment implements View.OnClickListener
{
	Intent intent;
	private ImageView iv_bottom_main;
	private ListView listview_news;
	private LinearLayout layout_zxhd;
	private GridView gv_zxhd;
	private LinearLayout layout_single_zxhd;
	private ImageView iv_zxhd_title;
	private TextView tv_zxhd_title;
	private TextView tv_zxhd_content;
	ImageView iv_zjyh;
	ImageView iv_xwtd;
	ImageView iv_gfwb;
	ImageView iv_mlzj;
	ImageView iv_zyfw;
	ImageView iv_dtdh;
	ImageView iv_jygh;
	ImageView iv_gjcx;
	private ImageView iv_ztbd;
	private ImageView iv_xfhd;
	private ImageView iv_hdyg;
	private ImageView iv_zytz;
	private TextView tv_more;
	private TextView tv_more_yhjj;
	private TextView tv_weather;
	ImageView iv_weather;
	private AdapterNews adapterNews;
	private AdapterYuanHeJuJiao adapterYuanHeJuJiao;
	private SharedPreferences sharedPreferences;
	/**
	 * Index of the indicator dot that currently shows point_01; changePointView moves the
	 * highlight from this index to the new one.
	 */
	private int pointPosition = 0;
	private Thread timeThread = null;
	/**
	 * Read and reset by timeThread; when it is false at a check, the timer task is released, and
	 * it is set back to true after every check.
	 */
	public boolean timeFlag = true;
	/**
	 * Loop guard for timeThread; cleared before the thread starts and set in onDestroyView so the
	 * loop ends within one 1500 ms sleep.
	 */
	private boolean isExit = false;
	/**
	 * Replaced on each onCreateView because a cancelled TimerTask cannot be scheduled again; it is
	 * also the monitor that timeThread and ImageTimerTask.run share.
	 */
	public ImageTimerTask timeTask = null;

	/**
	 * Next gallery position computed by ImageTimerTask: the current selection plus one.
	 */
	int galleryPosition = 0;
	public GuideGallery images_ga;
	public ArrayList<EntityAdvertisementImage> images;
	public List<String> urls;
	/**
	 * Full news list; reassigned on the AsyncLoadArticle worker thread when the server reply
	 * parses.
	 */
	ArrayList<EntityNews> listNews = new ArrayList<EntityNews>();
	/**
	 * First two entries of listNews, or fewer if fewer were loaded; shown while the list is
	 * collapsed.
	 */
	ArrayList<EntityNews> listNewsTop2 = new ArrayList<EntityNews>();
	/**
	 * One loader shared by both adapters, so an image fetched for one list can be returned from
	 * the same loader for the other.
	 */
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();
	/**
	 * True while the news list shows every item; toggled by the tv_more click.
	 */
	private boolean isOpen = false;
	private ArrayList<EntityClass> listYuanHeJuJiao = new ArrayList<EntityClass>();
	Uri uri;

	View contactsLayout;
	Button main_login;

	/**
	 * Receives what == 1 messages from ImageTimerTask with the target position under "pos" and
	 * applies it to the gallery on the thread that created this handler, so the timer thread never
	 * changes the selection itself.
	 */
	final Handler autoGalleryHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				images_ga.setSelection(msg.getData().getInt("pos"));
				break;
			}
		}
	};

	/**
	 * Created once per fragment instance and cancelled in onDestroy; after cancel no task can be
	 * scheduled on it again.
	 */
	Timer autoGallery = new Timer();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contactsLayout = inflater.inflate(R.layout.activity_tab_main_20161021, container, false);
		// init needs contactsLayout, so the inflate must come first; init also starts the network
		// tasks.
		init();

		timeTask = new ImageTimerTask();
		// First run after 5000 ms and then every 5000 ms at a fixed rate, so a late run is
		// followed by quicker runs that catch up.
		autoGallery.scheduleAtFixedRate(timeTask, 5 * 1000, 5 * 1000);

		// Reset here so a view created again after onDestroyView gets a running wake-up loop.
		isExit = false;
		timeThread = new Thread()
		{
			@Override
			public void run()
			{
				while (!isExit)
				{
					try
					{
						Thread.sleep(1500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					// Synchronizing on timeTask is required for notifyAll and matches the
					// synchronized(this) block in ImageTimerTask.run, so a task waiting there
					// wakes up.
					synchronized (timeTask)
					{
						if (timeFlag == false)
						{
							timeTask.timeCondition = true;
							timeTask.notifyAll();
						}
					}
					// Set outside the lock on every pass, so a cleared flag is acted on at most
					// once per 1500 ms cycle.
					timeFlag = true;
				}
			}
		};
		timeThread.start();

		return contactsLayout;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		isExit = true;
		// Stops further gallery advances for this view; the Timer itself stays alive until
		// onDestroy.
		timeTask.cancel();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels the Timer thread after onDestroyView has already cancelled the current task.
		autoGallery.cancel();
	}

	private void init()
	{
		tv_weather = (TextView) contactsLayout.findViewById(R.id.tv_weather);
		iv_weather = (ImageView) contactsLayout.findViewById(R.id.iv_weather);
		tv_more = (TextView) contactsLayout.findViewById(R.id.tv_more);
		tv_more_yhjj = (TextView) contactsLayout.findViewById(R.id.tv_more_yhjj);
		listview_news = (ListView) contactsLayout.findViewById(R.id.listview_news);
		iv_bottom_main = (ImageView) contactsLayout.findViewById(R.id.iv_bottom_main);
		layout_zxhd = (LinearLayout) contactsLayout.findViewById(R.id.layout_zxhd);
		gv_zxhd = (GridView) contactsLayout.findViewById(R.id.gv_zxhd);
		layout_single_zxhd = (LinearLayout) contactsLayout.findViewById(R.id.layout_single_zxhd);
		iv_zxhd_title = (ImageView) contactsLayout.findViewById(R.id.iv_zxhd_title);
		tv_zxhd_title = (TextView) contactsLayout.findViewById(R.id.tv_zxhd_title);
		tv_zxhd_content = (TextView) contactsLayout.findViewById(R.id.tv_zxhd_content);
		iv_zjyh = (ImageView) contactsLayout.findViewById(R.id.iv_zjyh);
		iv_xwtd = (ImageView) contactsLayout.findViewById(R.id.iv_xwtd);
		iv_gfwb = (ImageView) contactsLayout.findViewById(R.id.iv_gfwb);
		iv_mlzj = (ImageView) contactsLayout.findViewById(R.id.iv_mlzj);
		iv_zyfw = (ImageView) contactsLayout.findViewById(R.id.iv_zyfw);
		iv_dtdh = (ImageView) contactsLayout.findViewById(R.id.iv_dtdh);
		iv_jygh = (ImageView) contactsLayout.findViewById(R.id.iv_jygh);
		iv_gjcx = (ImageView) contactsLayout.findViewById(R.id.iv_gjcx);
		iv_ztbd = (ImageView) contactsLayout.findViewById(R.id.iv_ztbd);
		iv_xfhd = (ImageView) contactsLayout.findViewById(R.id.iv_xfhd);
		iv_hdyg = (ImageView) contactsLayout.findViewById(R.id.iv_hdyg);
		iv_zytz = (ImageView) contactsLayout.findViewById(R.id.iv_zytz);

		iv_zjyh.setOnClickListener(this);
		iv_xwtd.setOnClickListener(this);
		iv_gfwb.setOnClickListener(this);
		iv_mlzj.setOnClickListener(this);
		iv_zyfw.setOnClickListener(this);
		iv_dtdh.setOnClickListener(this);
		iv_jygh.setOnClickListener(this);
		iv_gjcx.setOnClickListener(this);
		iv_ztbd.setOnClickListener(this);
		iv_xfhd.setOnClickListener(this);
		iv_hdyg.setOnClickListener(this);
		iv_zytz.setOnClickListener(this);

		tv_more.setOnClickListener(this);
		tv_more_yhjj.setOnClickListener(this);
		sharedPreferences = this.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// Each item opens WebViewContentActivity with the Url, Icon and ClassName of
		// listYuanHeJuJiao at the clicked position.
		gv_zxhd.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("UrlsName", listYuanHeJuJiao.get(position).Url);
				bundle.putString("title", "专题报道 幸福活动");
				bundle.putString("cutPath", listYuanHeJuJiao.get(position).Icon);
				bundle.putString("article_title", listYuanHeJuJiao.get(position).ClassName);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		images_ga = (GuideGallery) contactsLayout.findViewById(R.id.main_gallery);
		// The position indexes listNews in both list states: the collapsed list holds the first
		// two entries of listNews, so row 0 or 1 points at the same article either way.
		listview_news.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewContentActivity.class);
				Bundle bundle = new Bundle();
				// The article address is built from the entry's InnerID and the current
				// GlobalData.UserID.
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "/client/article.aspx?articleId="
						+ listNews.get(position).InnerID + "&userID=" + GlobalData.UserID);
				bundle.putString("cutPath", listNews.get(position).CutPath);
				bundle.putString("article_title", listNews.get(position).Title);
				bundle.putString("title", "动态新闻");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		iv_weather.setOnClickListener(this);
		tv_weather.setOnClickListener(this);

		// With no connection none of the three tasks runs, so the gallery, news list, weather and
		// district data stay empty.
		if (Util.hasInternet(getActivity()))
		{
			new AsyncGetAdvertisement().execute();
			// The article and district tasks run on the thread pool so they proceed in parallel,
			// while the advertisement task uses execute() and the default serial executor.
			new AsyncLoadArticle().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new AsyncLoadDistrict().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	@Override
	public void onClick(View v)
	{
		// Most branches open LbymActivity with a server page under "UrlsName" and a heading under
		// "title"; others open a fixed activity with no extras, and the last three only show a
		// toast.
		switch (v.getId())
		{
		case R.id.iv_ztxy:
			Bundle bundle = new Bundle();
			bundle.putString("UrlsName",
					WebUrlFactory.SERVER_IP + "client/category.aspx?classId=26DF4544-685C-4BEC-83FC-D8B1845D1968");
			bundle.putString("title", "直通校园");
			Util.startActivity(getActivity(), LbymActivity.class, bundle, false);
			break;
		case R.id.iv_zwgk:
			// 点击政务公开
			Util.startActivity(getActivity(), ActivityZyfw.class, false);
			break;
		case R.id.iv_weather:
			Bundle bd = new Bundle();
			bd.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/tqyb.aspx");
			bd.putString("title", "天气预报");
			Util.startActivity(getActivity(), LbymActivity.class, bd, false);
			break;
		case R.id.tv_weather:
			Bundle bd1 = new Bundle();
			bd1.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/tqyb.aspx");
			bd1.putString("title", "天气预报");
			Util.startActivity(getActivity(), LbymActivity.class, bd1, false);
			break;
		case R.id.tv_more_yhjj:
			// 点击更多幸福活动
			Util.startActivity(getActivity(), ActivityYuanHeJuJiao.class, false);
			break;
		case R.id.tv_more:
			// 点击更多新闻
			try
			{
				// When the list is open, collapse it to the top-two list; otherwise show
				// everything. The label changes to match the new state.
				if (isOpen)
				{
					adapterNews.mList = listNewsTop2;
					adapterNews.notifyDataSetChanged();
					tv_more.setText("点击展开");
				}
				else
				{
					adapterNews.mList = listNews;
					adapterNews.notifyDataSetChanged();
					tv_more.setText("点击收起");
				}
				isOpen = isOpen ? false : true;
				// 动态设置ListView的高度
				ListAdapter listAdapter = listview_news.getAdapter();
				// The ListView sits inside another scrolling layout, so its height is set from its
				// content; without an adapter there is nothing to measure.
				if (listAdapter == null)
				{
					return;
				}
				// Example: two rows measuring 120 px each with a 2 px divider give 120 + 120 + 2 ×
				// (2 − 1) = 242 px.
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++)
				{
					// listAdapter.getCount()返回数据项的数目
					View listItem = listAdapter.getView(i, null, listview_news);
					// measure(0, 0) passes UNSPECIFIED specs for width and height, so each row
					// reports its natural height.
					listItem.measure(0, 0); // 计算子项View 的宽高
					totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
				}

				ViewGroup.LayoutParams params = listview_news.getLayoutParams();
				// listview_news.getDividerHeight()获取子项间分隔符占用的高度，
				// params.height最后得到整个ListView完整显示需要的高度
				params.height = totalHeight + listview_news.getDividerHeight() * (listAdapter.getCount() - 1);
				listview_news.setLayoutParams(params);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case R.id.iv_ztbd:
			Bundle bundle1 = new Bundle();
			bundle1.putString("topic", "1");
			Util.startActivity(getActivity(), ActivityYuanHeJuJiao.class, bundle1, false);
			break;
		case R.id.iv_xfhd:
			Bundle bundle2 = new Bundle();
			bundle2.putString("topic", "2");
			Util.startActivity(getActivity(), ActivityYuanHeJuJiao.class, bundle2, false);
			break;
		case R.id.iv_hdyg:
			Bundle bundle3 = new Bundle();
			bundle3.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=hdyg");
			bundle3.putString("title", "活动预告");
			Util.startActivity(getActivity(), LbymActivity.class, bundle3, false);
			break;
		case R.id.iv_zytz:
			Bundle bundle4 = new Bundle();
			bundle4.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=tz");
			bundle4.putString("title", "通知");
			Util.startActivity(getActivity(), LbymActivity.class, bundle4, false);
			break;
		case R.id.iv_zjyh:
			Util.startActivity(getActivity(), MenuZjyhActivity.class, false);
			break;
		case R.id.iv_rwjz:
			// 点击人文橘洲
			Util.startActivity(getActivity(), MenuRwjzActivity.class, false);
			break;
		case R.id.iv_xwtd:
			// 点击新闻天地
			Bundle bundle7 = new Bundle();
			bundle7.putString("UrlsName",
					WebUrlFactory.SERVER_IP + "client/xwtd.aspx?classId=AFC68E51-8301-4BD9-8AD1-62F9444982C1");
			bundle7.putString("title", "新闻天地");
			Util.startActivity(getActivity(), LbymActivity.class, bundle7, false);
			break;
		case R.id.iv_xfyd:
			// 点击幸福优岱
			Util.startActivity(getActivity(), ActivityXfyh.class, false);
			break;
		case R.id.iv_gfwb:
			// 点击官方微博
			Bundle bundlew = new Bundle();
			bundlew.putString("UrlsName", "http://m.weibo.cn/u/1000000000?jumpfrom=weibocom");
			bundlew.putString("title", "官方微博");
			Util.startActivity(getActivity(), LbymActivity.class, bundlew, false);
			break;
		case R.id.iv_ggl:
			// 点击公告栏
			Bundle bundle10 = new Bundle();
			bundle10.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/list.aspx?tag=ggl");
			bundle10.putString("title", "公告栏");
			Util.startActivity(getActivity(), LbymActivity.class, bundle10, false);
			break;
		case R.id.iv_msmk:
			// 点击民声民康
			Util.startActivity(getActivity(), ActivityMssk.class, false);
			break;
		case R.id.iv_sjys:
			// 点击四季养生
			Bundle bundle11 = new Bundle();
			bundle11.putString("UrlsName",
					WebUrlFactory.SERVER_IP + "client/category.aspx?classId=3EC35EE3-C41C-49C8-B48F-DE1AA94EC049");
			bundle11.putString("title", "四季养生");
			Util.startActivity(getActivity(), LbymActivity.class, bundle11, false);
			break;
		case R.id.iv_mlzj:
			// 点击睦邻之家
			Bundle bundle12 = new Bundle();
			bundle12.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/dyjy.aspx");
			bundle12.putString("title", "睦邻之家");
			Util.startActivity(getActivity(), LbymActivity.class, bundle12, false);
			break;
		case R.id.iv_zyfw:
			// 点击助养服务
			Util.startActivity(getActivity(), ActivityJxl_2016.class, false);
			break;
		case R.id.iv_dtdh:
			// The three remaining listeners only show a three-second toast.
			Util.createToast(getActivity(), "此功能正在建设中!", 3000).show();
			break;
		case R.id.iv_jygh:
			Util.createToast(getActivity(), "此功能正在建设中!", 3000).show();
			break;
		case R.id.iv_gjcx:
			Util.createToast(getActivity(), "此功能正在建设中!", 3000).show();
			break;
		}
	}

	/**
	 * Sizes the gallery to the full screen width and half that as height, attaches the adapter and
	 * click handler for the given images, then adds one indicator dot per image.
	 */
	public void AdvertisementImage(final ArrayList<EntityAdvertisementImage> images)
	{
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		images_ga = (GuideGallery) contactsLayout.findViewById(R.id.main_gallery);
		int width = metric.widthPixels;
		// Rounds half the width with DecimalFormat's default HALF_EVEN mode, e.g. 1080 → 540, 1081
		// → 540.5 → 540, 1083 → 541.5 → 542.
		int height = Integer.parseInt(new DecimalFormat("0").format(metric.widthPixels * 0.5));
		ViewGroup.LayoutParams lp = images_ga.getLayoutParams();
		lp.width = width;
		lp.height = height;
		images_ga.setLayoutParams(lp);
		images_ga.setImageActivity(this);
		GalleryImageAdapter imageAdapter = new GalleryImageAdapter(images, this);
		images_ga.setAdapter(imageAdapter);

		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The modulo maps any gallery position back into the image list, e.g. position 7
				// with three images selects index 1.
				String url = images.get(arg2 % images.size()).Url.toString();

				// Appends the user id with '&' when the URL already has a query, e.g.
				// "page.aspx?id=5" becomes "page.aspx?id=5&userID=" plus the id; otherwise it
				// starts the query with '?'.
				if (url.contains("?"))
				{
					url += "&userID=" + GlobalData.UserID;
				}
				else
				{
					url += "?userID=" + GlobalData.UserID;
				}

				// Only URLs that contain "http" anywhere, compared case-insensitively, open a
				// page; other clicks do nothing.
				if (url.trim().toLowerCase().indexOf("http") >= 0)
				{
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

		LinearLayout pointLinear = (LinearLayout) contactsLayout.findViewById(R.id.main_gallery_point_linear);
		// The first dot starts highlighted with point_01 to match the initial selection; the rest
		// use point_02.
		for (int i = 0; i < images.size(); i++)
		{
			ImageView pointView = new ImageView(getActivity());
			if (0 == i)
			{
				pointView.setBackgroundResource(R.drawable.point_01);
			}
			else
			{
				pointView.setBackgroundResource(R.drawable.point_02);
			}
			pointLinear.addView(pointView);
		}

	}

	/**
	 * Moves the highlight from pointPosition to cur by swapping the two dots' backgrounds.
	 */
	public void changePointView(int cur)
	{
		LinearLayout pointLinear = (LinearLayout) contactsLayout.findViewById(R.id.main_gallery_point_linear);
		View view = pointLinear.getChildAt(pointPosition);
		View curView = pointLinear.getChildAt(cur);
		// If either index has no dot, e.g. before AdvertisementImage has added them, nothing
		// changes and pointPosition keeps its old value.
		if (view == null || curView == null)
			return;

		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;
		pointView.setBackgroundResource(R.drawable.point_02);
		curPointView.setBackgroundResource(R.drawable.point_01);
		pointPosition = cur;
	}

	/**
	 * Downloads the news list and then the current weather on a worker thread and shows both in
	 * onPostExecute. Any exception is printed, and whatever was collected before it is still
	 * shown.
	 */
	class AsyncLoadArticle extends AsyncTask<Void, Void, String>
	{
		/**
		 * Filled on the worker thread and handed to listNewsTop2 in onPostExecute, so the adapter
		 * only sees it on the main thread.
		 */
		private ArrayList<EntityNews> top2 = new ArrayList<EntityNews>();

		@Override
		protected String doInBackground(Void... params)
		{
			try
			{

				String result = HttpUtil.getURLContent(WebUrlFactory.GetUrlArticleListByTag("sqxw", "", "8", "1"), null,
						null);
				Util.LogD("asdf:" + result);
				// Any reply without "false|" is taken as success; the JSON is read from the text
				// after the first '|', so the payload itself must hold no '|'.
				if (!result.contains("false|"))
				{
					String str = result.split("\\|")[1];
					Gson gson = new Gson();
					Type myType = new TypeToken<ArrayList<EntityNews>>()
					{
					}.getType();
					listNews = gson.fromJson(str, myType);
				}

				// Copies at most two entries: five news items give two, one item gives one, an
				// empty list gives none.
				if (listNews.size() > 2)
				{
					for (int i = 0; i < 2; i++)
					{
						top2.add(listNews.get(i));
					}
				}
				else
				{
					for (int i = 0; i < listNews.size(); i++)
					{
						top2.add(listNews.get(i));
					}
				}

				// Weather is fetched in the same task, after the news, and stored only when the
				// reply contains "true|".
				result = HttpUtil.getURLContent(WebUrlFactory.GetUrlWeather(), null, null);

				Util.LogD("weather:" + result);
				if (result.contains("true|"))
				{
					String str = result.split("\\|")[1];
					Gson gson = new Gson();
					GlobalData.curWeather = gson.fromJson(str, EntityWeather.class);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try
			{
				listNewsTop2 = top2;
				// The adapter is created on the first load and only has its list swapped
				// afterwards, so the tv_more toggle keeps working on the same adapter.
				if (adapterNews == null)
				{
					adapterNews = new AdapterNews(listNewsTop2);
					listview_news.setAdapter(adapterNews);
				}
				else
				{
					adapterNews.mList = listNewsTop2;
					adapterNews.notifyDataSetChanged();
				}

				if (GlobalData.curWeather != null)
				{
					try
					{
						// The asset name comes from IcoUrl1 lowercased with "gif" replaced by
						// "png", e.g. "Day/01.GIF" opens "weather/day/01.png"; a missing asset is
						// printed and the text is still set.
						InputStream is = getActivity().getAssets().open(
								"weather/" + GlobalData.curWeather.IcoUrl1.toLowerCase().replace("gif", "png"));
						iv_weather.setImageBitmap(BitmapFactory.decodeStream(is));
						is.close();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}

					tv_weather.setText(GlobalData.curWeather.TemperatureInfo + "\n" + GlobalData.curWeather.WindInfo);
				}

				// Gives the gallery focus once the news has loaded.
				images_ga.setFocusable(true);
				images_ga.setFocusableInTouchMode(true);
				images_ga.requestFocus();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fetches the user's districts on a worker thread and stores them in GlobalData; nothing is
	 * done in onPostExecute.
	 */
	class AsyncLoadDistrict extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			// The request is signed with the signature and request parameter that
			// getUserDistrictHandler builds from GlobalData.UserID.
			String result = HttpUtil.getURLContent(WebUrlFactory.SERVER_IP + "handlers/district/GetUserDistrictHandler.ashx?"
					+ "signature=" + getUserDistrictHandler.Signature(GlobalData.UserID) + "&reqParam="
					+ getUserDistrictHandler.ReqParam(GlobalData.UserID), null, null);
			System.err.println("社区信息:" + result);
			// An empty reply leaves GlobalData.listDistrict and curDistrict unchanged; a reply
			// without a second '|' segment fails inside the try and is printed.
			if (!result.equals(""))
			{
				String[] ss = result.split("\\|");
				try
				{
					String data = ss[1];
					// The payload is a nested array: the districts are the elements of the array
					// at index 0.
					JSONArray arrDistrict = new JSONArray(data).getJSONArray(0);
					Gson gson = new Gson();
					Type typeDistrict = new TypeToken<ArrayList<EntityDistrict>>()
					{
					}.getType();
					GlobalData.listDistrict = gson.fromJson(arrDistrict.toString(), typeDistrict);
					// The first district becomes the current one; an empty list leaves curDistrict
					// as it was.
					if (GlobalData.listDistrict.size() > 0)
					{
						GlobalData.curDistrict = GlobalData.listDistrict.get(0);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			return null;

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

		}

	}

	/**
	 * Timer body that advances the gallery by one position each run, blocking first while
	 * timeCondition is false.
	 */
	public class ImageTimerTask extends TimerTask
	{
		/**
		 * Starts true and is only set true by timeThread, so run waits only after timeCondition
		 * has been set false.
		 */
		public volatile boolean timeCondition = true;

		@Override
		public void run()
		{
			synchronized (this)
			{
				// Sleeps 100 ms and then waits on this task's monitor until timeThread calls
				// notifyAll; an interrupt clears the flag and the loop checks the condition again.
				while (!timeCondition)
				{
					try
					{
						Thread.sleep(100);
						wait();
					}
					catch (InterruptedException e)
					{
						Thread.interrupted();
					}
				}
			}
			try
			{
				// Example: with item 3 selected the message carries pos 4; reading the selection
				// and posting the result leaves the setSelection call to the handler.
				galleryPosition = images_ga.getSelectedItemPosition() + 1;

				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("pos", galleryPosition);
				msg.setData(data);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Adapter for the news ListView; mList is swapped by the tv_more toggle and by
	 * AsyncLoadArticle, each followed by notifyDataSetChanged.
	 */
	private class AdapterNews extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<EntityNews> mList;
		public boolean SCROLL_STATE_FLING = false;
		public Drawable drawableDefault = null;

		public AdapterNews(ArrayList<EntityNews> list)
		{
			mList = list;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// With an empty list no view is built and null is returned.
			if (getCount() == 0)
			{
				return null;
			}
			else
				try
				{
					// The inflater is created on first use from the fragment's activity.
					if (mInflater == null)
					{
						mInflater = LayoutInflater.from(getActivity());
					}

					ViewHolder holder = null;
					// A recycled row brings its ViewHolder as its tag, so the findViewById lookups
					// run only for newly inflated rows.
					if (convertView == null)
					{
						convertView = mInflater.inflate(R.layout.item_news, null);
						holder = new ViewHolder();
						holder.iv_title = (ImageView) convertView.findViewById(R.id.iv_title);
						holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
						holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
						holder.iv_is_video = (ImageView) convertView.findViewById(R.id.iv_is_video);
						convertView.setTag(holder); // 绑定ViewHolder对象
					}
					else
					{
						holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
					}

					// The video marker shows only when VideoNews equals "true" ignoring case; null
					// or any other text hides it.
					if (mList.get(position).VideoNews != null
							&& mList.get(position).VideoNews.toLowerCase().equals("true"))
					{
						holder.iv_is_video.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.iv_is_video.setVisibility(View.GONE);
					}
					holder.tv_title.setText(mList.get(position).Title);
					holder.tv_content.setText(mList.get(position).ArticleContent);
					String imageUrl = mList.get(position).CutPath;
					// The image URL is stored as the ImageView's tag so the asynchronous callback
					// can find the view that still shows this URL.
					holder.iv_title.setTag(imageUrl);
					if (!FileUtil.getFileNameFromUrl(imageUrl).equals(""))
					{
						// Loading is skipped when FileUtil.getFileNameFromUrl yields an empty
						// name; a bitmap returned at once is set directly, otherwise the callback
						// sets it later.
						Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
								new AsyncImageLoaderBitmap.ImageCallback()
								{
									@Override
									public void imageLoaded(Bitmap imageDrawable, String imageUrl)
									{
										// If the row has since been recycled for another URL, no
										// view carries this tag and the late bitmap is dropped.
										ImageView imageViewByTag = (ImageView) listview_news.findViewWithTag(imageUrl);
										if (imageViewByTag != null && imageDrawable != null)
										{
											imageViewByTag.setImageBitmap(imageDrawable);
										}
									}
								}, true);
						if (cachedImage != null)
						{
							holder.iv_title.setImageBitmap(cachedImage);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}

			return convertView;
		}
	}

	/**
	 * Grid adapter for EntityClass items, following the same holder and tagged image-loading
	 * pattern as AdapterNews but with square images sized from the grid width.
	 */
	private class AdapterYuanHeJuJiao extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<EntityClass> mList;
		public boolean SCROLL_STATE_FLING = false;
		public Drawable drawableDefault = null;

		public AdapterYuanHeJuJiao(ArrayList<EntityClass> list)
		{
			mList = list;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (getCount() == 0)
			{
				return null;
			}
			else
				try
				{
					if (mInflater == null)
					{
						mInflater = LayoutInflater.from(getActivity());
					}

					ViewHolder holder = null;
					if (convertView == null)
					{
						convertView = mInflater.inflate(R.layout.item_zxhd, null);
						holder = new ViewHolder();
						holder.iv_title = (ImageView) convertView.findViewById(R.id.iv_zxhd);
						holder.tv_title = (TextView) convertView.findViewById(R.id.tv_zxhd_name);
						holder.tv_content = (TextView) convertView.findViewById(R.id.tv_zxhd_desc);
						convertView.setTag(holder); // 绑定ViewHolder对象
					}
					else
					{
						holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
					}
					// Both text views get ClassName, and the title view is then hidden, so only
					// the description view shows the name.
					holder.tv_title.setText(mList.get(position).ClassName);
					holder.tv_content.setText(mList.get(position).ClassName);
					holder.tv_title.setVisibility(View.GONE);
					String imageUrl = mList.get(position).Icon;
					holder.iv_title.setTag(imageUrl);
					if (!FileUtil.getFileNameFromUrl(imageUrl).equals(""))
					{
						Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
								new AsyncImageLoaderBitmap.ImageCallback()
								{
									@Override
									public void imageLoaded(Bitmap imageDrawable, String imageUrl)
									{
										ImageView imageViewByTag = (ImageView) gv_zxhd.findViewWithTag(imageUrl);
										if (imageViewByTag != null)
										{
											if (imageDrawable != null)
											{
												imageViewByTag.setImageBitmap(imageDrawable);
											}
											System.err.println("width2:" + imageViewByTag.getMeasuredWidth());
										}
									}
								}, true);
						if (cachedImage != null)
						{
							holder.iv_title.setImageBitmap(cachedImage);
						}
					}

					// 图片宽高设为网格宽度减去间距后的一半
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iv_title.getLayoutParams();
					System.err.println("width:" + gv_zxhd.getWidth());

					System.err.println("height:" + gv_zxhd.getMeasuredHeight());
					// The image is made square from the grid width minus a 25 dp gap, halved: a
					// 1000 px grid with a 75 px gap gives (1000 − 75) / 2 = 462 px after integer
					// division.
					int space = Util.dip2px(getActivity(), 25);
					lp.width = (gv_zxhd.getWidth() - space) / 2;
					lp.height = lp.width;
					System.err.println("widthlp:" + lp.width);
					holder.iv_title.setLayoutParams(lp);

				}
				catch (Exception e)
				{
					e.printStackTrace();
					return null;
				}

			return convertView;
		}
	}

	/**
	 * Holder shared by both adapters; iv_is_video is only filled by AdapterNews.
	 */
	class ViewHolder
	{
		private ImageView iv_title;
		private ImageView iv_is_video;
		private TextView tv_title;
		private TextView tv_content;
	}

	/**
	 * Declared here but set by a field initializer, so it exists before onCreateView starts
	 * AsyncLoadDistrict.
	 */
	private GetUserDistrictHandler getUserDistrictHandler = new GetUserDistrictHandler();

	/**
	 * Downloads advertisement images and, in onPostExecute, either builds the gallery from the
	 * entries whose Type is "top" or hides the gallery.
	 */
	class AsyncGetAdvertisement extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return HttpUtil.getURLContent(WebUrlFactory.getUrlAdvertisement(), null, null);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			System.err.println("result:" + result);
			// Example: "true|[...]" splits into "true" and the JSON array; a reply with more '|'
			// characters is split at each one and only the second part is read.
			String[] arr = result.split("\\|");

			// The gallery is hidden unless the first part is exactly "true" and a second part
			// exists.
			if (arr[0].equals("true") && arr.length > 1)
			{
				// An empty array hides the gallery instead of creating it with no images.
				if (arr[1].equals("[]"))
				{
					images_ga.setVisibility(View.GONE);
				}
				else
				{
					try
					{
						// Each array element is read back as a JSON string and converted to an
						// EntityAdvertisementImage on its own.
						JSONArray jsonArray = new JSONArray(arr[1]);
						Gson gson = new Gson();
						images = new ArrayList<EntityAdvertisementImage>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							EntityAdvertisementImage image = gson
									.fromJson(jsonArray.getString(i), EntityAdvertisementImage.class);
							// Only "top" entries join the gallery list; "welcome" entries and any
							// other type are skipped.
							if (image.Type.equals("top"))
							{
								images.add(image);
							}
							else if (image.Type.equals("welcome"))
							{
							}
						}
						// AdvertisementImage also builds the indicator dots, one per kept image.
						AdvertisementImage(images);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}
			else
			{
				// A failed or malformed reply hides the gallery.
				images_ga.setVisibility(View.GONE);
			}

		}

	}

}
