/*
 * Lists eight places as image buttons and opens the category page for each one in LbymActivity.
 * init finds the eight images and the back image, then registers this activity as the click
 * listener for the eight. Back gets a separate listener that finishes the screen and returns to
 * the previous one on the back stack. onClick maps the tapped view id to a tag and a title. It
 * appends the tag to SERVER_IP plus "client/category.aspx?tag=" and starts LbymActivity with both
 * values as extras.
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

public class ActivityMssk extends Activity implements OnClickListener {

	ImageView back;
	//新尚广场
	ImageView img_mssk_xsgc;
	//繁花中心
	ImageView img_mssk_fhzx;
	//中环百汇
	ImageView img_mssk_zhbh;
	//相城商业街
	ImageView img_mssk_xcsyj;
	//亿象新天地
	ImageView img_mssk_yxxtd;
	//欧风商业街
	ImageView img_mssk_ofsyj;
	//88百购商业广场
	ImageView img_mssk_88bgsygc;
	//其他
	ImageView img_mssk_qt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mssk);
		init();
	}
	
	private void init() {
		// A missing id in activity_mssk leaves the field null and makes the matching
		// setOnClickListener call throw.
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		img_mssk_xsgc=(ImageView) findViewById(R.id.img_mssk_xsgc);
		img_mssk_fhzx=(ImageView) findViewById(R.id.img_mssk_fhzx);
		img_mssk_zhbh=(ImageView) findViewById(R.id.img_mssk_zhbh);
		img_mssk_xcsyj=(ImageView) findViewById(R.id.img_mssk_xcsyj);
		img_mssk_yxxtd=(ImageView) findViewById(R.id.img_mssk_yxxtd);
		img_mssk_ofsyj=(ImageView) findViewById(R.id.img_mssk_ofsyj);
		img_mssk_88bgsygc=(ImageView) findViewById(R.id.img_mssk_88bgsygc);
		img_mssk_qt=(ImageView) findViewById(R.id.img_mssk_qt);
		
		// Only these eight views and the back button get listeners, and back uses its own, so
		// onClick only ever sees these eight ids.
		img_mssk_xsgc.setOnClickListener(this);
		img_mssk_fhzx.setOnClickListener(this);
		img_mssk_zhbh.setOnClickListener(this);
		img_mssk_xcsyj.setOnClickListener(this);
		img_mssk_yxxtd.setOnClickListener(this);
		img_mssk_ofsyj.setOnClickListener(this);
		img_mssk_88bgsygc.setOnClickListener(this);
		img_mssk_qt.setOnClickListener(this);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMssk.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent  = new Intent();
		intent.setClass(ActivityMssk.this, LbymActivity.class);
		
		Bundle bundle = new Bundle();
		// The cases are in a different order from the fields, which is harmless because each id is
		// distinct. The tag matches the field suffix in every case except img_mssk_qt, which sends
		// tag "qtms".
		switch (v.getId()) {
		case R.id.img_mssk_xsgc:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=xsgc");
			bundle.putString("title", "新尚广场");
			break;
		case R.id.img_mssk_fhzx:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=fhzx");
			bundle.putString("title", "繁花中心");
			break;
		case R.id.img_mssk_zhbh:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=zhbh");
			bundle.putString("title", "中环百汇");
			break;
		case R.id.img_mssk_yxxtd:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=yxxtd");
			bundle.putString("title", "亿象新天地");
			break;
		case R.id.img_mssk_ofsyj:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=ofsyj");
			bundle.putString("title", "欧风商业街");
			break;
		case R.id.img_mssk_qt:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=qtms");
			bundle.putString("title", "其他");
			break;
		case R.id.img_mssk_88bgsygc:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=88bgsygc");
			bundle.putString("title", "88百购商业广场");
			break;
		case R.id.img_mssk_xcsyj:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=xcsyj");
			bundle.putString("title", "相城商业街");
			break;

		// None of the eight registered images reach this branch, since each one has its own case
		// above.
		default:
			break;
		}
		// The bundle is attached after the switch, so a new case only needs to put its two
		// strings.
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
