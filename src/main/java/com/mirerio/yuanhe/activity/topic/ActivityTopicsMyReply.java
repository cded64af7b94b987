/*
 * Lists topics fetched for the current user from a signed HTTP request, and lets the user open a
 * topic, delete their own topics, or move to other community screens. onCreate calls init, which
 * wires the slide-in menu and icons, attaches AdapterTopics and starts AsyncLoadTopics. That task
 * parses a "true|<json array>" response off the UI thread, then on the UI thread puts the new list
 * into both GlobalData.listSheQuTopics and the adapter, so the two share one list object. Rows
 * load avatars and pictures through the shared asyncImageLoader, matching bitmaps to views by URL
 * tag. AsyncDeleteTopic reloads the list after a successful delete.
 */
package com.mirerio.yuanhe.activity.topic;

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
import com.mirerio.yuanhe.activity.main.SheQuListActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.SheQuTopicEntity;
import com.mirerio.yuanhe.entity.SheQuTopicPicEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

import utils.AsyncImageLoaderBitmap;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;

public class ActivityTopicsMyReply extends BaseActivity implements View.OnClickListener {

	private ListView lv_topics ;
	private LinearLayout layout_common_menu_bg;
	private LinearLayout layout_common_menu;

	private ImageView iv_menu,
			communtiyList, onLineChat, communtiyTalk, myCommuntiy;

	private ImageView iv_add_topic;

