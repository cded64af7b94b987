/*
 * Shows the signed-in user's favourite community topics in a list, refreshing them whenever the
 * user returns from a topic's detail page. On create, init binds the views and installs the
 * adapter, then starts AsyncLoadTopics; that task fetches and parses the topics off the UI thread
 * and, on success, hands the list to both GlobalData.listSheQuTopics and the adapter, which stay
 * the same list. Rows load user icons and topic pictures through one shared
 * AsyncImageLoaderBitmap, whose callbacks find their target ImageView by its URL tag. The iv_menu
 * button slides and fades a floating navigation menu in or out.
 */
package com.mirerio.yuanhe.activity.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import utils.AsyncImageLoaderBitmap.ImageCallback;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

/**
 * 我收藏的话题列表
 * 
 */
public class ActivityTopicsMyFavourite extends BaseActivity implements OnClickListener {
	private ListView lv_topics;
	private AdapterTopics adapter;
	private ImageView iv_add_topic;// 发表话题按钮
	private ImageView iv_menu;// 浮动式菜单
	private ImageView myCommuntiy;
	private ImageView onLineChat;
	private ImageView communtiyTalk;
	private ImageView communtiyList;
	private LinearLayout layout_common_menu;// 浮动菜单
	private LinearLayout layout_common_menu_bg;

