/*
 * Community service screen. It reads the chosen district from GlobalData to fill the address, bus,
 * station and phone text and to centre a Baidu map on the district's coordinates. Three tab
 * headers then switch between that info panel, an event-preview list and a service-article list.
 * Both lists come from shared GlobalData lists handed to adapters. AsyncLoadInfo refetches both at
 * startup on a thread pool, and a "refresh_hd" broadcast reruns only the preview fetch through
 * AsyncLoadHuoDong. Each reply is parsed with Gson, onPostExecute swaps the new list into its
 * adapter, and tapping a row opens a web page for that item's InnerID.
 */
package com.mirerio.yuanhe.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.activity.chat.ActivityChatRoom;
import com.mirerio.yuanhe.activity.topic.ActivityTopics;
import com.mirerio.yuanhe.activity.topic.SendHdActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityDistrictService;
import com.mirerio.yuanhe.entity.EntityYuGao;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;

import utils.AsyncImageLoaderBitmap;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;

/**
 * 社区服务activity
 */
public class ActivityDistrictService extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These are the three tab headers; handlerBtn highlights the one tapped and shows its matching
	 * panel.
	 */
	private TextView tv_info, tv_yugao, tv_service;
	private LinearLayout layout_info;
	private LinearLayout layout_common_menu, layout_common_menu_bg;
	private ImageView iv_menu,communtiyTalk,onLineChat,myCommuntiy, communtiyService, iv_back;
	private ListView list_chat_content, lv_yugao, lv_district_service;
	private Button btn_add_hd;
	private ImageView topics_send_btn;// 发送按钮
	private EditText et_content;// 聊天内容获取
	private TextView tv_district_bus, tv_district_station, tv_district_address,
			tv_district_tel;// 公交路线,公交站点,地址,咨询电话
	MapView mMapView;
	BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Each adapter keeps its own reference to the list it shows, and the loader tasks replace that
	 * reference in onPostExecute on the UI thread.
	 */
	private YuGaoAdapter adapterYuGao;
	private DistrictServiceAdapter adapterDistrictService;
	/**
	 * One loader serves both adapters; it returns a bitmap at once when it has one, otherwise it
	 * reports later through the callback.
	 */
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap(); // 管理图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView(), so the map SDK is set up before the layout inflates the MapView.
		SDKInitializer.initialize(this);
		setContentView(R.layout.activity_shequ_service);
		init();
		initMap();
		// GlobalData.curDistrict must already be set before this screen opens, since its fields go
		// straight into the text views.
		tv_district_address.setText("地址:" + GlobalData.curDistrict.Address);
		tv_district_bus.setText(GlobalData.curDistrict.BusInfo);
		tv_district_station.setText(GlobalData.curDistrict.StationInfo);
		tv_district_tel.setText("电话:" + GlobalData.curDistrict.Telephone);
		// Without a user id (null or empty) the add-event button is hidden, and INVISIBLE keeps
		// its slot in the layout.
		if (GlobalData.UserID == null || GlobalData.UserID.isEmpty())
			btn_add_hd.setVisibility(View.INVISIBLE);
	}
	

	private void init() {
		//接收广播，刷新HD
		IntentFilter  filter = new IntentFilter("refresh_hd");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(receiver, filter);
		mMapView = (MapView) findViewById(R.id.map_district);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		list_chat_content = (ListView) findViewById(R.id.list_chat_content);
		topics_send_btn = (ImageView) findViewById(R.id.topics_send_btn);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		myCommuntiy = (ImageView) findViewById(R.id.arrow_down_my_community);
		onLineChat = (ImageView) findViewById(R.id.arrown_down_online_chat);
		communtiyTalk = (ImageView) findViewById(R.id.array_down_communtiy_talk);
		communtiyService = (ImageView) findViewById(R.id.array_down_communtiy_service);
		tv_district_address = (TextView) findViewById(R.id.tv_district_address);
		tv_district_tel = (TextView) findViewById(R.id.tv_district_tel);
		tv_district_station = (TextView) findViewById(R.id.tv_district_station);
		tv_district_bus = (TextView) findViewById(R.id.tv_district_bus);

		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_yugao = (TextView) findViewById(R.id.tv_yugao);
		tv_service = (TextView) findViewById(R.id.tv_service);
		layout_info = (LinearLayout) findViewById(R.id.layout_info);
		lv_yugao = (ListView) findViewById(R.id.lv_yugao);
		lv_district_service = (ListView) findViewById(R.id.lv_district_service);
		btn_add_hd = (Button) findViewById(R.id.btn_add_hd);
		// 设置监听事件
		tv_info.setOnClickListener(this);
		tv_yugao.setOnClickListener(this);
		tv_service.setOnClickListener(this);
		btn_add_hd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.startActivity(ActivityDistrictService.this,
						SendHdActivity.class, false);
			}
		});

		lv_yugao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The position indexes the adapter's list, which is the one on screen even while a
				// loader task replaces the shared GlobalData list.
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/huodong.aspx?articleId="
						+ adapterYuGao.listYugao.get(position).InnerID);
				bundle.putString("title", "活动预告");
				Util.startActivity(ActivityDistrictService.this,
						LbymActivity.class, bundle, false);
			}
		});
		
		lv_district_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Builds the article page address from the server root and the row's InnerID; for
				// example, id 42 gives SERVER_IP + "client/article.aspx?articleId=42", passed
				// under the key UrlsName.
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/article.aspx?articleId="
						+ adapterDistrictService.listDistrictService.get(position).InnerID);
				bundle.putString("title", "社区服务");
				Util.startActivity(ActivityDistrictService.this,
						LbymActivity.class, bundle, false);
			}
		});
		
		
		
		// This screen's own bottom icon shows its selected image and gets no click listener, while
		// the other three icons navigate away.
		communtiyService.setImageResource(R.drawable.btn_sqfw_2);
		communtiyTalk.setOnClickListener(this);
		onLineChat.setOnClickListener(this);
		myCommuntiy.setOnClickListener(this);
		
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapters start on whatever the GlobalData lists already hold, so rows can show
		// before the network load finishes.
		adapterYuGao = new YuGaoAdapter();
		adapterYuGao.listYugao = GlobalData.listYuGao;
		lv_yugao.setAdapter(adapterYuGao);
		adapterDistrictService = new DistrictServiceAdapter();
		adapterDistrictService.listDistrictService = GlobalData.listDistrictService;
		lv_district_service.setAdapter(adapterDistrictService);
		// Running on the thread pool rather than the default serial executor means this load does
		// not queue behind other AsyncTasks.
		new AsyncLoadInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The receiver is kept in a field so the same instance can be passed to both registerReceiver
	 * and unregisterReceiver.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the preview list is reloaded for this action; the service list is left as it
			// is.
			if(intent.getAction().equals("refresh_hd")){
				new AsyncLoadHuoDong().execute();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The tab headers switch panels in place, while the three navigation icons open other
		// sections.
		switch (v.getId()) {

		case R.id.tv_info:
			handlerBtn(tv_info);
			break;

		case R.id.tv_yugao:
			handlerBtn(tv_yugao);
			break;

		case R.id.tv_service:
			handlerBtn(tv_service);
			break;
		case R.id.arrow_down_my_community:
			Util.startActivity(ActivityDistrictService.this,
					TabNeighborsActivity.class, true);
			break;

		case R.id.array_down_communtiy_talk:
			Util.startActivity(ActivityDistrictService.this,
					ActivityTopics.class, true);
			break;

		case R.id.arrown_down_online_chat:
			Util.startActivity(ActivityDistrictService.this,
					ActivityChatRoom.class, true);
			break;

		default:
			break;
		}

	}

	/**
	 * 按钮点击事件(信息、预告、服务)
	 * @param tv
	 */
	private void handlerBtn(TextView tv) {
		// 重置全部按钮背景
		tv_info.setBackgroundResource(R.drawable.selector_btn_district_service);
		tv_yugao
				.setBackgroundResource(R.drawable.selector_btn_district_service);
		tv_service
				.setBackgroundResource(R.drawable.selector_btn_district_service);
		// 设置字体颜色为黑色
		tv_info.setTextColor(getResources().getColor(R.color.Black));
		tv_yugao.setTextColor(getResources().getColor(R.color.Black));
		tv_service.setTextColor(getResources().getColor(R.color.Black));
		// 设选中的控件背景变纯色
		tv.setBackgroundResource(R.drawable.btn_shequ_service_1);
		// 修改字体颜色为白色
		tv.setTextColor(getResources().getColor(R.color.White));
		// 设置对应布局显示和其他布局隐藏
		switch (tv.getId()) {
		// After each case exactly one of the three panels is VISIBLE, and GONE frees the space of
		// the hidden ones.
		case R.id.tv_info:
			layout_info.setVisibility(View.VISIBLE);
			lv_district_service.setVisibility(View.GONE);
			lv_yugao.setVisibility(View.GONE);
			break;

		case R.id.tv_service:
			layout_info.setVisibility(View.GONE);
			lv_district_service.setVisibility(View.VISIBLE);
			lv_yugao.setVisibility(View.GONE);
			break;

		case R.id.tv_yugao:
			layout_info.setVisibility(View.GONE);
			lv_district_service.setVisibility(View.GONE);
			lv_yugao.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void initMap() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Latitude and Longitude are strings. A value parseDouble cannot read throws, the catch
		// logs it, and the map keeps its default view with no marker or bubble.
		try {
			// 获取社区的经纬度显示在地图上
			LatLng ll = new LatLng(
					Double.parseDouble(GlobalData.curDistrict.Latitude),
					Double.parseDouble(GlobalData.curDistrict.Longitude));

			// 以下是把地图显示在指定的经纬度上
			MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(20)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.animateMapStatus(mMapStatusUpdate);

			// 添加覆盖物，就是显示图标
			mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.point_01);
			OverlayOptions ooA = new MarkerOptions().position(ll)
					.icon(mCurrentMarker).zIndex(15).draggable(true);
			mBaiduMap.addOverlay(ooA);

			// 显示图标旁的提示信息，第一步是构造弹出的提示信息
			// 首先使用 LayoutInflater 从 layout文件中加载布局，
			View convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.item_marker, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_marker);
			// The bubble text is the district's name, taken from the same GlobalData record as the
			// coordinates.
			tv.setText(GlobalData.curDistrict.DistrictName);
			// 然后将 View 构造成 Bitmap
			InfoWindow mInfoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(convertView), ll, -15,
					null);
			// 第二步是将提示信息显示在地图上
			mBaiduMap.showInfoWindow(mInfoWindow);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void clearData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The location layer is switched off, then the MapView is destroyed and its reference
		// dropped, all before the activity's own teardown and the receiver's unregistration.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Reloads only the preview list; it is started by the broadcast receiver on the default
	 * executor.
	 */
	class AsyncLoadHuoDong extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here, before the background step starts, means doInBackground and
			// onPostExecute are skipped and onCancelled runs instead, so the adapters keep their
			// current lists.
			if (!Util.hasInternet(ActivityDistrictService.this)) {
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String content = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlDistrictForecast(), null, null);
			Util.LogD("预告" + content);
			Gson gson = new Gson();
			// The reply is a status, a pipe, then JSON. Splitting with limit 2 keeps any pipes
			// inside the JSON; for example, "true|[{\"InnerID\":1}]" yields "[{\"InnerID\":1}]". A
			// reply without "true|" leaves the old list in place.
			if (content.contains("true|")) {
				Type typeYuGao = new TypeToken<ArrayList<EntityYuGao>>() {
				}.getType();
				GlobalData.listYuGao = gson.fromJson(content.split("\\|", 2)[1],
						typeYuGao);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This runs on the UI thread, so the adapter's list is swapped and redrawn only here
			// and never from the worker thread.
			adapterYuGao.listYugao = GlobalData.listYuGao;
			adapterYuGao.notifyDataSetChanged();
		}
	}

	/**
	 * Startup load that fetches the preview list and then the service list in one background run;
	 * each reply is checked on its own, so one bad reply does not stop the other list from
	 * updating.
	 */
	class AsyncLoadInfo extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Util.hasInternet(ActivityDistrictService.this)) {
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String content = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlDistrictForecast(), null, null);
			Util.LogD("预告" + content);
			Gson gson = new Gson();
			if (content.contains("true|")) {
				Type typeYuGao = new TypeToken<ArrayList<EntityYuGao>>() {
				}.getType();
				GlobalData.listYuGao = gson.fromJson(content.split("\\|", 2)[1],
						typeYuGao);
			}
			// The second request starts only after the first has returned, on the same worker
			// thread, and reuses the Gson instance.
			content = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlDistrictServiceList(), null, null);
			Util.LogD("社区服务" + content);
			if (content.contains("true|")) {
				Type typeDistrictService = new TypeToken<ArrayList<EntityDistrictService>>() {
				}.getType();
				GlobalData.listDistrictService = gson.fromJson(
						content.split("\\|", 2)[1], typeDistrictService);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both adapters are pointed at what GlobalData now holds, and a list whose reply
			// lacked "true|" keeps its earlier value.
			adapterYuGao.listYugao = GlobalData.listYuGao;
			adapterDistrictService.listDistrictService = GlobalData.listDistrictService;
			adapterYuGao.notifyDataSetChanged();
			adapterDistrictService.notifyDataSetChanged();
		}
	}

	/**
	 * Shared by both adapters for rows built from the zlys_listview layout; the service adapter
	 * never fills address.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView starttime;
		public TextView endtime;
		public TextView address;
	}

	/**
	 * Lists event previews with a title, a place taken from Remark, and start and end times split
	 * out of Description.
	 */
	class YuGaoAdapter extends BaseAdapter {
		private ArrayList<EntityYuGao> listYugao = new ArrayList<EntityYuGao>();
		private LayoutInflater inflater;

		public YuGaoAdapter() {
			inflater = ActivityDistrictService.this.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return listYugao.size();
		}

		@Override
		public Object getItem(int position) {
			return listYugao.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zlys_listview, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.zlys_listview_title);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.zlys_listview_img);
				viewHolder.starttime = (TextView) convertView
						.findViewById(R.id.zlys_listview_start_time);
				viewHolder.endtime = (TextView) convertView
						.findViewById(R.id.zlys_listview_end_time);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.zlys_listview_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image is hidden on every row, whether recycled or new, so these rows show text
			// only.
			viewHolder.image.setVisibility(View.GONE);
			EntityYuGao entityYugao = (EntityYuGao) getItem(position);
			viewHolder.title.setText(entityYugao.Title);
			viewHolder.address.setText(entityYugao.Remark);
			try {
				// Description holds both times joined by '#', so "9:00#11:00" gives start 9:00 and
				// end 11:00. A null Description or one with no '#' throws, and both fields fall
				// back to "-".
				String[] time = entityYugao.Description.split("\\#");
				viewHolder.starttime.setText("开始时间:" + time[0]);
				viewHolder.endtime.setText("结束时间:" + time[1]);
			} catch (Exception e) {
				viewHolder.starttime.setText("开始时间:-");
				viewHolder.endtime.setText("结束时间:-");
			}

			// 异步加载图片，先获取bitmap对象
			viewHolder.image.setTag(listYugao.get(position).CutPath);
			String url = listYugao.get(position).CutPath;
			// Rows whose URL yields no file name skip image loading entirely.
			if (!FileUtil.getFileNameFromUrl(url).equals("")) {
				Bitmap cacheImage = asyncImageLoader.loadDrawable(url,
						new AsyncImageLoaderBitmap.ImageCallback() {

							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) lv_yugao
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						}, true);
				// A non-null return is shown at once; otherwise the callback fills the view when
				// the fetch completes.
				if (cacheImage != null) {
					viewHolder.image.setImageBitmap(cacheImage);
				}
			}
			return convertView;
		}
	}

	/**
	 * 社区服务listview的适配器
	 */
	class DistrictServiceAdapter extends BaseAdapter {
		/**
		 * The loader tasks replace this list wholesale and never modify it in place.
		 */
		private ArrayList<EntityDistrictService> listDistrictService = new ArrayList<EntityDistrictService>();
		private LayoutInflater inflater;

		public DistrictServiceAdapter() {
			inflater = ActivityDistrictService.this.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return listDistrictService.size();
		}

		@Override
		public Object getItem(int position) {
			return listDistrictService.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.zlys_listview, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.zlys_listview_title);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.zlys_listview_img);
				viewHolder.starttime = (TextView) convertView
						.findViewById(R.id.zlys_listview_start_time);
				viewHolder.endtime = (TextView) convertView
						.findViewById(R.id.zlys_listview_end_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Service rows show only a publish time, so the end-time field is hidden and the
			// start-time slot carries PublishTime.
			viewHolder.endtime.setVisibility(View.GONE);// 结束时间隐藏
			EntityDistrictService distService = (EntityDistrictService) getItem(position);
			viewHolder.title.setText(distService.Title);
			viewHolder.starttime.setText(distService.PublishTime);

			// 异步加载图片，先获取bitmap对象
			viewHolder.image.setTag(listDistrictService.get(position).CutPath);
			// Cleared before loading so a recycled row does not keep the previous item's picture
			// while the new one is fetched.
			viewHolder.image.setImageDrawable(null);
			String url = listDistrictService.get(position).CutPath;
			if (!FileUtil.getFileNameFromUrl(url).equals("")) {
				Bitmap cacheImage = asyncImageLoader.loadDrawable(url,
						new AsyncImageLoaderBitmap.ImageCallback() {

							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) lv_district_service
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageBitmap(imageDrawable);
								}
							}
						}, true);
				// An image the loader already has is applied now; otherwise imageLoaded sets it
				// later through the URL tag on lv_district_service.
				if (cacheImage != null) {
					viewHolder.image.setImageBitmap(cacheImage);
				}
			}
			return convertView;
		}
	}
}
