/*
 * Shows a public transport menu of three images; tapping one starts LbymActivity with a Bundle
 * carrying a category page URL (UrlsName) and a header title. The URL is WebUrlFactory.SERVER_IP
 * plus client/category.aspx with a tag that names the image. The back image just closes this
 * screen.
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

/**
 * 公共交通：每个图片打开对应标签的栏目页
 */
public class ActivityGgjt extends Activity implements OnClickListener {

	ImageView back;
	//公共自行车
	ImageView img_ggjt_ggzxc;
	//轨道交通
	ImageView img_ggjt_gdjt;
	//公交车
	ImageView img_ggjt_gjc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window refuses
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ggjt);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		img_ggjt_ggzxc = (ImageView) findViewById(R.id.img_ggjt_ggzxc);
		img_ggjt_gdjt = (ImageView) findViewById(R.id.img_ggjt_gdjt);
		img_ggjt_gjc = (ImageView) findViewById(R.id.img_ggjt_gjc);

		img_ggjt_ggzxc.setOnClickListener(this);
		img_ggjt_gdjt.setOnClickListener(this);
		img_ggjt_gjc.setOnClickListener(this);

		// Back gets its own listener, so its id never reaches the shared onClick switch.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityGgjt.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(ActivityGgjt.this, LbymActivity.class);

		Bundle bundle = new Bundle();
		// Example: tapping img_ggjt_gdjt sends SERVER_IP + "client/category.aspx?tag=gdjt" as
		// UrlsName, with its title.
		switch (v.getId()) {
		case R.id.img_ggjt_ggzxc:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=ggzxc");
			bundle.putString("title", "公共自行车");
			break;
		case R.id.img_ggjt_gdjt:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=gdjt");
			bundle.putString("title", "轨道交通");
			break;
		case R.id.img_ggjt_gjc:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=gjc");
			bundle.putString("title", "公交车");
			break;

		default:
			break;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
