/*
 * Shows one album's photos in a grid, with the album's comments and applaud count, all fetched by
 * AsyncLoadTopics: first the photo list, then comments, then applauds, parsed with Gson into a
 * fresh GlobalData.curTopic. Sending a comment, applauding and deleting one's own comment each run
 * their own AsyncTask, and each of these starts AsyncLoadTopics again so the screen reloads. Each
 * request is signed with an MD5 of its joined parameters, date and an appended constant, cut to
 * characters 8 to 23, and sent beside the same values joined with "@@@@". Tapping a grid picture
 * opens ViewPagerActivity on enlarged URLs, while handler messages show a downsampled copy in a
 * draggable full-screen overlay.
 */
package com.mirerio.yuanhe.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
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
import com.mirerio.yuanhe.entity.EntityPicInfo;
import com.mirerio.yuanhe.entity.SheQuTopicApplaudEntity;
import com.mirerio.yuanhe.entity.SheQuTopicCommentEntity;
import com.mirerio.yuanhe.entity.SheQuTopicEntity;
import com.mirerio.yuanhe.webservice.DistrictTopicCommentService;
import com.mirerio.yuanhe.webservice.WebUrlFactory;
import com.mirerio.yuanhe.widget.ThumbImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.sample.ViewPagerActivity;

import utils.AsyncImageLoaderBitmap;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;

public class ActivityPhotoDetail extends BaseActivity {

	private GridView gv_pics;
	private ImageView iv_back, iv_my_icon;
	private TextView tv_applaud_count, tv_comment_count, tv_content, tv_time;
	/**
	 * Used only by AsyncSendComment to post the typed comment.
	 */
	private DistrictTopicCommentService districtTopicCommentService = new DistrictTopicCommentService();
	private TextView btn_send_comment;
	private EditText ed_comment_content;
	private ListView comtent_listview;
	/**
	 * Shared by the header icon, comment avatars and grid thumbnails; CommentListAdapter creates
	 * its own loader, which its rows do not use.
	 */
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();
	/**
	 * Taken from the "ID" extra in onCreate before init starts the first load; every request below
	 * is built from it.
	 */
	private String albumID = "";
	private AdapterPic adapterPic;
	/**
	 * Reassigned wholesale by Gson on the background thread; the grid only ever receives a clone
	 * of it in onPostExecute.
	 */
	private ArrayList<EntityPicInfo> listPicInfo = new ArrayList<EntityPicInfo>();
	/**
	 * Each grid cell is a square of half this width; for example, if 15dp converts to 45px on a
	 * 1080px display, this is 1035 and each cell is 517px square.
	 */
	private int windowWidth = 0;
	private ImageView show_image;
	private LinearLayout show_image_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		// Set before anything else, so leaving the screen by any path reports RESULT_OK to the
		// caller.
		setResult(Activity.RESULT_OK, null);