	/**
	 * One loader serves both user icons and topic pictures, so an image fetched once is offered to
	 * later rows through its return value.
	 */
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics_my_favourite);
		init();
	}

	// 销毁数据
	@Override
	public void clearData() {
		// Only nulls the references here; the topic list itself is emptied through GlobalData,
		// which the adapter shares after a successful load.
		lv_topics = null;
		adapter = null;
		GlobalData.listSheQuTopics.clear();
	}

	private void init() {
		lv_topics = (ListView) findViewById(R.id.lv_topics);
		iv_add_topic = (ImageView) findViewById(R.id.iv_add_topic);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		myCommuntiy = (ImageView) findViewById(R.id.arrow_down_my_community);
		onLineChat = (ImageView) findViewById(R.id.arrown_down_online_chat);
		communtiyTalk = (ImageView) findViewById(R.id.array_down_communtiy_talk);
		// Shows this menu entry in its alternate image, unlike the other three menu icons.
		communtiyTalk.setImageResource(R.drawable.btn_zxjl_2);
		communtiyList = (ImageView) findViewById(R.id.array_down_communtiy_list);
		layout_common_menu = (LinearLayout) findViewById(R.id.layout_common_menu);
		layout_common_menu_bg = (LinearLayout) findViewById(R.id.layout_common_menu_bg);

		onLineChat.setOnClickListener(this);
		// 社区列表
		communtiyList.setOnClickListener(this);
		myCommuntiy.setOnClickListener(this);

		adapter = new AdapterTopics();
		lv_topics.setAdapter(adapter);

		iv_add_topic.setOnClickListener(this);
		iv_menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The background layer's visibility decides the toggle: GONE opens the menu,
				// anything else closes it. Both layers are always switched together, so they stay
				// in step.
				if (layout_common_menu_bg.getVisibility() == View.GONE) {

					// 加载菜单
					Animation translateIn = AnimationUtils.loadAnimation(ActivityTopicsMyFavourite.this,
							R.anim.translate_in);
					// setFillAfter keeps each view at the animation's final frame rather than
					// snapping back when the animation ends.
					translateIn.setFillAfter(true);
					Animation fadeIn = AnimationUtils.loadAnimation(ActivityTopicsMyFavourite.this, R.anim.fade_in);
					fadeIn.setFillAfter(true);
					layout_common_menu.startAnimation(translateIn);
					layout_common_menu.setVisibility(View.VISIBLE);
					layout_common_menu_bg.startAnimation(fadeIn);
					layout_common_menu_bg.setVisibility(View.VISIBLE);
				} else {
					// 关闭菜单
					Animation translateOut = AnimationUtils.loadAnimation(ActivityTopicsMyFavourite.this,
							R.anim.translate_out);
					translateOut.setFillAfter(true);
					Animation fadeOut = AnimationUtils.loadAnimation(ActivityTopicsMyFavourite.this, R.anim.fade_out);
					fadeOut.setFillAfter(true);
					layout_common_menu.startAnimation(translateOut);
					layout_common_menu.setVisibility(View.GONE);
					layout_common_menu_bg.startAnimation(fadeOut);
					layout_common_menu_bg.setVisibility(View.GONE);
				}
			}
		});

		// 开始加载数据
		new AsyncLoadTopics().execute();

		lv_topics.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Util.LogD("进入详情页面");
				Bundle b = new Bundle();
				// The position indexes adapter.listTopic, which is the list the rows were built
				// from, so the id passed on matches the tapped row.
				b.putString("topicID", adapter.listTopic.get(position).InnerID);
				b.putString("refresh", "true");// 标识到下个页面刷新列表
				Intent intent = new Intent(ActivityTopicsMyFavourite.this, ActivityTopicsDetail.class);
				intent.putExtras(b);
				// Request code 0 is the one onActivityResult treats as coming back from the detail
				// page.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Util.LogE("刷新列表");
		// Only the request code is checked, so the list reloads however the detail page finished,
		// including when the user just backs out.
		switch (requestCode) {
		// 从详情页返回
		case 0:
			new AsyncLoadTopics().execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only three ids have a case. Any other view that reaches this listener, including
		// onLineChat, falls to default and does nothing.
		switch (v.getId()) {
		// 发表话题
		case R.id.iv_add_topic:
			Bundle b = new Bundle();
			b.putString("title", "社区论坛");
			Util.startActivity(this, SendTopicActivity.class, b, false);
			break;
		// 我的社区
		case R.id.arrow_down_my_community:
			
			// Going to "my community" just closes this screen and returns to whatever is below it.
			finish();
			break;
		// 社区列表
		case R.id.array_down_communtiy_list:
			 Util.startActivity(ActivityTopicsMyFavourite.this,
			 SheQuListActivity.class, true);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void GetUrlImage(String imageUrl, ImageView iv) {
		// 如果图片存在直接显示。
		Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) lv_topics.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageBitmap(imageDrawable);
				}
			}
		}, true);
		if (cachedImage != null) {
			iv.setImageBitmap(cachedImage);
		}
	}

	// 定义适配器
	class AdapterTopics extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Replaced wholesale by AsyncLoadTopics on success rather than modified in place.
		 */
		ArrayList<SheQuTopicEntity> listTopic = new ArrayList<SheQuTopicEntity>();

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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder holder;
			try {
				if (getCount() == 0)
					return null;
				if (mInflater == null)
					mInflater = LayoutInflater.from(ActivityTopicsMyFavourite.this);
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

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The holder is reused for recycled rows, so every field is set again on each
				// call.
				holder.tv_time.setText(listTopic.get(position).OccurTime);
				holder.tv_writer.setText(listTopic.get(position).UserName);
				holder.tv_content.setText(listTopic.get(position).Topic);
				holder.tv_applaud_count.setText("赞(" + listTopic.get(position).AdmireCount + ")");
				holder.tv_comment_count.setText("评论(" + listTopic.get(position).CommentCount + ")");
				holder.tv_writer.setTag(listTopic.get(position));
				// 显示用户图标
				String imageUrl = listTopic.get(position).NavigationUrl;

				holder.iv_user_icon.setTag(imageUrl);
				// The default icon goes in first, so a recycled row never shows the previous
				// user's picture while the new one loads.
				holder.iv_user_icon.setImageResource(R.drawable.icon_user);
				// A network load is attempted only when a file name can be taken from the URL.
				// Otherwise the default icon stays.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) lv_topics.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					}, true);
					if (cachedImage != null) {
						holder.iv_user_icon.setImageBitmap(cachedImage);
					}
				}

				// 先清空三个图片盛放容器，复用的行不保留上一条的图片
				holder.ll_pics1.removeAllViews();
				holder.ll_pics2.removeAllViews();
				holder.ll_pics3.removeAllViews();
				// 显示图片
				if (listTopic.get(position).Images.size() > 0) {
					// Pictures are packed three to a container. For example, with 5 images, k = 0
					// to 2 go into ll_pics1 and k = 3 and 4 go into ll_pics2. From k = 9 on, a
					// view is inflated and its image requested, but it is added to no container.
					for (int k = 0; k < listTopic.get(position).Images.size(); k++) {
						View picView = mInflater.inflate(R.layout.widget_topics_pic, null);
						ImageView iv = (ImageView) picView.findViewById(R.id.iv_topic_pic);
						// The tag has to be set before GetUrlImage, because its callback finds the
						// view by this URL.
						iv.setTag(listTopic.get(position).Images.get(k).PicSrc);
						GetUrlImage(listTopic.get(position).Images.get(k).PicSrc, iv);
						if (k < 3) {
							holder.ll_pics1.setVisibility(View.VISIBLE);
							holder.ll_pics1.addView(picView);
						} else if (k < 6) {
							holder.ll_pics2.setVisibility(View.VISIBLE);
							holder.ll_pics2.addView(picView);
						} else if (k < 9) {
							holder.ll_pics3.setVisibility(View.VISIBLE);
							holder.ll_pics3.addView(picView);
						}
					}
				}

				v = convertView;
			} catch (Exception e) {
				// On any error the possibly half-filled convertView is returned as it is, so the
				// list keeps a row for this position.
				e.printStackTrace();
				v = convertView;
			}

			return v;
		}
	}

	// 获取数据
	class AsyncLoadTopics extends AsyncTask<Void, Void, String> {
		// 新数据填入本任务的集合，界面线程再交给列表
		ArrayList<SheQuTopicEntity> topics = new ArrayList<SheQuTopicEntity>();

		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			String d = GlobalData.GetCurDate();
			// 拼接signature字符串
			String signature = Util.MD5(GlobalData.UserID + "android" + d + "SIGNING_SALT_PLACEHOLDER").substring(8, 24);
			// 拼接reqParam请求参数字符串
			String reqParam = GlobalData.UserID + "@@@@" + "android" + "@@@@" + d;
			String url = WebUrlFactory.SERVER_IP + "handlers/district/GetFavouriteTopicListHandler.ashx?signature="
					+ signature + "&reqParam=" + reqParam;

			result = HttpUtil.getURLContent(url, null, null);

			Util.LogD(url);

			Util.LogD(result);
			Type myType = new TypeToken<ArrayList<SheQuTopicPicEntity>>() {
			}.getType();
			Gson gson = new Gson();
			// The reply is expected as "status|payload". The limit of 2 keeps any '|' inside the
			// JSON in the payload, e.g. "true|[{...}]" gives "true" and "[{...}]". A reply with no
			// '|' and status "true" throws on arr[1] and ends as "fail".
			String[] arr = result.trim().split("\\|", 2);
			try {
				// A blank payload counts as failure. A payload of "[]" passes, giving "success"
				// with an empty list and no toast.
				if (arr[0].equals("true") && !(arr[1].trim().equals(""))) {
					JSONArray jsonArr = new JSONArray(arr[1]);
					for (int i = 0; i < jsonArr.length(); i++) {
						SheQuTopicEntity obj = gson.fromJson(jsonArr.getString(i), SheQuTopicEntity.class);
						// Images is parsed again with an explicit list type, and a missing field
						// becomes "[]", so getView can call Images.size() without a null check.
						obj.Images = gson.fromJson(jsonArr.getJSONObject(i).optString("Images", "[]"), myType);
						topics.add(obj);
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
			// Runs on the UI thread, so swapping the list and notifying the adapter here is in
			// step with the ListView. On failure the previously shown topics stay in place.
			if (result.equals("success")) {
				// The global and the adapter now hold the same list object, which clearData later
				// empties.
				GlobalData.listSheQuTopics = topics;
				adapter.listTopic = GlobalData.listSheQuTopics;
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(ActivityTopicsMyFavourite.this, "暂时没有数据", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Holds the row's child views so that getView looks them up only when a row is first inflated.
	 */
	private static class ViewHolder {
		private ImageView iv_user_icon;// 用户头像
		private TextView tv_writer;// 发表人
		private TextView tv_content;// 内容
		/**
		 * These three containers hold pictures 1 to 3, 4 to 6 and 7 to 9 of a topic.
		 */
		private LinearLayout ll_pics1;
		private LinearLayout ll_pics2;
		private LinearLayout ll_pics3;
		private TextView tv_applaud_count;// 点赞次数
		private TextView tv_comment_count;// 评论数
		private TextView tv_time;// 发表时间
	}

}
