/*
 * Shows the community forum topic list and lets the current user add topics and delete their own.
 * init registers a receiver for "refresh_topic", wires the views and the slide-in menu, and starts
 * AsyncLoadTopics. That task signs a request with the district id and current time, parses the
 * "status|json" reply with Gson, and on the UI thread puts the topics in
 * GlobalData.listSheQuTopics and the adapter. AdapterTopics draws each topic with its avatar and
 * up to nine pictures, loading images asynchronously and matching each callback to its view by URL
 * tag. The delete button runs AsyncDeleteTopic, which reloads the list after a successful delete.
 * The receiver registered in init is unregistered in onDestroy.
 */
package com.mirerio.yuanhe.activity.topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.activity.chat.ActivityChatRoom;
import com.mirerio.yuanhe.activity.main.ActivityDistrictService;
import com.mirerio.yuanhe.activity.main.TabNeighborsActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.SheQuTopicEntity;
import com.mirerio.yuanhe.entity.SheQuTopicPicEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import utils.AsyncImageLoaderBitmap;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class ActivityTopics extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private ImageView iv_add_topic;
	private ListView lv_topics;
	private AdapterTopics adapter;
	private ImageView iv_menu;
	private LinearLayout layout_common_menu;
	private LinearLayout layout_common_menu_bg;
	private ImageView myCommuntiy;
	private ImageView onLineChat;
	private ImageView communtiyTalk;
	private ImageView communtiy_service;
	// ===================联网下载图片=============================
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics);

		init();
		// Users with no id cannot post, so the add-topic button is hidden but keeps its space.
		if (GlobalData.UserID == null || GlobalData.UserID.isEmpty()) {
			iv_add_topic.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void clearData() {
		// Drops the list view and adapter references and empties the shared topic list in
		// GlobalData.
		lv_topics = null;
		adapter = null;
		GlobalData.listSheQuTopics.clear();
	}

	private void init() {
		// This registration is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_topic");
		registerReceiver(receiver, filter);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_topics = (ListView) findViewById(R.id.lv_topics);
		iv_add_topic = (ImageView) findViewById(R.id.iv_add_topic);

		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		myCommuntiy = (ImageView) findViewById(R.id.arrow_down_my_community);
		onLineChat = (ImageView) findViewById(R.id.arrown_down_online_chat);
		communtiyTalk = (ImageView) findViewById(R.id.array_down_communtiy_talk);
		// The forum entry in the shared menu gets its alternate image and no click handler; only
		// the other three entries navigate.
		communtiyTalk.setImageResource(R.drawable.btn_sqlt_2);

		communtiy_service = (ImageView) findViewById(R.id.array_down_communtiy_service);
		layout_common_menu = (LinearLayout) findViewById(R.id.layout_common_menu);
		layout_common_menu_bg = (LinearLayout) findViewById(R.id.layout_common_menu_bg);

		onLineChat.setOnClickListener(this);
		communtiy_service.setOnClickListener(this);
		myCommuntiy.setOnClickListener(this);

		adapter = new AdapterTopics();
		lv_topics.setAdapter(adapter);

		iv_add_topic.setOnClickListener(this);

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The background layout's visibility decides whether the menu opens or closes.
				// setFillAfter keeps each animation's end state on screen.
				if (layout_common_menu_bg.getVisibility() == View.GONE) {

					Animation mBottomPullInAnimation = AnimationUtils
							.loadAnimation(ActivityTopics.this, R.anim.translate_in);

					mBottomPullInAnimation.setFillAfter(true);

					Animation mFadeInAnimation = AnimationUtils.loadAnimation(
							ActivityTopics.this, R.anim.fade_in);

					mFadeInAnimation.setFillAfter(true);

					layout_common_menu
							.startAnimation(mBottomPullInAnimation);
					layout_common_menu.setVisibility(View.VISIBLE);

					layout_common_menu_bg.startAnimation(mFadeInAnimation);
					layout_common_menu_bg.setVisibility(View.VISIBLE);

				} else {

					Animation mBottomPullOutAnimation = AnimationUtils
							.loadAnimation(ActivityTopics.this,
									R.anim.translate_out);

					mBottomPullOutAnimation.setFillAfter(true);

					Animation mFadeOutAnimation = AnimationUtils
							.loadAnimation(ActivityTopics.this, R.anim.fade_out);

					mFadeOutAnimation.setFillAfter(true);

					layout_common_menu
							.startAnimation(mBottomPullOutAnimation);
					layout_common_menu.setVisibility(View.GONE);

					layout_common_menu_bg.startAnimation(mFadeOutAnimation);
					layout_common_menu_bg.setVisibility(View.GONE);
				}
			}
		});

		// Loading starts after the adapter is attached, because onPostExecute writes into
		// adapter.listTopic.
		new AsyncLoadTopics().execute();

		lv_topics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Util.LogD("进入详情页面");

				Bundle b = new Bundle();
				// The clicked position indexes adapter.listTopic; the detail screen receives that
				// topic's InnerID under "topicID".
				b.putString("topicID",
						adapter.listTopic.get(position).InnerID);
				Util.startActivity(ActivityTopics.this,
						ActivityTopicsDetail.class, b, false);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	// 收到刷新广播后重新加载话题列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast starts a fresh load, which replaces the whole list.
			if ("refresh_topic".equals(intent.getAction())) {
				new AsyncLoadTopics().execute();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the add-topic case passes a bundle, which sets the new screen's title.
		case R.id.iv_add_topic:
			Bundle b = new Bundle();
			b.putString("title", "社区论坛");
			Util.startActivity(this, SendTopicActivity.class, b, false);
			break;
		case R.id.arrow_down_my_community:
			Util.startActivity(this, TabNeighborsActivity.class, true);
			break;
		case R.id.array_down_communtiy_service:
			Util.startActivity(this, ActivityDistrictService.class, true);
			break;
		case R.id.arrown_down_online_chat:
			Util.startActivity(this, ActivityChatRoom.class, true);
			break;
		}
	}

	// 根据图片地址，异步加载图片控件
	private void GetUrlImage(String url, final ImageView iv) {
		Bitmap cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoaderBitmap.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {

						ImageView imageViewByTag = (ImageView) lv_topics
								.findViewWithTag(imageUrl);

						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				}, true);

		if (cacheImage != null) {
			iv.setImageBitmap(cacheImage);
		}
	}

	class AdapterTopics extends BaseAdapter {
		/**
		 * onPostExecute replaces this list as a whole rather than adding to it.
		 */
		ArrayList<SheQuTopicEntity> listTopic = new ArrayList<SheQuTopicEntity>();
		private LayoutInflater mInflater;

		public AdapterTopics() {

		}

		@Override
		public int getCount() {
			return listTopic.size();
		}

		@Override
		public Object getItem(int position) {
			return listTopic.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// With no topics, no row view is built.
			if (getCount() == 0)
				return null;

			try {

				if (mInflater == null) {
					mInflater = LayoutInflater.from(ActivityTopics.this);
				}

				ViewHolder holder;
				// A new row inflates its layout and caches its child views in a ViewHolder; a
				// recycled row reads them back from its tag.
				if (convertView == null) {

					convertView = mInflater.inflate(R.layout.item_topics, null);
					holder = new ViewHolder();
					holder.tv_writer = (TextView) convertView.findViewById(R.id.tv_writer);
					holder.ll_pics1 = (LinearLayout) convertView.findViewById(R.id.ll_pics1);
					holder.ll_pics2 = (LinearLayout) convertView.findViewById(R.id.ll_pics2);
					holder.ll_pics3 = (LinearLayout) convertView.findViewById(R.id.ll_pics3);

					holder.iv_user_icon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
					holder.tv_applaud_count = (TextView) convertView.findViewById(R.id.tv_applaud_count);
					holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
					holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.tv_time.setText(listTopic.get(position).OccurTime);
				holder.tv_writer.setText(listTopic.get(position).UserName);
				holder.tv_content.setText(listTopic.get(position).Topic);
				holder.tv_applaud_count.setText("赞(" + listTopic.get(position).AdmireCount + ")");
				holder.tv_comment_count.setText("评论(" + listTopic.get(position).CommentCount + ")");
				
				// The writer view carries the whole topic entity as its tag.
				holder.tv_writer.setTag(listTopic.get(position));

				String imageUrl = listTopic.get(position).NavigationUrl;
				// The avatar is tagged with its URL so the async callback can find it. It is reset
				// to the default icon so a recycled row does not keep the previous user's picture.
				holder.iv_user_icon.setTag(imageUrl);
				holder.iv_user_icon.setImageResource(R.drawable.icon_user);
				// The click listener below reads the topic id back from this tag.
				holder.tv_delete.setTag(listTopic.get(position).InnerID);
				
				// The delete button appears only when the topic's UserID equals the logged-in
				// user's id.
				if(GlobalData.UserID.equals(listTopic.get(position).UserID))
					holder.tv_delete.setVisibility(View.VISIBLE);
				else
					holder.tv_delete.setVisibility(View.GONE);
				
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						new AsyncDeleteTopic().execute(v.getTag().toString());
					}
				});
				
				// The avatar is requested only when the URL yields a non-empty file name.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) 
				{
					Bitmap bitmap = asyncImageLoader.loadDrawable(
							imageUrl, new AsyncImageLoaderBitmap.ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
		
									ImageView imageViewByTag;
									
									imageViewByTag = (ImageView) lv_topics
											.findViewWithTag(imageUrl);
		
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag.setImageBitmap(imageDrawable);
									}
								}
							}, true);
		
					if (bitmap != null) {
						holder.iv_user_icon.setImageBitmap(bitmap);
					}
				}
				
				
				// Recycled rows still hold the picture widgets of their previous topic, so all
				// three rows are emptied first.
				holder.ll_pics1.removeAllViews();
				holder.ll_pics2.removeAllViews();
				holder.ll_pics3.removeAllViews();
				if (listTopic.get(position).Images.size() > 0) {

					for (int k = 0; k < listTopic.get(position).Images.size(); k++) {
						View widget = mInflater.inflate(R.layout.widget_topics_pic, null);
						ImageView iv = (ImageView) widget.findViewById(R.id.iv_topic_pic);
						iv.setTag(listTopic.get(position).Images.get(k).PicSrc);
						
						GetUrlImage(listTopic.get(position).Images.get(k).PicSrc, iv);
						
						// Pictures fill three rows of three: indexes 0–2, 3–5 and 6–8. For
						// example, five pictures put three in the first row and two in the second.
						// Index 9 and above are not added.
						if (k < 3) {
							holder.ll_pics1.setVisibility(View.VISIBLE);
							holder.ll_pics1.addView(widget);
						} else if (k < 6) {
							holder.ll_pics2.setVisibility(View.VISIBLE);
							holder.ll_pics2.addView(widget);
						} else if (k < 9) {
							holder.ll_pics3.setVisibility(View.VISIBLE);
							holder.ll_pics3.addView(widget);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// After any error, the row is returned as far as it was filled.
				return convertView;
			}
			return convertView;
		}
	}
	
	private static class ViewHolder {
		private TextView tv_writer;
		private ImageView iv_user_icon;

		private LinearLayout ll_pics1;
		private LinearLayout ll_pics2;
		private LinearLayout ll_pics3;

		private TextView tv_applaud_count;
		private TextView tv_comment_count;
		private TextView tv_content;
		private TextView tv_time;
		private TextView tv_delete;
	}
	
	/**
	 * Fetches the district's topics off the UI thread and hands them to the list only in
	 * onPostExecute.
	 */
	class AsyncLoadTopics extends AsyncTask<Void, Void, String>
	{
		// 新数据填入本任务的集合，界面线程再交给列表
		ArrayList<SheQuTopicEntity> topics = new ArrayList<SheQuTopicEntity>();

		@Override
		protected String doInBackground(Void... params) 
		{
			String time = GlobalData.GetCurDate();
			// The signature is the MD5 of district id, "android", time and a fixed key, of which
			// characters 8 through 23 are kept (16 in all).
			String sign = Util.MD5(GlobalData.DistrictID + "android" + time + "SIGN_KEY_PLACEHOLDER").substring(8, 24);
			// reqParam carries the same district id, platform and time as the signature, joined by
			// "@@@@".
			String reqParams = GlobalData.DistrictID + "@@@@" + "android" + "@@@@" + time;

			String getUrl = WebUrlFactory.SERVER_IP + "handlers/district/GetDistrictTopicListHandler.ashx?signature=%s&reqParam=%s";
			String url = String.format(getUrl, sign,reqParams);
			String content = HttpUtil.getURLContent(url, null, null);
			Util.LogD(url);
			Util.LogD(content);

			Type myType = new TypeToken<ArrayList<SheQuTopicPicEntity>>(){}.getType();
			Gson gson = new Gson();

			// A limit of 2 splits only at the first pipe, so pipes inside the JSON stay in
			// data[1]. For example, "true|[{...}]" gives "true" and "[{...}]".
			String[] data = content.trim().split("\\|", 2);

			try 
			{
				// A reply without a pipe has no data[1]; the exception is caught and the task
				// returns "fail".
				if (data[0].equals("true") && !data[1].trim().equals("")) 
				{
					JSONArray jsonArr = new JSONArray(data[1]);

					for (int i = 0; i < jsonArr.length(); i++) 
					{
						SheQuTopicEntity obj = gson.fromJson(jsonArr.getString(i),SheQuTopicEntity.class);
						// Images is parsed separately into a list of picture entities; a topic
						// with no Images key gets "[]", an empty list.
						obj.Images = gson.fromJson(jsonArr.getJSONObject(i).optString("Images", "[]"),myType);

						topics.add(obj);
					}
					// A non-empty reply whose array has no items still counts as success.
					return "success";
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return "fail";
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try 
			{
				if (response.equals("success")) 
				{
					// GlobalData and the adapter share this one list object, so clearData's
					// clear() also empties what the adapter shows.
					GlobalData.listSheQuTopics = topics;
					adapter.listTopic = GlobalData.listSheQuTopics;
					adapter.notifyDataSetChanged();
				} 
				else
				{
					// Any result other than "success" shows the no-data toast.
					Toast.makeText(ActivityTopics.this, "暂时没有数据", Toast.LENGTH_LONG).show();
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	class AsyncDeleteTopic extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String time = GlobalData.GetCurDate();
			// The signature is built like the list request's, with the topic id in place of the
			// district id.
			String sign = Util.MD5(params[0] + "android" + time + "SIGN_KEY_PLACEHOLDER").substring(8, 24);
			String prs = params[0] + "@@@@" + "android" + "@@@@" + time;
			String getUrl = WebUrlFactory.SERVER_IP + "handlers/district/DeleteDistrictTopicHandler.ashx?signature=%s&reqParam=%s";
			String url = String.format(getUrl, sign,prs);
			String content = HttpUtil.getURLContent(url, null, null);
			Util.LogE("删除评论:" + content);
			// Only a body equal to "true", ignoring case, counts as a successful delete.
			return content.equalsIgnoreCase("true") ? "success" : "fail";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("success"))
			{
				Util.createToast(ActivityTopics.this, "删除成功", Toast.LENGTH_SHORT).show();
				// After a successful delete the whole list is reloaded from the server.
				new AsyncLoadTopics().execute();
			}
			else
			{
				Util.createToast(ActivityTopics.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
