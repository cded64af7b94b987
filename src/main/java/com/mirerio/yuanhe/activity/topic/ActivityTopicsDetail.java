/*
 * Shows one community topic with its pictures, comments and likes, and lets a signed-in user
 * comment, like, favourite the topic and delete their own comments. Each network action runs in an
 * AsyncTask that builds a signed GET request, with its fields joined by "@@@@" and a signature
 * taken from Util.MD5, and most of them start AsyncLoadTopics again afterwards so the screen is
 * rebuilt from fresh data. AsyncLoadTopics stores the parsed topic in the shared
 * GlobalData.curTopic, and its onPostExecute fills the header, the picture rows and the comment
 * list from that object. Pictures and avatars go through AsyncImageLoaderBitmap, which may return
 * a cached bitmap at once or deliver one later through a callback.
 */
package com.mirerio.yuanhe.activity.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.SheQuTopicApplaudEntity;
import com.mirerio.yuanhe.entity.SheQuTopicCommentEntity;
import com.mirerio.yuanhe.entity.SheQuTopicEntity;
import com.mirerio.yuanhe.entity.SheQuTopicPicEntity;
import com.mirerio.yuanhe.webservice.DistrictTopicCommentService;
import com.mirerio.yuanhe.webservice.WebserviceHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.AsyncImageLoaderBitmap;
import utils.AsyncImageLoaderBitmap.ImageCallback;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

/**
 * 社区活动评论/赞详细内容的界面
 * 
 */
public class ActivityTopicsDetail extends BaseActivity {
	/**
	 * Both layouts are hidden in onCreate when no user is signed in, so guests can only read.
	 */
	private LinearLayout layout_control, topic_comment_layout;
	private EditText ed_comment_content;
	private TextView btn_send_comment, tv_writer, tv_time, tv_applaud_count,
			tv_comment_count, tv_content, tv_favourite;
	private ListView comtent_listview;
	private ImageView iv_user_icon, iv_my_icon, iv_back;
	/**
	 * Read from the "topicID" intent extra and used in every detail, comment, like and delete
	 * request this screen sends.
	 */
	private String topicID = ""; // 话题ID
	/**
	 * The three rows hold up to three topic thumbnails each; show_image_layout is the overlay that
	 * shows one picture large inside show_image.
	 */
	private LinearLayout ll_pics1, ll_pics2, ll_pics3, show_image_layout;
	private ImageView show_image;