	private AdapterTopics adapter;
	/**
	 * One loader serves both avatar and picture requests, so a URL already fetched for one row can
	 * come back from loadDrawable at once for another.
	 */
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics_my_reply);
		init();
	}

	/**
	 * After a load, adapter.listTopic and GlobalData.listSheQuTopics are the same list, so
	 * clearing the global list also empties the adapter's data.
	 */
	@Override
	public void clearData() {
		lv_topics = null;
		adapter = null;
		GlobalData.listSheQuTopics.clear();
	}

	private void init() {
		lv_topics = (ListView) this.findViewById(R.id.lv_topics);

		iv_add_topic = (ImageView)this.findViewById(R.id.iv_add_topic);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		myCommuntiy = (ImageView) findViewById(R.id.arrow_down_my_community);
		onLineChat = (ImageView) findViewById(R.id.arrown_down_online_chat);
		communtiyTalk = (ImageView) findViewById(R.id.array_down_communtiy_talk);
		communtiyTalk.setImageResource(R.drawable.btn_zxjl_2);
		communtiyList = (ImageView) findViewById(R.id.array_down_communtiy_list);
		layout_common_menu = (LinearLayout) findViewById(R.id.layout_common_menu);
		layout_common_menu_bg = (LinearLayout) findViewById(R.id.layout_common_menu_bg);
		
		onLineChat.setOnClickListener(this);
		communtiyList.setOnClickListener(this);
		myCommuntiy.setOnClickListener(this);
		
		adapter = new AdapterTopics();
		lv_topics.setAdapter(adapter);
		
		iv_add_topic.setOnClickListener(this);
		
		// The menu and its background are toggled together, and only the background's visibility
		// decides which way, so the two must stay in step.
		iv_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (layout_common_menu_bg.getVisibility() == View.GONE) {
					Animation animation = AnimationUtils.loadAnimation(
							ActivityTopicsMyReply.this, R.anim.translate_in);
					// Fill-after keeps the end frame of the slide and fade, so the menu does not
					// jump back to its start position while the visibility change takes over.
					animation.setFillAfter(true);

					Animation animationBg = AnimationUtils.loadAnimation(
							ActivityTopicsMyReply.this, R.anim.fade_in);
					animationBg.setFillAfter(true);

					layout_common_menu.startAnimation(animation);
					layout_common_menu.setVisibility(View.VISIBLE);

					layout_common_menu_bg.startAnimation(animationBg);
					layout_common_menu_bg.setVisibility(View.VISIBLE);
				} else {
					Animation animation = AnimationUtils.loadAnimation(
							ActivityTopicsMyReply.this, R.anim.translate_out);
					animation.setFillAfter(true);

					Animation animationBg = AnimationUtils.loadAnimation(
							ActivityTopicsMyReply.this, R.anim.fade_out);
					animationBg.setFillAfter(true);

					layout_common_menu.startAnimation(animation);
					layout_common_menu.setVisibility(View.GONE);

					layout_common_menu_bg.startAnimation(animationBg);
					layout_common_menu_bg.setVisibility(View.GONE);
				}
			}
		});
		
		// The load starts only after the adapter is attached, because
		// AsyncLoadTopics.onPostExecute writes into the adapter field.
		new AsyncLoadTopics().execute();
		
		lv_topics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Util.LogD("进入详情页面");
				Bundle b = new Bundle();
				// The clicked position indexes adapter.listTopic directly, which lines up with
				// getItemId returning the position itself.
				b.putString("topicID", adapter.listTopic.get(position).InnerID);
				Util.startActivity(ActivityTopicsMyReply.this,
						ActivityTopicsDetail.class, b, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_topic:
			// 跳转到发帖页面
			Util.startActivity(ActivityTopicsMyReply.this, SendTopicActivity.class, false);
			break;
		case R.id.arrow_down_my_community:
			this.finish();
			break;
		case R.id.array_down_communtiy_list:
			Util.startActivity(ActivityTopicsMyReply.this,
					SheQuListActivity.class, true);
			break;
		}
	}

	/**
	 * Loads an image by URL; a cached image is set on iv at once, otherwise
	 * the view tagged with the URL is updated when loading completes.
	 */
	private void GetUrlImage(String urlString, ImageView iv) {
		Bitmap cacheImage = asyncImageLoader.loadDrawable(urlString,
				new AsyncImageLoaderBitmap.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						// A late callback finds its view only if some row still carries this URL
						// as its tag; a recycled row re-tagged with another URL is left untouched.
						ImageView imageViewByTag = (ImageView) lv_topics
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				},true);
		if (cacheImage != null) {
			iv.setImageBitmap(cacheImage);
		}
	}

	// ************Start内部类****************//
	class AdapterTopics extends BaseAdapter {

		/**
		 * Starts empty, so getCount is 0 until the first successful load replaces this whole list
		 * rather than adding to it.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			if (this.getCount() == 0)
				return view;
			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(ActivityTopicsMyReply.this);
				}

				ViewHolder holder;

				// A new row is inflated only when there is no recycled view; otherwise the holder
				// saved in the view's tag gives the child views without another lookup.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_topics, null);
					holder = new ViewHolder();

					holder.tv_writer = (TextView) convertView
							.findViewById(R.id.tv_writer);

					holder.ll_pics1 = (LinearLayout) convertView
							.findViewById(R.id.ll_pics1);
					holder.ll_pics2 = (LinearLayout) convertView
							.findViewById(R.id.ll_pics2);
					holder.ll_pics3 = (LinearLayout) convertView
							.findViewById(R.id.ll_pics3);

					holder.iv_user_icon = (ImageView) convertView
							.findViewById(R.id.iv_user_icon);
					holder.tv_applaud_count = (TextView) convertView
							.findViewById(R.id.tv_applaud_count);
					holder.tv_comment_count = (TextView) convertView
							.findViewById(R.id.tv_comment_count);
					holder.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
					
					holder.tv_delete = (TextView)convertView.findViewById(R.id.tv_delete);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.tv_time.setText(listTopic.get(position).OccurTime);
				holder.tv_writer.setText(listTopic.get(position).UserName);
				holder.tv_content.setText(listTopic.get(position).Topic);
				holder.tv_applaud_count.setText("赞("
						+ listTopic.get(position).AdmireCount + ")");
				holder.tv_comment_count.setText("评论("
						+ listTopic.get(position).CommentCount + ")");
				holder.tv_writer.setTag(listTopic.get(position));
				String urlIcon = listTopic.get(position).NavigationUrl;
				// The avatar is tagged with its URL so that the image callback can find it with
				// findViewWithTag, and the placeholder is reset so a recycled row never shows the
				// previous topic's avatar while the new one loads.
				holder.iv_user_icon.setTag(urlIcon);
				holder.iv_user_icon.setImageResource(R.drawable.icon_user);
				holder.tv_delete.setTag(listTopic.get(position).InnerID);
				
				// The delete link shows only when the signed-in user's id equals the topic
				// author's id; equals is called on GlobalData.UserID, so a null author id just
				// hides the link.
				if(GlobalData.UserID.equals(listTopic.get(position).UserID)){
					holder.tv_delete.setVisibility(View.VISIBLE);
				}else{
					holder.tv_delete.setVisibility(View.GONE);
				}
				// The listener reads the topic id from the view's tag when clicked, so it always
				// deletes the topic the row currently shows, even after the row is reused.
				holder.tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AsyncDeleteTopic().execute(v.getTag().toString());
					}
				});

				// Avatars whose URL yields an empty file name are not requested, and the row keeps
				// the placeholder icon.
				if (!(FileUtil.getFileNameFromUrl(urlIcon).equals(""))) {
					Bitmap cacheImage = asyncImageLoader.loadDrawable(urlIcon,
							new AsyncImageLoaderBitmap.ImageCallback() {
								@Override
								public void imageLoaded(
										Bitmap imageDrawable, String imageUrl) {
									ImageView imageViewByTag = (ImageView) lv_topics
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageBitmap(imageDrawable);
									}
								}
							},true);
					if (cacheImage != null) {
						holder.iv_user_icon.setImageBitmap(cacheImage);
					}
				}

				// ***设置文章图片
				holder.ll_pics1.removeAllViews();
				holder.ll_pics2.removeAllViews();
				holder.ll_pics3.removeAllViews();
				// The three rows were emptied just above because a recycled row still holds the
				// previous topic's pictures.
				if (listTopic.get(position).Images.size() > 0) {
					for (int k = 0; k < listTopic.get(position).Images.size(); k++) {
						View viewPic = mInflater.inflate(
								R.layout.widget_topics_pic, null);
						ImageView iv = (ImageView) viewPic
								.findViewById(R.id.iv_topic_pic);
						iv.setTag(listTopic.get(position).Images.get(k).PicSrc);
						GetUrlImage(listTopic.get(position).Images.get(k).PicSrc,
								iv);
						// Pictures fill rows of three: with 7 images, k 0 to 2 go to the first
						// row, 3 to 5 to the second, and 6 to the third; an image at k 9 or above
						// is still inflated and requested but not added to any row.
						if (k < 3) {
							holder.ll_pics1.setVisibility(View.VISIBLE);
							holder.ll_pics1.addView(viewPic);
						} else if (k < 6) {
							holder.ll_pics2.setVisibility(View.VISIBLE);
							holder.ll_pics2.addView(viewPic);
						} else if (k < 9) {
							holder.ll_pics3.setVisibility(View.VISIBLE);
							holder.ll_pics3.addView(viewPic);
						}
					}
				}
				view = convertView;
			} catch (Exception e) {
				e.printStackTrace();
				view = convertView;
			}
			return view;
		}
	}

	/**
	 * Fetches the topic list in the background and, only on success, hands the parsed list to the
	 * adapter on the UI thread.
	 */
	class AsyncLoadTopics extends AsyncTask<Void, Void, String> {
		// 新数据填入本任务的集合，界面线程再交给列表
		ArrayList<SheQuTopicEntity> topics = new ArrayList<SheQuTopicEntity>();

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			String strdate = GlobalData.GetCurDate();
			// The signature is characters 8 to 23 of the Util.MD5 result for user id, platform,
			// current date and a fixed string, joined without separators; the server receives the
			// same first three values in reqParam.
			String signature = Util.MD5(GlobalData.UserID + "android" + strdate
					+ "SIGNATURE_SALT").substring(8, 24);
			// Fields are joined with "@@@@", for example user u1 gives "u1@@@@android@@@@"
			// followed by the date string.
			String reqParam = GlobalData.UserID + "@@@@"
					+ "android" + "@@@@" + strdate;
			String url = GlobalData.URL_IP + "handlers/district/GetReplyTopicListHandler.ashx?signature="
					+ signature + "&reqParam=" + reqParam;
			result = HttpUtil.getURLContent(url, null, null);
			Util.LogD(url);
			Util.LogD(result);
			// Target type for turning each topic's Images JSON array into a list of picture
			// entities.
			Type ItemType = new TypeToken<ArrayList<SheQuTopicPicEntity>>() {
			}.getType();
			Gson gs = new Gson();

			// The limit of 2 splits only at the first bar, so "true|[{...|...}]" gives "true" and
			// the whole array text, even if the JSON itself contains bars; with no bar at all,
			// arr[1] throws and the catch reports "fail".
			String[] arr = result.trim().split("\\|", 2);

			try {
				if (arr[0].equals("true")
						&& !arr[1].trim().equals("")) {
					JSONArray array = new JSONArray(arr[1]);
					for (int i = 0; i < array.length(); i++) {
						SheQuTopicEntity item = gs.fromJson(array.getString(i),
								SheQuTopicEntity.class);
						// Images is parsed on its own from the raw JSON object, and a topic
						// without that key gets "[]", an empty list, so getView can call size() on
						// it.
						item.Images = gs.fromJson(array.getJSONObject(i)
								.optString("Images", "[]"), ItemType);
						topics.add(item);
					}
					result = "success";
				} else {
					result = "fail";
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Both a "false" reply and an empty array end up here as "fail", so the user sees the
			// same no-data toast for either.
			if (result.equals("success")) {
				// 渲染界面
				GlobalData.listSheQuTopics = topics;
				adapter.listTopic = GlobalData.listSheQuTopics;
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ActivityTopicsMyReply.this, "暂时没有数据", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Deletes one topic, taking its id as params[0], and reloads the whole list if the server
	 * confirms.
	 */
	class AsyncDeleteTopic extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String strdate = GlobalData.GetCurDate();
			// Unlike the list request, this signature and reqParam use the topic id where the user
			// id goes.
			String signature = Util.MD5(
					       params[0] + "android" + strdate + "SIGNATURE_SALT")
					       .substring(8, 24);
			String reqParam = params[0] + "@@@@"
					+ "android" + "@@@@" + strdate;
			String url = GlobalData.URL_IP + "handlers/district/DeleteDistrictTopicHandler.ashx?signature="
					+ signature + "&reqParam=" + reqParam;
			result = HttpUtil.getURLContent(url, null, null);
			Util.LogE("删除帖子:"+result);
			// Only a reply that is exactly "true", in any letter case, counts as success; a reply
			// with extra text after it counts as failure.
			if (result.equalsIgnoreCase("true")) {
				result = "success";
			} else {
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				Util.createToast(ActivityTopicsMyReply.this, "删除成功", Toast.LENGTH_SHORT)
						.show();
				// A fresh load task runs after the delete, because an AsyncTask instance can be
				// executed only once.
				new AsyncLoadTopics().execute();
			} else {
				Util.createToast(ActivityTopicsMyReply.this, "删除失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
		
	}

	/**
	 * Caches each row's child views; getView stores it in the row's tag when the row is first
	 * inflated.
	 */
	private static class ViewHolder {
		private TextView tv_writer;

		private TextView tv_content;

		private LinearLayout ll_pics1;
		private LinearLayout ll_pics2;
		private LinearLayout ll_pics3;

		private ImageView iv_user_icon;
		private TextView tv_applaud_count;
		private TextView tv_comment_count;
		private TextView tv_time;
		private TextView tv_delete;
	}
	
	// ************End内部类****************//
}
