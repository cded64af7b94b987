/*
 * A two-entry menu in which one image opens the native ActivityJxl screen through
 * Util.startActivity. The other image opens the web category page tagged zyhd in LbymActivity with
 * a title. The back image finishes the screen.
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

import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class ActivityZyhd extends Activity implements OnClickListener {

	ImageView back;
	
	ImageView img_zyhd_jxl;
	ImageView img_zyhd_zyhd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature is only accepted before content is set, which is why it
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_zyhd);
	
		init();
		
	}

	
	private void init() {
		// If an id is missing from activity_menu_zyhd, the field is null and the listener calls
		// below throw.
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		img_zyhd_jxl=(ImageView) findViewById(R.id.img_zyhd_jxl);
		img_zyhd_zyhd=(ImageView) findViewById(R.id.img_zyhd_zyhd);
		
		img_zyhd_jxl.setOnClickListener(this);
		img_zyhd_zyhd.setOnClickListener(this);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityZyhd.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		// The Intent and Bundle are built only in the web case, because the first branch hands the
		// target class straight to Util.startActivity and passes no extras.
		switch (v.getId()) {
		case R.id.img_zyhd_jxl:
			Util.startActivity(ActivityZyhd.this, ActivityJxl.class, false);
			break;
		case R.id.img_zyhd_zyhd:
			Intent intent = new Intent();
			intent.setClass(ActivityZyhd.this, LbymActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=zyhd");
			bundle.putString("title", "志愿活动");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		
	}

}
