/*
 * Shows a two-column grid of articles for one topic loaded from the web service, and opens a
 * tapped article in LbymActivity. onCreate reads the topic, sets the title, wires the click
 * handlers and starts AsyncLoadYuanHeJuJiao. Its background step replaces the shared
 * listYuanHeJuJiao field, and onPostExecute then binds that list to the adapter on the UI thread.
 * The adapter builds cells through a view holder and loads each cell's picture asynchronously,
 * using the image URL as a tag to find the cell again.
 */
package com.mirerio.yuanhe.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.entity.EntityClass;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;

import utils.AsyncImageLoaderBitmap;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;

/**
 * 元和聚焦
 */
public class ActivityYuanHeJuJiao extends BaseActivity {

	private TextView titleView;
	private ImageView back;

	private GridView gv_zxhd;

	private ArrayList<EntityClass> listYuanHeJuJiao = new ArrayList<EntityClass>();

	private AdapterYuanHeJuJiao adapterYuanHeJuJiao;

	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

	/**
	 * Chooses both the screen title and the third query argument: "1" and "2" each have their own
	 * title, and any other value falls to the last title.
	 */
	private String topic = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yuanhejujiao);

		// getExtras returns null when the activity is started without extras; topic then stays
		// "1".
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.topic = b.getString("topic", "1");
		}

		titleView = (TextView)this.findViewById(R.id.tv_title);
		back = (ImageView) this.findViewById(R.id.iv_back);
		gv_zxhd = (GridView)this.findViewById(R.id.gv_zxhd);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityYuanHeJuJiao.this.finish();
			}
		});

		if (topic.equals("1"))
			titleView.setText("专题报道");
		else if (topic.equals("2"))
			titleView.setText("幸福活动");
		else
			titleView.setText("元和聚焦");

		gv_zxhd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ActivityYuanHeJuJiao.this, LbymActivity.class);

				Bundle bundle = new Bundle();
				// The position indexes the same list the adapter was given, so a tap matches the
				// cell shown. The extras passed on are the article URL, the topic title, the icon
				// as cutPath and the name as article_title.
				bundle.putString("UrlsName", listYuanHeJuJiao.get(position).Url);

				if (topic.equals("1"))
					bundle.putString("title", "专题报道");
				else if (topic.equals("2"))
					bundle.putString("title", "幸福活动");
				else
					bundle.putString("title", "元和聚焦");

				bundle.putString("cutPath", listYuanHeJuJiao.get(position).Icon);
				bundle.putString("article_title", listYuanHeJuJiao.get(position).ClassName);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Until onPostExecute runs, the grid has no adapter and shows nothing.
		new AsyncLoadYuanHeJuJiao().execute();
	}

	@Override
	protected void clearData() {

	}

	class AsyncLoadYuanHeJuJiao extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params) {
			try {
				String url = WebUrlFactory.GetYuanHeJuJiao("-1", "1", topic);
				String result = HttpUtil.getURLContent(url, null, null);

				Util.LogD("GetYuanHeJuJiao:" + result);

				// The server reply has the form "status|json"; any reply containing "false|"
				// leaves the list unchanged, and a reply without a '|' throws on index 1 and is
				// reported as a failed load, so the grid keeps the previous or empty list.
				if (!result.contains("false|")) {
					String splitJson[] = result.split("\\|", 2);
					String json = splitJson[1];

					Gson gson = new Gson();
					// 转成List
					Type myType = new TypeToken<ArrayList<EntityClass>>() {
					}.getType();
					// The field is written on the background thread and read in onPostExecute,
					// which AsyncTask runs on the UI thread after doInBackground returns.
					listYuanHeJuJiao = gson.fromJson(json, myType);
				}

			}catch(Exception e){
				e.printStackTrace();
				return "fail";
			}

			// A null result means the load succeeded; "fail" marks a caught exception.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After a failure the toast is shown, but the current list is still bound below.
			if ("fail".equals(result)) {
				Util.createToast(ActivityYuanHeJuJiao.this, "加载失败", Toast.LENGTH_SHORT).show();
			}

			try {
				// The first load creates the adapter; a later load swaps mList and calls
				// notifyDataSetChanged instead of setting a new adapter.
				if (adapterYuanHeJuJiao == null){
					adapterYuanHeJuJiao = new AdapterYuanHeJuJiao(listYuanHeJuJiao);
					gv_zxhd.setAdapter(adapterYuanHeJuJiao);
				}else{
					adapterYuanHeJuJiao.mList = listYuanHeJuJiao;
					adapterYuanHeJuJiao.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class AdapterYuanHeJuJiao extends BaseAdapter{
		private ArrayList<EntityClass> mList = null;
		private LayoutInflater mInflater;

		public boolean SCROLL_STATE_FLING = false;
		public Drawable drawableDefault = null;

		public AdapterYuanHeJuJiao( ArrayList<EntityClass> list ) {
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (getCount() == 0)
				return null;

			try {

				// The inflater is created once, on the first cell that is built.
				if (mInflater == null) {
					mInflater = LayoutInflater.from(ActivityYuanHeJuJiao.this);
				}

				ViewHolder holder = null;
				// A new cell gets a holder stored as its tag; a recycled cell reuses that holder,
				// so findViewById runs once per inflated cell.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_zxhd, null);

					holder = new ViewHolder();

					holder.iv_title = (ImageView) convertView.findViewById(R.id.iv_zxhd);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_zxhd_name);
					holder.tv_content = (TextView) convertView.findViewById(R.id.tv_zxhd_desc);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.tv_title.setText(mList.get(position).ClassName);
				holder.tv_content.setText(mList.get(position).ClassName);
				// Both text views get the same name, and the title view is hidden, so only
				// tv_content shows it.
				holder.tv_title.setVisibility(View.GONE);

				String imageUrl = mList.get(position).Icon;
				// The URL tag lets the callback find this cell with findViewWithTag. If the cell
				// has since been recycled for another URL, the lookup no longer finds it and the
				// late picture is not shown there.
				holder.iv_title.setTag(imageUrl);
				// A recycled cell drops its old picture first; an empty file name from the URL
				// means no image is fetched and the cell stays blank.
				holder.iv_title.setImageDrawable(null);
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")){
					// A non-null return is set directly below; otherwise the callback sets the
					// picture only when a view carrying that URL tag is still in the grid.
					Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoaderBitmap.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) gv_zxhd.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
							}

							if (imageViewByTag != null) {
								System.err.println("width2:"+imageViewByTag.getMeasuredWidth());
							}
						}
					}, true);

					if (cacheImage != null){
						holder.iv_title.setImageBitmap(cacheImage);
					}
				}

				// The cast needs iv_zxhd's parent in item_zxhd to be a LinearLayout; any other
				// parent throws, and the catch below handles it.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.iv_title.getLayoutParams();

				System.err.println("width:"+gv_zxhd.getWidth());
				System.err.println("height:"+gv_zxhd.getMeasuredHeight());

				int space = Util.dip2px(ActivityYuanHeJuJiao.this, 25);
				// Makes the image square and half the grid width less the gap. For example, a 1080
				// px grid and 25 dp = 75 px at density 3 give (1080 - 75) / 2 = 502 px for both
				// width and height.
				lp.width = (gv_zxhd.getWidth() - space) / 2;
				lp.height = lp.width;

				System.err.println("widthlp:"+lp.width);

				holder.iv_title.setLayoutParams(lp);

			} catch (Exception e) {
				e.printStackTrace();
				// On any error the cell is returned as bound so far; a GridView cannot take a null view.
				return convertView;
			}

			return convertView;
		}
	}

	/**
	 * Holds the views found in one inflated cell, so later binds skip the lookups.
	 */
	class ViewHolder {
		private ImageView iv_title;
		private TextView tv_title;
		private TextView tv_content;
		private ImageView iv_is_video;
	}

}
