/*
 * Shows a grid of thirteen community service images; each one starts LbymActivity with a category
 * page URL and a title, and the back image closes the screen. The layout comes from getLayoutId,
 * so a subclass can supply a different layout while keeping all of the lookups and click routing.
 * A new entry needs a field, a findViewById call, a listener call and a switch case.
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
 * 志愿活动下的各个馆：每个图片打开对应标签的栏目页
 */
public class ActivityJxl extends Activity implements OnClickListener {

	/**
	 * Header back button; unlike the thirteen images, it does not go through onClick.
	 */
	ImageView back;
	//爱心帮扶馆
	ImageView img_jxl_axbfg;
	//邻里互助馆
	ImageView img_jxl_llhzg;
	//矛盾调解馆
	ImageView img_jxl_mdtjg;
	//慈善关爱馆
	ImageView img_jxl_czgag;
	//家政保洁馆
	ImageView img_jxl_jzbjg;
	//文体辅导馆
	ImageView img_jxl_wtfdg;
	//治安维护馆
	ImageView img_jxl_zawhg;
	//环境美化馆
	ImageView img_jxl_hjmhg;
	//应急救助馆
	ImageView img_jxl_yjjzg;
	//书香雅集品鉴馆
	ImageView img_jxl_sxyjpjg;
	//社区图书馆
	ImageView img_jxl_sqtsg;
	//咨询服务活动
	ImageView img_jxl_zxfwhd;
	//社区服务馆
	ImageView img_jxl_sqfwg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// getLayoutId is overridable, and init runs against whichever layout it returns.
		setContentView(getLayoutId());
		init();
	}

	/**
	 * Hook for subclasses. Any layout returned here must contain zhyh_head_back and all thirteen
	 * img_jxl_ ids, because init looks each one up and calls setOnClickListener on it, and a
	 * missing id fails with a NullPointerException.
	 */
	protected int getLayoutId() {
		return R.layout.activity_jxl;
	}

	private void init() {
		back = (ImageView) findViewById(R.id.zjyh_head_back);
		img_jxl_axbfg = (ImageView) findViewById(R.id.img_jxl_axbfg);
		img_jxl_llhzg = (ImageView) findViewById(R.id.img_jxl_llhzg);
		img_jxl_mdtjg = (ImageView) findViewById(R.id.img_jxl_mdtjg);
		img_jxl_czgag = (ImageView) findViewById(R.id.img_jxl_czgag);
		img_jxl_jzbjg = (ImageView) findViewById(R.id.img_jxl_jzbjg);
		img_jxl_wtfdg = (ImageView) findViewById(R.id.img_jxl_wtfdg);
		img_jxl_zawhg = (ImageView) findViewById(R.id.img_jxl_zawhg);
		img_jxl_hjmhg = (ImageView) findViewById(R.id.img_jxl_hjmhg);
		img_jxl_yjjzg = (ImageView) findViewById(R.id.img_jxl_yjjzg);
		img_jxl_sxyjpjg = (ImageView) findViewById(R.id.img_jxl_sxyjpjg);
		img_jxl_sqtsg = (ImageView) findViewById(R.id.img_jxl_sqtsg);
		img_jxl_zxfwhd = (ImageView) findViewById(R.id.img_jxl_zxfwhd);
		img_jxl_sqfwg = (ImageView) findViewById(R.id.img_jxl_sqfwg);

		// All thirteen images share this activity as their listener; onClick tells them apart by
		// view id.
		img_jxl_axbfg.setOnClickListener(this);
		img_jxl_llhzg.setOnClickListener(this);
		img_jxl_mdtjg.setOnClickListener(this);
		img_jxl_czgag.setOnClickListener(this);
		img_jxl_jzbjg.setOnClickListener(this);
		img_jxl_wtfdg.setOnClickListener(this);
		img_jxl_zawhg.setOnClickListener(this);
		img_jxl_hjmhg.setOnClickListener(this);
		img_jxl_yjjzg.setOnClickListener(this);
		img_jxl_sxyjpjg.setOnClickListener(this);
		img_jxl_sqtsg.setOnClickListener(this);
		img_jxl_zxfwhd.setOnClickListener(this);
		img_jxl_sqfwg.setOnClickListener(this);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityJxl.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The Bundle's keys are UrlsName and title, and each case fills both before the intent is
		// started.
		Intent intent = new Intent();
		intent.setClass(ActivityJxl.this, LbymActivity.class);

		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// Each tag equals the id's suffix after img_jxl_; for example, img_jxl_sqtsg gives
		// SERVER_IP + "client/category.aspx?tag=sqtsg".
		case R.id.img_jxl_axbfg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=axbfg");
			bundle.putString("title", "爱心帮扶馆");
			break;
		case R.id.img_jxl_llhzg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=llhzg");
			bundle.putString("title", "邻里互助馆");
			break;
		case R.id.img_jxl_mdtjg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=mdtjg");
			bundle.putString("title", "矛盾调解馆");
			break;
		case R.id.img_jxl_czgag:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=czgag");
			bundle.putString("title", "慈善关爱馆");
			break;
		case R.id.img_jxl_jzbjg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=jzbjg");
			bundle.putString("title", "家政保洁馆");
			break;
		case R.id.img_jxl_wtfdg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=wtfdg");
			bundle.putString("title", "文体辅导馆");
			break;
		case R.id.img_jxl_zawhg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=zawhg");
			bundle.putString("title", "治安维护馆");
			break;
		case R.id.img_jxl_hjmhg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=hjmhg");
			bundle.putString("title", "环境美化馆");
			break;
		case R.id.img_jxl_yjjzg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=yjjzg");
			bundle.putString("title", "应急救助馆");
			break;
		case R.id.img_jxl_sxyjpjg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=sxyjpjg");
			bundle.putString("title", "书香雅集品鉴馆");
			break;
		case R.id.img_jxl_sqtsg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=sqtsg");
			bundle.putString("title", "社区图书馆");
			break;
		case R.id.img_jxl_zxfwhd:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=zxfwhd");
			bundle.putString("title", "咨询服务活动");
			break;
		case R.id.img_jxl_sqfwg:
			bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/category.aspx?tag=sqfwg");
			bundle.putString("title", "社区服务馆");
			break;

		default:
			break;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
