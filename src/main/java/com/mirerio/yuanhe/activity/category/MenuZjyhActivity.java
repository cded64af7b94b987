/*
 * A top-level menu for five entries. Three of them open web pages in LbymActivity, and two open
 * native screens, ActivityMssk and ActivityZyfw. Each image gets its own anonymous listener. The
 * first entry builds its Intent by hand, while the later ones pass a context, a target class, an
 * optional Bundle and a boolean to Util.startActivity. The back image finishes this screen.
 */
package com.mirerio.yuanhe.activity.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.main.ActivityZyfw;
import com.mirerio.yuanhe.activity.web.LbymActivity;

import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class MenuZjyhActivity extends Activity {

	ImageView back;
	// 元和概述
	ImageView iv_yhgs;
	// 商业中心
	ImageView iv_syzx;
	// 直通校园
	ImageView iv_ztxy;
	//名苏地图
	ImageView iv_msdt;
	//政务公开
	ImageView iv_zwgk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_zjyh);
		init();
	}

	private void init() {
		// All six ids must exist in activity_menu_zjyh, or the first setOnClickListener on a null
		// field throws.
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		iv_yhgs = (ImageView) findViewById(R.id.iv_yhgs);
		iv_syzx = (ImageView) findViewById(R.id.iv_syzx);
		iv_ztxy = (ImageView) findViewById(R.id.iv_ztxy);
		iv_msdt = (ImageView) findViewById(R.id.iv_msdt);
		iv_zwgk = (ImageView) findViewById(R.id.iv_zwgk);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuZjyhActivity.this.finish();
			}
		});

		iv_yhgs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuZjyhActivity.this, LbymActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/yhgs.aspx");
				bundle.putString("title", "元和概述");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		
		iv_syzx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This entry uses the same two extras as the hand-built Intent above, but hands
				// them to the Bundle-taking form of Util.startActivity.
				Bundle bundle = new Bundle();
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/ljyh.aspx");
				bundle.putString("title", " 商业中心");
				Util.startActivity(MenuZjyhActivity.this, LbymActivity.class, bundle, false);
			}
		});

		iv_ztxy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The classId query value is sent exactly as written, and the page reads it from
				// the address.
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?classId=26DF4544-685C-4BEC-83FC-D8B1845D1968");
				bundle.putString("title", "直通校园");
				Util.startActivity(MenuZjyhActivity.this, LbymActivity.class, bundle, false);
			}
		});
		
		iv_msdt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are passed here, because ActivityMssk builds the addresses for its own
				// pages.
				Util.startActivity(MenuZjyhActivity.this, ActivityMssk.class, false);	
			}
		});
		iv_zwgk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This entry opens a screen from the main package instead of a web page, again
				// through Util.startActivity with no bundle.
				Util.startActivity(MenuZjyhActivity.this, ActivityZyfw.class, false);	
			}
		});
		

	}
}
