/*
 * A menu screen whose two images each open a fixed web page in LbymActivity with a title, while
 * the back image finishes the screen. Each image gets its own anonymous listener, so no view-id
 * switch is needed to tell the taps apart.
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
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class MenuRwjzActivity extends Activity {

	ImageView back;
	ImageView img_zjyh_yhsh;
	ImageView img_zjyh_ljyh;
	ImageView img_zjyh_ryzc;
	ImageView img_zjyh_yhgs;
	ImageView img_zjyh_xfyh;
	//地理位置
	ImageView zjyh_dlwz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar has to be removed before setContentView adds content, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_rwjz);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		// The fields named img_zjyh_* are looked up from ids without the img_ prefix. If either id
		// is missing from activity_menu_rwjz, the setOnClickListener call below throws.
		img_zjyh_yhsh = (ImageView) findViewById(R.id.zjyh_yhsh);
		img_zjyh_ljyh = (ImageView) findViewById(R.id.zjyh_ljyh);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MenuRwjzActivity.this.finish();
			}
		});

		// Each tap builds a fresh Intent and Bundle, so no extras carry over from one launch to
		// the next.
		img_zjyh_yhsh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuRwjzActivity.this, LbymActivity.class);
				Bundle bundle = new Bundle();
				// The address is SERVER_IP with the page path appended, and the title is passed
				// under "title" beside it.
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/yhsh.aspx");
				bundle.putString("title", "非遗史话");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		img_zjyh_ljyh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MenuRwjzActivity.this, LbymActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/ljyh.aspx");
				bundle.putString("title", "乐居安家");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}
}