	private DistrictTopicCommentService districtTopicCommentService = new DistrictTopicCommentService();
	/**
	 * Shared by GetUrlImage, GetUrlImageCommon and the poster avatar load, so all of them use one
	 * loader instance.
	 */
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();
	private ArrayList<String> picsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topics_detail);

		// The ID must be set before init(), because init starts AsyncLoadTopics, which signs its
		// first request with it.
		topicID = this.getIntent().getExtras().getString("topicID", ""); // 获取话题ID
		Util.LogD(topicID);
		init();
		// The result is set up front, so the calling screen receives RESULT_OK whenever this
		// screen finishes.
		setResult(RESULT_OK, null);
		// Loads the signed-in user's own avatar into the icon beside the comment box.
		GetUrlImageCommon(GlobalData.NavigationUrl, iv_my_icon, true);

		// A null or empty UserID means a guest: the favourite label becomes INVISIBLE, which keeps
		// its space, while the like and comment areas are removed from layout with GONE.
		if (GlobalData.UserID == null || GlobalData.UserID.isEmpty()) {
			tv_favourite.setVisibility(View.INVISIBLE);
			layout_control.setVisibility(View.GONE);
			topic_comment_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void clearData() {
	}

	/**
	 * Views are bound and listeners wired before the first AsyncLoadTopics starts, because its
	 * onPostExecute writes into these views.
	 */
	private void init() {
		picsList = new ArrayList<String>();
		layout_control = (LinearLayout) this
				.findViewById(R.id.layout_control);
		topic_comment_layout = (LinearLayout) this
				.findViewById(R.id.topic_comment_layout);
		iv_back = (ImageView) this.findViewById(R.id.iv_back);

		tv_writer = (TextView) this.findViewById(R.id.tv_writer);
		ll_pics1 = (LinearLayout) this.findViewById(R.id.ll_pics1);
		ll_pics2 = (LinearLayout) this.findViewById(R.id.ll_pics2);
		ll_pics3 = (LinearLayout) this.findViewById(R.id.ll_pics3);
		iv_user_icon = (ImageView) this.findViewById(R.id.iv_user_icon);
		iv_my_icon = (ImageView) this.findViewById(R.id.iv_my_icon);
		tv_applaud_count = (TextView) this.findViewById(R.id.tv_applaud_count);
		tv_comment_count = (TextView) this.findViewById(R.id.tv_comment_count);
		tv_content = (TextView) this.findViewById(R.id.tv_content);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		ed_comment_content = (EditText) this
				.findViewById(R.id.topics_detail_edittext);
		btn_send_comment = (TextView) this.findViewById(R.id.topics_send_btn);
		comtent_listview = (ListView) this
				.findViewById(R.id.topic_comtent_listview);
		show_image = (ImageView) this.findViewById(R.id.show_image);
		show_image_layout = (LinearLayout) this
				.findViewById(R.id.show_image_layout);
		tv_favourite = (TextView) this.findViewById(R.id.tv_favourite);
		tv_favourite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncFavourite af = new AsyncFavourite();
				// The tag is null before any load, 0 when the topic is not a favourite and 1 when
				// it is; null or 0 sends an add request and 1 sends a remove request.
				if (v.getTag() == null || ((Integer) v.getTag()) == 0) {
					af.isAdd = true;
				} else {
					af.isAdd = false;
				}
				// Runs on the thread pool, so it does not queue behind tasks started with
				// execute(), which share the default serial executor.
				af.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		// Tapping anywhere on the enlarged picture closes the overlay.
		show_image_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				show_image_layout.setVisibility(View.GONE);
			}
		});
		btn_send_comment.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				new AsyncSendComment().execute();
			}
		});
		tv_applaud_count.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				new AsyncAdmire().execute();
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// First load of the topic; later reloads come from the send, like and delete tasks.
		new AsyncLoadTopics().execute();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Posts the text in the comment box as a new comment and, on success, reloads the topic so the
	 * new comment appears in the list.
	 */
	class AsyncSendComment extends AsyncTask<Void, Void, Void> {
		private boolean sent = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Text that is empty after trimming, such as "   ", is refused with a toast and the
			// task is cancelled.
			if (ed_comment_content.getText().toString().trim().equals("")) {
				Util.createToast(ActivityTopicsDetail.this, "评论内容不能为空!", Toast.LENGTH_LONG)
						.show();
				cancel(true);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// InnerID comes from the "user" preferences and is "" if it was never stored; the
			// content is sent untrimmed, together with topicID and GlobalData.DistrictID.
			SharedPreferences setting = getSharedPreferences("user",
					MODE_PRIVATE);
			String innerID = setting.getString("InnerID", "");
			String content = ed_comment_content.getText().toString(); // 留言
			sent = districtTopicCommentService.DiscussDistrictTopic(topicID, content,
					GlobalData.DistrictID, innerID);
			System.err.println("```````````````````````");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// On failure the typed text stays in the box so the user can try again.
			if (!sent) {
				Toast.makeText(ActivityTopicsDetail.this, "操作失败", Toast.LENGTH_LONG).show();
				return;
			}
			System.err.println("刷新");
			// On success the box is cleared, the topic is reloaded, and the soft keyboard is
			// closed using the edit text's window token.
			ed_comment_content.setText("");
			new AsyncLoadTopics().execute();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed_comment_content.getWindowToken(), 0);
			Toast.makeText(ActivityTopicsDetail.this, "操作成功", Toast.LENGTH_LONG).show();
		}
	}

	// 点赞
	class AsyncAdmire extends AsyncTask<Void, Void, String> {
		/**
		 * Sends a like for this topic as the user stored under InnerID and reports "success" or
		 * "fail" to onPostExecute.
		 */
		@Override
		protected String doInBackground(Void... params) {

			SharedPreferences setting = getSharedPreferences("user",
					MODE_PRIVATE);
			String innerID = setting.getString("InnerID", "");

			String curDateTime = GlobalData.GetCurDate();
			// The signature input uses the same fields in the same order as reqParam, followed by
			// a fixed key; only characters 8 to 23 of the digest string are kept, 16 characters in
			// all.
			String signature = Util.MD5(
					topicID + innerID + GlobalData.DistrictID + "android"
							+ curDateTime + "YOUR_ACCESS_KEY").substring(8,
					24);
			// Fields are joined with "@@@@", for example topic "T1", user "U9" and district "D3"
			// give "T1@@@@U9@@@@D3@@@@android@@@@" followed by the current time string.
			String reqParam = topicID + "@@@@" + innerID + "@@@@"
					+ GlobalData.DistrictID + "@@@@" + "android" + "@@@@"
					+ curDateTime;

			String url = "";
			url = WebUrlFactory.SERVER_IP + "handlers/district/AdmireDistrictTopicHandler.ashx" + "?signature="
					+ signature + "&reqParam=" + reqParam;

			String result = HttpUtil.getURLContent(url, null, null);
			Util.LogD(result);
			System.err.println("---------doInBackground");

			// Only the first "|"-separated field decides: "true|12" gives "success" and
			// "false|already" gives "fail".
			return result.trim().split("\\|")[0].equals("true") ? "success" : "fail";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("success")) {
				Util.createToast(ActivityTopicsDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
			// The topic is reloaded whatever the outcome, so the like count shown always comes
			// from the server.
			new AsyncLoadTopics().execute();
		}
	}

	/**
	 * params[0] is the InnerID of the comment to delete, taken from the tag of the row's delete
	 * button.
	 */
	class AsyncDeleteComment extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String curDateTime = GlobalData.GetCurDate();
			// Signed over the comment ID, "android" and the time plus the fixed key, and trimmed
			// to the same 16-character slice as the other requests.
			String signature = Util.MD5(
					params[0] + "android" + curDateTime + "YOUR_ACCESS_KEY")
					.substring(8, 24);
			String reqParam = params[0] + "@@@@" + "android" + "@@@@"
					+ curDateTime;
			String url = "";
			url = WebUrlFactory.SERVER_IP + "handlers/district/DeleteDistrictTopicHandler.ashx"
					+ "?signature=" + signature + "&reqParam=" + reqParam;

			String result = HttpUtil.getURLContent(url, null, null);
			Util.LogE("删除评论:"+result);
			// Here the whole response, compared ignoring case, must be "true"; it is not split on
			// "|" as the other responses are.
			return result.equalsIgnoreCase("true") ? "success" : "fail";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				Util.createToast(ActivityTopicsDetail.this, "删除成功", Toast.LENGTH_SHORT).show();
				// The list is reloaded only after a successful delete, so a failed delete leaves
				// the screen unchanged.
				new AsyncLoadTopics().execute();
			} else {
				Util.createToast(ActivityTopicsDetail.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class AsyncFavourite extends AsyncTask<Void, Void, String> {
		/**
		 * Set by the click listener before the task starts: true adds the topic to favourites and
		 * false removes it.
		 */
		boolean isAdd = false;

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			if (isAdd) {
				result = WebserviceHandler.AddTopicFavourite();
			} else {
				result = WebserviceHandler.DelTopicFavourite();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the exact string "control_success" counts as success.
			if (result.equals("control_success")) {
				Util.createToast(ActivityTopicsDetail.this, "操作成功", Toast.LENGTH_SHORT).show();
				// The label and tag are flipped together, so the next tap sends the opposite
				// request.
				if (isAdd) {
					tv_favourite.setText("取消收藏");
					tv_favourite.setTag(1);
				} else {
					tv_favourite.setText("收藏");
					tv_favourite.setTag(0);
				}
			} else {
				Util.createToast(ActivityTopicsDetail.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the topic detail, then its comments and then its likes, filling GlobalData.curTopic;
	 * it returns "success" once the detail has parsed, even if the comment or like request fails.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	class AsyncLoadTopics extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			String curDateTime = GlobalData.GetCurDate();
			// The detail request is signed over UserID and topicID, so its result can include
			// per-user fields such as Favourite.
			String signature = Util.MD5(
					GlobalData.UserID + topicID + "android" + curDateTime
							+ "YOUR_ACCESS_KEY").substring(8, 24);
			String reqParam = GlobalData.UserID + "@@@@" + topicID + "@@@@"
					+ "android" + "@@@@" + curDateTime;
			String url = "";
			url = WebUrlFactory.SERVER_IP + "handlers/district/GetDistrictTopicDetailHandler.ashx"
					+ "?signature=" + signature + "&reqParam=" + reqParam;

			String result = HttpUtil.getURLContent(url, null, null);
			Util.LogE(WebUrlFactory.SERVER_IP + "handlers/district/GetDistrictTopicDetailHandler.ashx"
					+ "?signature=" + signature + "&reqParam=" + reqParam);
			Util.LogD(result);

			Gson gson = new Gson();
			// The limit of 2 keeps any "|" inside the JSON in arr[1]; for example
			// "true|{...a|b...}" splits into "true" and the whole JSON. A reply with no "|" has no
			// arr[1], and the exception is caught below, giving "fail".
			String[] arr = result.trim().split("\\|", 2);
			
			try {
				if (arr[0].equals("true") && !arr[1].trim().equals("")) {

					JSONObject jsonObj = new JSONObject(arr[1].trim());
					// The parsed topic replaces the shared GlobalData.curTopic, which
					// onPostExecute and the comment adapter read afterwards.
					GlobalData.curTopic = gson.fromJson(jsonObj.toString(),
							SheQuTopicEntity.class);
					System.err.println("arr[1]:" + arr[1]);
					try {
						// Images are rebuilt by hand from the JSON, keeping only PicSrc; if the
						// "Images" array is missing, the exception is caught and the list stays as
						// cleared.
						GlobalData.curTopic.Images.clear();
						JSONArray arr3 = jsonObj.getJSONArray("Images");
						for (int i = 0; i < arr3.length(); i++) {
							JSONObject aJsonObject = arr3.getJSONObject(i);
							SheQuTopicPicEntity tmp = new SheQuTopicPicEntity();
							tmp.PicSrc = aJsonObject.getString("PicSrc");
							
							GlobalData.curTopic.Images.add(tmp);
						}
					} catch (Exception e) {
						System.err.println("没有图片");
					}

					// 加载评论
					signature = Util.MD5(
							topicID + "android" + curDateTime
									+ "YOUR_ACCESS_KEY").substring(8, 24);
					// The comment request is signed over topicID alone, and the like request below
					// reuses this same signature and reqParam.
					reqParam = topicID + "@@@@" + "android" + "@@@@"
							+ curDateTime;
					url = WebUrlFactory.SERVER_IP + "handlers/district/GetDistrictTopicDiscuzHandler.ashx"
							+ "?signature=" + signature + "&reqParam="
							+ reqParam;
					result = HttpUtil.getURLContent(url, null, null);
					Util.LogD("评论:"+result);
					Type typeComment = new TypeToken<ArrayList<SheQuTopicCommentEntity>>() {
					}.getType();
					// Without a limit, arr[1] is only the text up to the next "|"; if parsing
					// fails, listComment keeps whatever Gson set from the detail JSON.
					arr = result.trim().split("\\|");
					try {
						GlobalData.curTopic.listComment = gson.fromJson(
								arr[1], typeComment);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 加载点赞
					url = WebUrlFactory.SERVER_IP + "handlers/district/GetDistrictTopicAdmireHandler.ashx"
							+ "?signature=" + signature + "&reqParam="
							+ reqParam;
					result = HttpUtil.getURLContent(url, null, null);
					Util.LogD("点赞:"+result);

					// The like list is cleared before it is replaced, so a failed parse leaves it
					// empty rather than stale.
					GlobalData.curTopic.listApplaud.clear();
					Type typeApplaud = new TypeToken<ArrayList<SheQuTopicApplaudEntity>>() {
					}.getType();
					arr = result.trim().split("\\|");
					try{
					GlobalData.curTopic.listApplaud = gson.fromJson(
							arr[1], typeApplaud);
					}catch(Exception e){
						e.printStackTrace();
					}
					// Reached only when the detail reply starts with "true" and has a non-empty
					// body.
					return "success";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "fail";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) { // 加载成功
				// A Favourite value of "0" sets tag 0; any other value sets tag 1 and the "取消收藏"
				// label, which the favourite click listener reads.
				if (GlobalData.curTopic.Favourite.trim().equals("0")) {
					tv_favourite.setTag(0);
				} else {
					tv_favourite.setTag(1);
					tv_favourite.setText("取消收藏");
				}

				tv_time.setText(GlobalData.curTopic.OccurTime);
				iv_user_icon.setTag(GlobalData.curTopic.NavigationUrl);
				tv_writer.setText(GlobalData.curTopic.UserName);
				tv_content.setText(GlobalData.curTopic.Topic);
				tv_applaud_count.setText("赞("
						+ GlobalData.curTopic.AdmireCount + ")");
				tv_comment_count.setText("评论("
						+ GlobalData.curTopic.CommentCount + ")");

				// The rows are cleared before new thumbnails are added, so reloading does not
				// duplicate pictures; when the topic has no images, the rows are not touched.
				if (GlobalData.curTopic.Images.size() > 0) {
					ll_pics1.removeAllViews();
					ll_pics2.removeAllViews();
					ll_pics3.removeAllViews();	
					LayoutInflater mInflater = LayoutInflater
							.from(ActivityTopicsDetail.this);

					for (int k = 0; k < GlobalData.curTopic.Images.size(); k++) {
						View picView = mInflater.inflate(
								R.layout.widget_topics_pic, null);
						ImageView iv = (ImageView) picView
								.findViewById(R.id.iv_topic_pic);
						// The thumbnail URL is kept in the tag so the click handler can derive the
						// large picture's URL.
						iv.setTag(GlobalData.curTopic.Images.get(k).PicSrc);
						iv.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								show_image_layout.setVisibility(View.VISIBLE);
								String url = v.getTag().toString().trim();
								String imageName = FileUtil.getFileNameFromUrl(url);
								
								// "_big" is inserted before the first dot of the file name, for
								// example "p.jpg" becomes "p_big.jpg" and "a.b.jpg" becomes
								// "a_big.b.jpg", and that name is then replaced inside the full
								// URL.
								String newImageName = imageName.substring(0,imageName.indexOf(".")) + "_big" + imageName.substring(imageName.indexOf("."));
								GetUrlImageCommon(url.replace(imageName,newImageName), show_image,false);
							}
						});
						// Thumbnails are loaded with isOpt true; the enlarged picture above passes
						// false.
						GetUrlImageCommon(
								GlobalData.curTopic.Images.get(k).PicSrc, iv,
								true);
						// Pictures fill rows of three: indexes 0–2 go to the first row, 3–5 to the
						// second and 6–8 to the third, and a picture at index 9 or later is
						// inflated and loaded but added to no row.
						if(  k< 3){
							ll_pics1.setVisibility(View.VISIBLE);
							ll_pics1.addView(picView);
						}else if(k < 6){
							ll_pics2.setVisibility(View.VISIBLE);
							ll_pics2.addView(picView);
						}else if(k < 9){
							ll_pics3.setVisibility(View.VISIBLE);
							ll_pics3.addView(picView);
						}
					}
				}
				// A new adapter is built over curTopic.listComment on each load, so the list
				// always shows the latest fetched comments.
				CommentListAdapter commentListAdapter = new CommentListAdapter(
						ActivityTopicsDetail.this,
						GlobalData.curTopic.listComment);
				comtent_listview.setAdapter(commentListAdapter);
				LayoutInflater.from(ActivityTopicsDetail.this);
				System.err.println("============="
						+ GlobalData.curTopic.listApplaud.size());

				// 加载发帖用户头像
				String imageUrl = GlobalData.curTopic.NavigationUrl;
				// The poster's avatar is fetched only when its URL yields a non-empty file name.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					Bitmap cachedImage = asyncImageLoader.loadDrawable(
							imageUrl, new ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									if (imageDrawable != null)
										iv_user_icon
												.setImageBitmap(imageDrawable);
								}
							}, true);

					// A bitmap that is already cached is shown at once; otherwise the callback
					// above sets it when it arrives.
					if (cachedImage != null) {
						iv_user_icon.setImageBitmap(cachedImage);
					}
				}

				for (int i = 0; i < GlobalData.curTopic.listApplaud.size(); i++) {
				}

			} else {
				Toast.makeText(ActivityTopicsDetail.this, "暂时没有数据", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Binds each comment to a row with its author, time, text and avatar, plus a delete button
	 * that is shown only on the signed-in user's own comments.
	 */
	public class CommentListAdapter extends BaseAdapter {
		private List<SheQuTopicCommentEntity> commentList = new ArrayList<SheQuTopicCommentEntity>();
		private LayoutInflater inflater;
		private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

		public CommentListAdapter(Activity activity,
				List<SheQuTopicCommentEntity> commentList) {
			// Keeps the list reference it is given, so getCount and getItem read the topic's
			// comment list directly.
			this.commentList = commentList;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end yields null instead of throwing.
			return position >= getCount() ? null : commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.topics_comtent_listview,
						null);
			}
			convertView.setTag(position);
			final SheQuTopicCommentEntity comment = (SheQuTopicCommentEntity) this
					.getItem(position);
			// A new holder is made on every call and is never stored on the view, so each row's
			// views are looked up again each time it is shown.
			ViewHolderComment viewHolder = new ViewHolderComment();
			// findView
			viewHolder.tv_writer = (TextView) convertView
					.findViewById(R.id.tv_writer);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.iv_user_icon = (ImageView) convertView
					.findViewById(R.id.iv_user_icon);
			viewHolder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);

			viewHolder.tv_time.setText(comment.OccurTime);
			viewHolder.tv_writer.setText(comment.UserName);
			viewHolder.tv_content.setText(comment.Comment);
			// The avatar URL is kept as the view's tag so GetUrlImage's callback can find this
			// row, and the placeholder icon is set first so a reused row does not keep its
			// previous avatar.
			viewHolder.iv_user_icon.setTag(comment.NavigationUrl);
			viewHolder.iv_user_icon.setImageResource(R.drawable.icon_user);
			
			// 加载评论用户头像
			GetUrlImage(comment.NavigationUrl,viewHolder.iv_user_icon);
			
			// The delete button's tag carries the comment's InnerID to AsyncDeleteComment.
			viewHolder.tv_delete.setTag(comment.InnerID);
			// The button shows only when the comment's UserID equals GlobalData.UserID; for a
			// guest with a null UserID it stays hidden.
			if (comment.UserID.equals(GlobalData.UserID)) {
				viewHolder.tv_delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_delete.setVisibility(View.GONE);
			}
			viewHolder.tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AsyncDeleteComment()
							.execute(new String[] { v.getTag().toString() });
				}
			});
			return convertView;
		}

		class ViewHolderComment {
			public TextView tv_writer, tv_time, tv_content, tv_delete;
			public ImageView iv_user_icon;
		}
	}

	/**
	 * Used for comment avatars: a late-arriving bitmap is applied to whichever view in the list
	 * now has that URL as its tag, because the row that asked may have been reused. If no view has
	 * the tag, nothing is set, and when two rows share one URL only the first view found is
	 * updated.
	 */
	private void GetUrlImage(String imageUrl, ImageView iv) {
		Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) comtent_listview
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				}, true);

		if (cachedImage != null) {
			iv.setImageBitmap(cachedImage);
		}
	}

	/**
	 * Used for views outside the list: before loading, the view's drawing cache bitmap is recycled
	 * and a GC is requested, then the image is set straight on iv once it is cached or has loaded.
	 */
	private void GetUrlImageCommon(String imageUrl, final ImageView iv,
			boolean isOpt) {
		Bitmap previousbitmap = iv.getDrawingCache();
		if (previousbitmap != null && !previousbitmap.isRecycled()) {
			previousbitmap.recycle();
		}
		System.gc();

		Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						if (iv != null && imageDrawable != null) {
							iv.setImageBitmap(imageDrawable);
						}
					}
				}, isOpt);

		if (cachedImage != null) {
			iv.setImageBitmap(cachedImage);
		}
	}

	/**
	 * pathName and the three img_path fields carry file paths from setImgByPicSrc to the handler
	 * below.
	 */
	public Bitmap bitmap;
	private String pathName;
	private String img_path1, img_path2, img_path3;

	/**
	 * In the message codes, the tens digit selects picture 1, 2 or 3; the units digit 1 records
	 * the most recent pathName for that picture, and 2 decodes the recorded file and shows it in
	 * the overlay.
	 */
	public Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			int height = metric.heightPixels; // 屏幕高度（像素）
			switch (msg.what) {

			case 11: // 图片1 小图
				img_path1 = pathName;
				break;

			case 12: // 图片1 大图
				Bitmap bm1 = BitmapFactory.decodeFile(img_path1); // 读取文件
				// The factor uses integer division against the screen size; for example, a
				// 2160×3840 picture on a 1080×1920 screen gives max(2, 2) = 2, so the file is
				// decoded again at half size, while 1500×2500 gives 1 and keeps the first decode.
				int be1 = Math.max(bm1.getHeight() / height,
						bm1.getWidth() / width);
				if (be1 > 1) {
					BitmapFactory.Options opt1 = new BitmapFactory.Options();
					opt1.inPreferredConfig = Bitmap.Config.RGB_565;
					opt1.inPurgeable = true;
					opt1.inInputShareable = true;
					// The sample size equals the factor just checked, so only pictures at least
					// twice the screen size in one dimension are decoded again, in RGB_565.
					opt1.inSampleSize = Math.max(bm1.getHeight() / height,
							bm1.getWidth() / width); // 获取大图和屏幕比例
					bm1 = BitmapFactory.decodeFile(img_path1, opt1);
				}
				show_image.setImageBitmap(bm1);
				show_image_layout.setVisibility(View.VISIBLE);

				break;
			case 21: // 图片2 小图
				img_path2 = pathName;
				break;

			case 22: // 图片2 大图
				Bitmap bm2 = BitmapFactory.decodeFile(img_path2); // 读取文件
				int be2 = Math.max(bm2.getHeight() / height,
						bm2.getWidth() / width);
				if (be2 > 1) {
					BitmapFactory.Options opt2 = new BitmapFactory.Options();
					opt2.inPreferredConfig = Bitmap.Config.RGB_565;
					opt2.inPurgeable = true;
					opt2.inInputShareable = true;
					opt2.inSampleSize = Math.max(bm2.getHeight() / height,
							bm2.getWidth() / width); // 获取大图和屏幕比例
					bm2 = BitmapFactory.decodeFile(img_path2, opt2);
				}
				show_image.setImageBitmap(bm2);
				show_image_layout.setVisibility(View.VISIBLE);

				break;
			case 31: // 图片3 小图
				img_path3 = pathName;
				break;

			case 32: // 图片3 大图
				System.err.println("handler:" + img_path3);
				Bitmap bm3 = BitmapFactory.decodeFile(img_path3); // 读取文件
				int be3 = Math.max(bm3.getHeight() / height,
						bm3.getWidth() / width);
				if (be3 > 1) {
					BitmapFactory.Options opt3 = new BitmapFactory.Options();
					opt3.inPreferredConfig = Bitmap.Config.RGB_565;
					opt3.inPurgeable = true;
					opt3.inInputShareable = true;
					opt3.inSampleSize = Math.max(bm3.getHeight() / height,
							bm3.getWidth() / width); // 获取大图和屏幕比例
					bm3 = BitmapFactory.decodeFile(img_path3, opt3);
				}
				show_image.setImageBitmap(bm3);
				show_image_layout.setVisibility(View.VISIBLE);

				break;
			}
		}
	};

	/**
	 * Decodes the locally stored copy of imageUrl from Constant.SDCARD_IMAGE_DIR into imageView,
	 * then sends message i; for example, i = 11 makes the handler record this path as picture 1.
	 */
	public void setImgByPicSrc(ImageView imageView, String imageUrl, int i) {
		AsyncImageLoaderBitmap asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
		// The loader's empty callback means only its immediate return value is used, and that
		// value is overwritten by the file decode below.
		bitmap = asyncImageLoaderBitmap.loadDrawable(imageUrl,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
					}
				}, true);
		String imageName = FileUtil.getFileNameFromUrl(imageUrl);
		System.err.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"
				+ imageName);
		this.pathName = Constant.SDCARD_IMAGE_DIR + imageName;

		File f = new File(pathName);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// The sample size grows with file size: 200 KB gives 200 / 50 = 4, 75 KB gives 1, and any
		// file of 50 KB or less, including a missing one whose length is 0, gives 1.
		opt.inSampleSize = (int) (f.length() / 1024 > 50 ? (f.length() / 1024 / 50)
				: 1);

		bitmap = BitmapFactory.decodeFile(pathName, opt);
		imageView.setImageBitmap(bitmap);
		handler.sendEmptyMessage(i);
	}

	/**
	 * 缩放Bitmap图片
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled separately, so the aspect ratio may change; for example, 200×100
		// scaled to 100×100 uses factors 0.5 and 1.0.
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap, using ARGB_8888 when the
	 * drawable is not opaque so transparency is kept, and RGB_565 otherwise.
	 */
	public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

}
