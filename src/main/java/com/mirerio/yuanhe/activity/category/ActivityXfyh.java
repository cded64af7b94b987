/*
 * Offers two image buttons that each open a web page in LbymActivity with a title. One is a plain
 * page, and the other is a voting page filtered by a fixed classId query. Unlike the category
 * screens, each case sets the target, attaches the extras and starts the activity inside the case,
 * so a view id with no case does nothing.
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

public class ActivityXfyh extends Activity implements OnClickListener {

	ImageView back;
	
	ImageView img_xfyh_wawj;//我爱我家
	ImageView img_xfyh_ljgyjf;//立家规 扬家风
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView, or Android throws when the feature is requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_xfyh);
		init();
	}
	
	private void init() {
		// Both image ids and the back id must be present in activity_menu_xfyh, or registering the
		// listeners throws.
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		img_xfyh_wawj=(ImageView) findViewById(R.id.img_xfyh_wawj);
		img_xfyh_ljgyjf=(ImageView) findViewById(R.id.img_xfyh_ljgyjf);
		
		img_xfyh_wawj.setOnClickListener(this);
		img_xfyh_ljgyjf.setOnClickListener(this);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityXfyh.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The Intent and Bundle are created before the switch but used only by the two cases. The
		// classId value in the second case is sent exactly as written.
		switch (v.getId()) {
		case R.id.img_xfyh_wawj:
			intent.setClass(ActivityXfyh.this, LbymActivity.class);
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/wawj.aspx");
			bundle.putString("title", "我爱我家");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.img_xfyh_ljgyjf:	
			intent.setClass(ActivityXfyh.this, LbymActivity.class);
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/vote_zw.aspx?classId=33A4A086-44EF-42F5-96FE-97041B9B2BD9");
			bundle.putString("title", "立家规 扬家风");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

}
