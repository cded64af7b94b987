/*
 * Shows five image buttons and turns each tap into a launch of LbymActivity carrying a web address
 * and a page title. init looks up the views from the layout and sends all five image taps to the
 * one onClick of the activity. The back image gets its own listener that only closes the screen.
 * onClick builds each address by appending a category page path with a tag query to
 * WebUrlFactory.SERVER_IP, so every page opened here comes from that same prefix.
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

public class ActivityJyzn extends Activity implements OnClickListener {

	ImageView back;
	ImageView img_jyzn_yhwsy;
	ImageView img_jyzn_ghfw;
	ImageView img_jyzn_sjyy;
	ImageView img_jyzn_qjyy;
	ImageView img_jyzn_jzyz;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content; Android
		// throws at runtime if it comes later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jyzn);
		init();
	}
	
	private void init() {
		// Every id looked up here must exist in activity_jyzn, or the setOnClickListener calls
		// below fail with a NullPointerException.
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		img_jyzn_yhwsy=(ImageView) findViewById(R.id.img_jyzn_yhwsy);
		img_jyzn_ghfw=(ImageView) findViewById(R.id.img_jyzn_ghfw);
		img_jyzn_sjyy=(ImageView) findViewById(R.id.img_jyzn_sjyy);
		img_jyzn_qjyy=(ImageView) findViewById(R.id.img_jyzn_qjyy);
		img_jyzn_jzyz=(ImageView) findViewById(R.id.img_jyzn_jzyz);
		
		// The five images share this activity as listener, and onClick tells them apart by view
		// id.
		img_jyzn_yhwsy.setOnClickListener(this);
		img_jyzn_ghfw.setOnClickListener(this);
		img_jyzn_sjyy.setOnClickListener(this);
		img_jyzn_qjyy.setOnClickListener(this);
		img_jyzn_jzyz.setOnClickListener(this);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJyzn.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent  = new Intent();
		intent.setClass(ActivityJyzn.this, LbymActivity.class);
		
		Bundle bundle = new Bundle();
		// Each case fills the same two extras, "UrlsName" and "title". For example, tapping
		// img_jyzn_ghfw gives SERVER_IP followed by "client/category.aspx?tag=ghfw".
		switch (v.getId()) {
		case R.id.img_jyzn_yhwsy:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=yhwsy");
			bundle.putString("title", "元和卫生院");
			break;
		case R.id.img_jyzn_ghfw:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=ghfw");
			bundle.putString("title", "挂号服务");
			break;
		case R.id.img_jyzn_sjyy:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=sjyy");
			bundle.putString("title", "市级医院");
			break;
		case R.id.img_jyzn_qjyy:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=qjyy");
			bundle.putString("title", "区级医院");
			break;
		case R.id.img_jyzn_jzyz:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=jzyz");
			bundle.putString("title", "讲座义诊");
			break;

		default:
			break;
		}
		// Extras are attached once after the switch, so each case only has to fill the bundle.
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