		albumID = getIntent().getStringExtra("ID");

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth() - Util.dip2px(this, 15);
		// Must come before GetUrlImageCommon, which needs iv_my_icon already looked up by init.
		init();
		GetUrlImageCommon(GlobalData.NavigationUrl, iv_my_icon, true);
	}

	@Override
	protected void clearData() {

	}

	private void init() {
		picsList = new ArrayList<String>();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		gv_pics = (GridView) findViewById(R.id.gv_pics);
		iv_my_icon = (ImageView) findViewById(R.id.iv_my_icon);
		tv_applaud_count = (TextView) findViewById(R.id.tv_applaud_count);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ed_comment_content = (EditText) findViewById(R.id.topics_detail_edittext);
		btn_send_comment = (TextView) findViewById(R.id.topics_send_btn);
		comtent_listview = (ListView) findViewById(R.id.topic_comtent_listview);
		show_image = (ImageView) findViewById(R.id.show_image);
		show_image_layout = (LinearLayout) findViewById(R.id.show_image_layout);

		// Drag the full-screen image by scrolling its content
		show_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN stores the reference point; each move scrolls by the finger's
					// change and then moves the reference, so a drag from x=200 to x=180 calls
					// scrollBy(20, 0) and the content follows the finger left.
					mx = event.getX();
					my = event.getY();

					break;
				case MotionEvent.ACTION_MOVE:
					float curX = event.getX();
					float curY = event.getY();
					show_image.scrollBy((int) (mx - curX), (int) (my - curY));
					mx = curX;
					my = curY;
					break;
				case MotionEvent.ACTION_UP:
					float curX2 = event.getX();
					float curY2 = event.getY();
					show_image.scrollBy((int) (mx - curX2), (int) (my - curY2));
					break;
				}
				// Consuming every event, including ACTION_DOWN, keeps the move and up events of
				// the gesture coming to this listener.
				return true;
			}
		});

		show_image_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the overlay; the bitmap stays in show_image until a later handler
				// message replaces it.
				show_image_layout.setVisibility(View.GONE);
			}
		});

		btn_send_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is created per tap because an AsyncTask instance can be executed only
				// once.
				new AsyncSendComment().execute();
			}
		});

		tv_applaud_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap sends one admire request and then reloads the counts through
				// AsyncLoadTopics.
				new AsyncAdmire().execute();
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		adapterPic = new AdapterPic(this);
		gv_pics.setAdapter(adapterPic);

		// The first load starts only after the grid adapter is in place, since onPostExecute
		// writes into adapterPic.
		new AsyncLoadTopics().execute();

	}

	public Bitmap bitmap;
	/**
	 * pathName holds the cache path of the image last decoded by setImgByPicSrc; the handler
	 * copies it into one of three slots.
	 */
	private String pathName, img_path1, img_path2, img_path3;
	/**
	 * Last touch position, carried between events of one drag.
	 */
	float mx = 0, my = 0;

	/**
	 * Starts a loader request with an empty callback, then decodes whatever file is already under
	 * Constant.SDCARD_IMAGE_DIR with that URL's file name, shows it in imageView, and sends what
	 * to the handler so a slot can record pathName.
	 */
	public void setImgByPicSrc(ImageView imageView, String imageUrl, final int what) {

		AsyncImageLoaderBitmap asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
		bitmap = asyncImageLoaderBitmap.loadDrawable(imageUrl, new AsyncImageLoaderBitmap.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
			}

		}, true);
		String imageName = FileUtil.getFileNameFromUrl(imageUrl);
		System.err.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~" + imageName);
		pathName = Constant.SDCARD_IMAGE_DIR + imageName;
		File f = new File(pathName);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// Sample size grows with file size in 50 KB steps: a 120 KB file gives 120/50 = 2, while a
		// 40 KB file stays at 1.
		opt.inSampleSize = (f.length() / 1024) > 50 ? (int) (f.length() / 1024 / 50) : 1;

		bitmap = BitmapFactory.decodeFile(pathName, opt);
		imageView.setImageBitmap(bitmap);
		handler.sendEmptyMessage(what);
	}

	/**
	 * Scales to exactly width by height without keeping the aspect ratio; a 400x200 bitmap zoomed
	 * to 200x200 uses scales 0.5 and 1.0.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix matrix = new Matrix();
		float scaleWidth = (float) width / w;
		float scaleHeight = (float) height / h;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Draws the drawable into a new bitmap of its intrinsic size, so it needs a drawable with a
	 * positive intrinsic width and height; non-opaque drawables get ARGB_8888 to keep alpha,
	 * opaque ones RGB_565 at two bytes per pixel.
	 */
	public static Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable
				.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	// 11/21/31 remember the last loaded image path; 12/22/32 show it full-screen, downsampled to the screen size
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bitmap bm;

			// Screen size is read on every message and used as the bound for downsampling.
			DisplayMetrics metric = new DisplayMetrics();
			ActivityPhotoDetail.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			int height = metric.heightPixels;
			BitmapFactory.Options opt;

			switch (msg.what) {
			// Codes ending in 1 only store the current pathName; the matching code ending in 2
			// must come afterwards to display that slot.
			case 11:
				img_path1 = pathName;
				break;
			case 12:
				bm = BitmapFactory.decodeFile(img_path1);
				// Integer ratios of image to screen decide the resample: a 4000-high, 3000-wide
				// image on a 1920x1080 screen gives max(2, 2) = 2 and is decoded again at half
				// size, while a 3000x2000 image gives 1 and is shown as first decoded.
				if (Math.max(bm.getHeight() / height, bm.getWidth() / width) > 1) {
					opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					opt.inSampleSize = Math.max(bm.getHeight() / height, bm.getWidth() / width);

					bm = BitmapFactory.decodeFile(img_path1, opt);

				}
				show_image.setImageBitmap(bm);
				show_image_layout.setVisibility(View.VISIBLE);
				break;
			case 21:
				img_path2 = pathName;
				break;
			// Codes 22 and 32 repeat code 12 for the second and third slots.
			case 22:
				bm = BitmapFactory.decodeFile(img_path2);

				if (Math.max(bm.getHeight() / height, bm.getWidth() / width) > 1) {
					opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					opt.inSampleSize = Math.max(bm.getHeight() / height, bm.getWidth() / width);

					bm = BitmapFactory.decodeFile(img_path2, opt);

				}
				show_image.setImageBitmap(bm);
				show_image_layout.setVisibility(View.VISIBLE);
				break;
			case 31:
				img_path3 = pathName;
				break;
			case 32:
				System.err.println("handler:" + img_path3);
				bm = BitmapFactory.decodeFile(img_path3);
				if (Math.max(bm.getHeight() / height, bm.getWidth() / width) > 1) {
					opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					opt.inSampleSize = Math.max(bm.getHeight() / height, bm.getWidth() / width);

					bm = BitmapFactory.decodeFile(img_path3, opt);

				}
				show_image.setImageBitmap(bm);
				show_image_layout.setVisibility(View.VISIBLE);
				break;

			// Any other code is ignored.
			default:
				break;
			}

		}

	};

	/**
	 * Loads a comment avatar; a bitmap already cached is set at once, and a later download is
	 * applied to whichever row view in comtent_listview now carries this URL as its tag, so a
	 * recycled row showing another comment is left alone.
	 */
	private void GetUrlImage(String imageUrl, final ImageView iv) {
		Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoaderBitmap.ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) comtent_listview.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageBitmap(imageDrawable);
				}
			}
		},true);
		if (cacheImage != null) {
			iv.setImageBitmap(cacheImage);
		}
	}

	/**
	 * Recycles the view's drawing cache, then loads into iv directly with no tag check, which
	 * suits a view that always shows the same URL, such as the header icon; isOpt is passed
	 * through to the loader.
	 */
	private void GetUrlImageCommon(final String imageUrl, final ImageView iv, boolean isOpt) {
		Bitmap previousbitmap = iv.getDrawingCache();
		if (previousbitmap != null && !previousbitmap.isRecycled()) {
			previousbitmap.recycle();
		}
		System.gc();
		Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoaderBitmap.ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (iv != null && imageDrawable != null) {
					iv.setImageBitmap(imageDrawable);
				}
			}
		},isOpt);
		if (cacheImage != null) {
			iv.setImageBitmap(cacheImage);
		}
	}

	/**
	 * Fails with "fail" on a null photo list, any parse or network exception, or a null comment or
	 * applaud list; only "success" updates the screen.
	 */
	class AsyncLoadTopics extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelling here stops doInBackground and onPostExecute from running for this task,
			// so no toast appears when offline.
			if (!Util.hasInternet(ActivityPhotoDetail.this)) {
				this.cancel(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			result = HttpUtil.getURLContent(WebUrlFactory.GetUrlAlbumImagesList(albumID), null, null);
			Util.LogE("随手拍详情" + ":" + result);
			Gson gson = new Gson();
			Type typePic = new TypeToken<ArrayList<EntityPicInfo>>() {
			}.getType();
			// A null result from Gson ends the load before any comment request is sent.
			listPicInfo = gson.fromJson(result, typePic);
			if (listPicInfo == null) {
				return "fail";
			}
			try {
				String date = GlobalData.GetCurDate();
				String signatureUser = Util.MD5(GlobalData.UserID + albumID + "android" + date + "YOUR_SIGN_KEY").substring(8, 24);
				String paramUser = GlobalData.UserID + "@@@@" + albumID + "@@@@" + "android" + "@@@@" + date;

				// The signature takes characters 8 to 23 of the MD5 text, 16 characters, and param
				// carries the same values in clear for the server to check against it.
				String signature = Util.MD5(albumID + "android" + date + "YOUR_SIGN_KEY").substring(8, 24);
				String param = albumID + "@@@@" + "android" + "@@@@" + date;

				{
					String url2 = WebUrlFactory.SERVER_IP + "handlers/album/GetAlbumTopicDiscuzHandler.ashx?signature=" + signature + "&reqParam=" + param;
					String s2 = HttpUtil.getURLContent(url2, null, null);
					Util.LogD("随手拍评论" + ":" + s2);

					Type typeComment = new TypeToken<ArrayList<SheQuTopicCommentEntity>>() {
					}.getType();

					// Replies take the form of a prefix, a bar and JSON; the split stops at the
					// first bar, so "1|[...]" leaves "[...]" in arr[1], and a reply with no bar
					// throws when reading arr[1], which is caught and returns "fail".
					String[] arr = s2.trim().split("\\|", 2);
					// A new entity is made on every load and the applaud block below writes into
					// this same object.
					GlobalData.curTopic = new SheQuTopicEntity();
					try {
						GlobalData.curTopic.listComment = gson.fromJson(arr[1], typeComment);
					} catch (Exception e) {
						e.printStackTrace();
						return "fail";
					}

				}
				{

					String url2 = WebUrlFactory.SERVER_IP + "handlers/album/GetAlbumTopicAdmireHandler.ashx?signature=" + signature + "&reqParam=" + param;
					String s2 = HttpUtil.getURLContent(url2, null, null);

					Util.LogD("点赞" + ":" + s2);

					GlobalData.curTopic.listApplaud.clear();
					Type typeApplaud = new TypeToken<ArrayList<SheQuTopicApplaudEntity>>() {
					}.getType();

					String[] arr = s2.trim().split("\\|", 2);

					try {
						GlobalData.curTopic.listApplaud = gson.fromJson(arr[1], typeApplaud);
					} catch (Exception e) {
						e.printStackTrace();
						return "fail";
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				return "fail";
			}
			// Gson can yield null for either list, which counts as failure here.
			return GlobalData.curTopic.listComment == null || GlobalData.curTopic.listApplaud == null ? "fail" : "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				// The adapter gets its own shallow copy, so a later reload reassigning listPicInfo
				// does not change the grid's list.
				adapterPic.list = (ArrayList<EntityPicInfo>) listPicInfo.clone();
				adapterPic.notifyDataSetChanged();

				// Title and time come from GlobalData.curPic, which this class never sets.
				tv_content.setText(GlobalData.curPic.Title);
				tv_time.setText(GlobalData.curPic.OccurTime);

				// Both counts are the sizes of the lists just parsed.
				tv_applaud_count.setText("赞(" + GlobalData.curTopic.listApplaud.size() + ")");
				tv_comment_count.setText("评论(" + GlobalData.curTopic.listComment.size() + ")");

				// A new adapter per load rebuilds the whole comment list from the fresh data.
				CommentListAdapter commentListAdapter = new CommentListAdapter(ActivityPhotoDetail.this, GlobalData.curTopic.listComment);
				comtent_listview.setAdapter(commentListAdapter);

			} else {

				Toast.makeText(ActivityPhotoDetail.this, "暂时没有数据", Toast.LENGTH_LONG).show();
			}

		}
	}


	class AsyncSendComment extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Util.hasInternet(ActivityPhotoDetail.this)) {
				this.cancel(true);
			} else {
				String str = ed_comment_content.getText().toString().trim();
				// A blank or whitespace-only comment is refused with a toast and the task is
				// cancelled before any request.
				if (str.equals("")) {
					Util.createToast(ActivityPhotoDetail.this, "评论内容不能为空!", Toast.LENGTH_LONG).show();
					this.cancel(true);
					return;
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The untrimmed text is sent; trimming served only the empty check.
			String content = ed_comment_content.getText().toString();

			// The service's result is not inspected, so onPostExecute clears the box, reloads and
			// shows its toast whenever this returns.
			districtTopicCommentService.DiscussAlbumTopic(content, albumID, GlobalData.UserID);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.err.println("刷新");
			ed_comment_content.setText("");
			// Reloading brings the new comment and updated counts onto the screen.
			new AsyncLoadTopics().execute();

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed_comment_content.getWindowToken(), 0);


			Toast.makeText(ActivityPhotoDetail.this, "操作成功", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Deletes the comment whose InnerID arrives as params[0], taken from the delete button's tag.
	 */
	class AsyncDeleteComment extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Util.hasInternet(ActivityPhotoDetail.this)) {
				this.cancel(true);
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String date = GlobalData.GetCurDate();
			// Signed over the comment id alone, in the same scheme as the other requests.
			String signature = Util.MD5(params[0] + "android" + date + "YOUR_SIGN_KEY").substring(8, 24);
			String param = params[0] + "@@@@" + "android" + "@@@@" + date;
			String url = WebUrlFactory.SERVER_IP + "handlers/album/DeleteAlbumTopicHandler.ashx?signature=" + signature + "&reqParam=" + param;
			String result = HttpUtil.getURLContent(url, null, null);
			Util.LogE("删除评论:" + result);
			// Only a body equal to "true", ignoring case, counts as success; only then is the
			// screen reloaded.
			if (result.equalsIgnoreCase("true")) {
				return "success";
			} else {
				return "fail";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("success")) {
				Util.createToast(ActivityPhotoDetail.this, "删除成功", Toast.LENGTH_SHORT).show();
				new AsyncLoadTopics().execute();
			} else {

				Util.createToast(ActivityPhotoDetail.this, "删除失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	class AsyncAdmire extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Util.hasInternet(ActivityPhotoDetail.this)) {
				this.cancel(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {

			String date = GlobalData.GetCurDate();
			// Here the signature covers albumID, then UserID, and param keeps the same order.
			String signature = Util.MD5(albumID + GlobalData.UserID + "android" + date + "YOUR_SIGN_KEY").substring(8, 24);
			String param = albumID + "@@@@" + GlobalData.UserID + "@@@@" + "android" + "@@@@" + date;
			String url = WebUrlFactory.SERVER_IP + "handlers/album/AdmireAlbumTopicHandler.ashx?signature=" + signature + "&reqParam=" + param;
			String result = HttpUtil.getURLContent(url, null, null);
			Util.LogD(result);
			System.err.println("---------doInBackground");
			String[] arr = result.trim().split("\\|", 2);
			// Returns "success" whatever the reply holds, so a reload always follows.
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			new AsyncLoadTopics().execute();

		}
	}


	/**
	 * Holds the list reference it is given, GlobalData.curTopic.listComment at creation, without
	 * copying it.
	 */
	public class CommentListAdapter extends BaseAdapter {

		private List<SheQuTopicCommentEntity> commentList = new ArrayList<SheQuTopicCommentEntity>();
		private LayoutInflater inflater;
		private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

		public CommentListAdapter(Activity activity, List<SheQuTopicCommentEntity> commentList) {
			this.commentList = commentList;
			inflater = activity.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null instead of throwing.
			return position >= getCount() ? null : commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.topics_comtent_listview, null);

			}

			// Each bind looks up the row's views afresh instead of reading a holder from the tag.
			convertView.setTag(position);
			ViewHolderComment viewHolder;
			SheQuTopicCommentEntity comment = (SheQuTopicCommentEntity) getItem(position);
			viewHolder = new ViewHolderComment();

			viewHolder.tv_writer = ((TextView) convertView.findViewById(R.id.tv_writer));

			viewHolder.tv_content = ((TextView) convertView.findViewById(R.id.tv_content));
			viewHolder.tv_content = ((TextView) convertView.findViewById(R.id.tv_content));

			viewHolder.tv_time = ((TextView) convertView.findViewById(R.id.tv_time));
			viewHolder.iv_user_icon = ((ImageView) convertView.findViewById(R.id.iv_user_icon));
			viewHolder.tv_delete = ((TextView) convertView.findViewById(R.id.tv_delete));

			viewHolder.tv_time.setText(comment.OccurTime);
			viewHolder.tv_writer.setText(comment.UserName);
			viewHolder.tv_content.setText(comment.Comment);
			// The tag must be set before GetUrlImage so its callback can find this view by URL; a
			// recycled row gets the new URL, so a late download for its old comment no longer
			// matches.
			viewHolder.iv_user_icon.setTag(comment.NavigationUrl);
			GetUrlImage(comment.NavigationUrl, viewHolder.iv_user_icon);
			// The click handler reads this tag back with toString and passes it to
			// AsyncDeleteComment.
			viewHolder.tv_delete.setTag(comment.InnerID);
			// The delete button shows only on comments whose UserID equals the signed-in
			// GlobalData.UserID.
			if (comment.UserID.equals(GlobalData.UserID)) {
				viewHolder.tv_delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_delete.setVisibility(View.GONE);
			}
			viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AsyncDeleteComment().execute(v.getTag().toString());
				}
			});

			return convertView;
		}

		class ViewHolderComment {

			public ImageView iv_user_icon;



			public TextView tv_writer;

			public TextView tv_content;

			public TextView tv_delete;


			public TextView tv_time;
		}
	}

	/**
	 * Stored in each grid cell's tag so the views are looked up only when the cell is first
	 * inflated.
	 */
	class ViewHolder {
		private ImageView iv_user, iv_hot;

		private LinearLayout layout_pic_name;

		private TextView tv_pic_name;

		private ThumbImageView iv_pic;
	}

	private ArrayList<String> picsList;

	/**
	 * Feeds gv_pics; list is replaced from AsyncLoadTopics and the inflater is created on first
	 * use.
	 */
	class AdapterPic extends BaseAdapter {
		ArrayList<EntityPicInfo> list = new ArrayList<EntityPicInfo>();

		public AdapterPic(Context context) {
			ctx = context;
		}

		private Context ctx;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// No bounds check, unlike CommentListAdapter.getItem.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater mInflater;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(ctx);
				}

				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_pics, null);

					// Sets each new cell to a square of half windowWidth.
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(windowWidth / 2, windowWidth / 2);
					convertView.setLayoutParams(params);
					holder = new ViewHolder();

					holder.iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);
					holder.iv_pic = (ThumbImageView) convertView.findViewById(R.id.iv_pic);
					holder.tv_pic_name = (TextView) convertView.findViewById(R.id.tv_pic_name);
					holder.tv_pic_name.setVisibility(View.GONE);
					holder.layout_pic_name = (LinearLayout) convertView.findViewById(R.id.layout_pic_name);
					holder.layout_pic_name.setVisibility(View.GONE);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The listener is rebuilt on every bind so it captures the current position.
				holder.iv_pic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Bundle b = new Bundle();

						// Build the list of large-image URLs for the pager
						JSONArray jsonarr = new JSONArray();
						try {
							for (int i = 0; i < list.size(); i++) {
								JSONObject obj = new JSONObject();
								String imageUrl = list.get(i).PicSrc;
								// Inserts "_big" before the last dot, turning ".../photo.jpg" into
								// ".../photo_big.jpg"; the URL needs a dot after its last slash
								// for this to hold.
								imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("."))
										+ "_big"
										+ imageUrl.substring(imageUrl.lastIndexOf("."));

								String name = FileUtil.getFileNameFromUrl(imageUrl);
								// Only the file name is URL-encoded, so "my pic_big.jpg" becomes
								// "my+pic_big.jpg" while the path before the last slash is kept as
								// is.
								imageUrl = imageUrl.substring(0, imageUrl.lastIndexOf("/") + 1) + URLEncoder.encode(name);

								obj.put("pic", imageUrl);
								jsonarr.put(obj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The tapped position goes as a string next to the JSON array of every
						// picture in the list.
						b.putString("index", position + "");
						b.putString("pics", jsonarr.toString());
						Util.startActivity(ActivityPhotoDetail.this, ViewPagerActivity.class, b, false);


					}
				});
				// Setting the tag before loading lets the callback match this cell, and clearing
				// the drawable keeps a recycled cell from showing its old picture.
				holder.iv_pic.setTag(list.get(position).PicSrc);
				holder.iv_pic.setImageDrawable(null);
				String imageUrl = list.get(position).PicSrc;
				// URLs without a file name are not loaded, leaving the cell blank.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoaderBitmap.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) gv_pics.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					},true);
					if (cachedImage != null) {
						holder.iv_pic.setImageBitmap(cachedImage);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;

		}
	}
}
