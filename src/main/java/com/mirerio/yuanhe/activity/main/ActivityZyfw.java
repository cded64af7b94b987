/*
 * A menu screen of nine image buttons, each of which opens LbymActivity with a server category
 * page and a title. init finds the views, registers the activity as the shared click listener for
 * the nine images and gives the back arrow its own listener, which finishes the screen. onClick
 * builds the page URL from WebUrlFactory.SERVER_IP plus "client/category.aspx?tag=" and a tag
 * chosen by the clicked view's id.
 */
package com.mirerio.yuanhe.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

/**
 * Implementing the listener interface lets one onClick method serve all nine images.
 */
public class ActivityZyfw  extends Activity implements  View.OnClickListener {
	ImageView back,    img_zyfw_mzcl,
	img_zyfw_ldbz,
	img_zyfw_jhsy, img_zyfw_hjbl, img_zyfw_qygt, img_zyfw_whjy,
	img_zyfw_rmwz, img_zyfw_gsgd, img_zyfw_qt;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android requires requestWindowFeature to run before content is set, so it comes ahead of
		// setContentView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_zwgk);

		// init has to follow setContentView, because findViewById only finds views in the layout
		// once it has been inflated.
		init();

	}

	/**
	  * 描 述：初始化
	  */
	private void init() {
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		img_zyfw_mzcl = (ImageView)findViewById(R.id.img_zyfw_mzcl); 
		img_zyfw_ldbz = (ImageView)findViewById(R.id.img_zyfw_ldbz);
		img_zyfw_jhsy = (ImageView)findViewById(R.id.img_zyfw_jhsy); 
		img_zyfw_hjbl = (ImageView)findViewById(R.id.img_zyfw_hjbl);
		img_zyfw_qygt = (ImageView)findViewById(R.id.img_zyfw_qygt);
		img_zyfw_whjy = (ImageView)findViewById(R.id.img_zyfw_whjy);
		img_zyfw_rmwz = (ImageView)findViewById(R.id.img_zyfw_rmwz);
		img_zyfw_gsgd = (ImageView)findViewById(R.id.img_zyfw_gsgd);
		img_zyfw_qt = (ImageView)findViewById(R.id.img_zyfw_qt);
		
		img_zyfw_mzcl.setOnClickListener(this);
		img_zyfw_ldbz.setOnClickListener(this);			
		img_zyfw_jhsy.setOnClickListener(this);	
		img_zyfw_hjbl.setOnClickListener(this);	
		img_zyfw_qygt.setOnClickListener(this);	
		img_zyfw_whjy.setOnClickListener(this);				
		img_zyfw_rmwz.setOnClickListener(this); 
		img_zyfw_gsgd.setOnClickListener(this); 
		img_zyfw_qt.setOnClickListener(this); 
		
		
		// The back arrow is not routed through onClick; it only finishes the screen.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityZyfw.this.finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		
		Intent  intent = new Intent();
		intent.setClass(ActivityZyfw.this, LbymActivity.class);
		Bundle bundle = new Bundle();
		// For example, tapping img_zyfw_ldbz sends UrlsName = SERVER_IP +
		// "client/category.aspx?tag=ldbz" together with its matching title.
		switch (v.getId()) {
		case R.id.img_zyfw_mzcl:
			
			bundle.putString("UrlsName",  WebUrlFactory.SERVER_IP + "client/category.aspx?tag=mzcl");
			bundle.putString("title", "民政残联");
			
			break;
		case R.id.img_zyfw_ldbz:
			
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=ldbz");
			bundle.putString("title", "劳动保障");
			
			break;
		case R.id.img_zyfw_jhsy:
			
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=jhsy");
			bundle.putString("title", "计划生育");
			
			break;
		case R.id.img_zyfw_hjbl:
			
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=hjbl");
			bundle.putString("title", "户籍办理");
			
			break;
		case R.id.img_zyfw_qygt:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=qygt");
			bundle.putString("title", "企业个体");
			
			break;
		case R.id.img_zyfw_whjy:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=whjy");
			bundle.putString("title", "文化教育");
			
			break;
		case R.id.img_zyfw_rmwz:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=rmwz");
			bundle.putString("title", "人民武装");
			
			break;
		case R.id.img_zyfw_gsgd:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=gsgd");
			bundle.putString("title", "供水供电");
			
			break;
			
		case R.id.img_zyfw_qt:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=qt");
			bundle.putString("title", "其他");
			
			break;			

		// In the shown code, only the nine images use this listener, so none of them reaches this
		// branch.
		default:
			break;
		}
		// The bundle is attached and the activity is started after the switch, for whatever case
		// ran.
		intent.putExtras(bundle);
		startActivity(intent);
	}
	

}
