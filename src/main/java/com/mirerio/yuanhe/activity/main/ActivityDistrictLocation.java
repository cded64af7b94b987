/*
 * Shows one fixed place on a Baidu map. The map SDK is set up before the layout inflates. The
 * camera then animates to the coordinates in Constant at zoom 20, a marker is dropped there, and a
 * text bubble naming the place is pinned at the same point. Resume, pause and destroy are
 * forwarded to the MapView so the map follows the screen's lifecycle, and the back image simply
 * finishes the activity.
 */
package com.mirerio.yuanhe.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.data.Constant;

public class ActivityDistrictLocation extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_title;
	private MapView map;
	BaiduMap mBaiduMap;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the layout inflates the MapView, which needs the
		// SDK ready.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		init();
		initMap();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		map = (MapView) findViewById(R.id.map_district);
		tv_title.setText("地理位置");
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initMap() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mBaiduMap = map.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// This one point feeds the camera target, the marker and the info window, so moving the
		// place only means changing the two Constant values.
		LatLng ll = new LatLng(Constant.LOCATION_LAT, Constant.LOCATION_LNG);

		//以下是把地图显示在指定的经纬度上 
		MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(20) 
		.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory 
				.newMapStatus(mMapStatus); 
		mBaiduMap.animateMapStatus(mMapStatusUpdate);

		//添加覆盖物，就是显示图标
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.point_01);
		// zIndex 15 draws the marker above lower overlays, and draggable lets the user move it
		// while the info window stays anchored at ll.
		OverlayOptions ooA = new MarkerOptions().position(ll).icon(mCurrentMarker)
			.zIndex(15).draggable(true);
		mBaiduMap.addOverlay(ooA);

		//显示图标旁的提示信息，第一步是构造弹出的提示信息
		//首先使用 LayoutInflater 从 layout文件中加载布局，

		View convertView = LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.item_marker, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_marker);
		tv.setText("元和街道办事处");
		//然后将 View 构造成 Bitmap
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory
				.fromView(convertView), ll, -15,
				null);
		//第二步是将提示信息显示在地图上
		mBaiduMap.showInfoWindow(mInfoWindow);


	}

	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused before the activity's own onPause, the mirror of onResume, where it
		// resumes after.
		map.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The location layer is switched off before the MapView is destroyed, reversing the order
		// used in initMap.
		mBaiduMap.setMyLocationEnabled(false);
		map.onDestroy();
		super.onDestroy();
	}
	@Override
	protected void clearData() {

	}

}
