/*
 * Runs the app's main screen: a bottom bar whose four tab icons switch among four lazily created
 * fragments in one container, plus a fifth icon that opens a notice-board web page. On creation it
 * reads the starting tab from the intent extra "no" and warns when there is no network. It loads
 * the saved user fields from the "user" preferences into GlobalData, starts push, and launches
 * background tasks for the push flag, install count, update check and welcome advertisement. An
 * update flows from AsyncCheckUpdate through the confirm dialog to startDownloadApk, and the
 * completion receiver checks status and signature before handing the APK to the installer. Back
 * must be pressed twice within two seconds to finish.
 */
package com.mirerio.yuanhe.activity.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.activity.login.LoginActivity;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityAdvertisementImage;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncImageLoaderBitmap;
import utils.FileUtil;
import utils.HttpUtil;
import utils.ImageUtil;
import utils.PushUtils;
import utils.Util;
import utils.VersionUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences sharedPreferences;
	/**
	 * The first four icons double as tab selectors; clearSelection resets them to their _01 images
	 * and setTabSelection switches the chosen one to its _02 image.
	 */
	private ImageView iv_main, iv_pic, iv_joke, iv_me, iv_chat, me_card_img;
	/**
	 * Each tab fragment stays null until its tab is first chosen; after that it is kept and only
	 * hidden or shown, so its state survives tab switches.
	 */
	private TabMainActivity tabMainActivity;
	private TabPicActivity tabPicActivity;
	private TabJokeActivity tabJokeActivity;
	private TabMeActivity tabMeActivity;
	private FragmentManager fragmentManager;
	private ImageUtil mImageUtil;
	private final String PIC_NAME = "yuanhe_avatar.jpg";
	private final String PIC_NAME_TEMP = "yuanhe_avatar_temp.jpg";
	private final int PIC_WIDTH = 150;
	private final int PIC_HEIGHT = 150;

	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Tab index to open first; it falls back to 0 when the launching intent has no extras, because
	 * getExtras() then returns null and the resulting exception is caught.
	 */
	private int no;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try {
			no = getIntent().getExtras().getInt("no");
		} catch (Exception e) {
			no = 0;
		}
		// The dialog does not stop startup: views, push, tabs and the background tasks below still
		// run, and both of its buttons finish the activity.
		if (!Util.hasInternet(this)) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("信息提示！");
			dialogBuilder.setMessage("网络异常，无法连接服务器！请到系统设置界面配置网络！");
			dialogBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_SETTINGS);
							// NEW_TASK lets the settings screen open in its own task, since this
							// activity finishes right after starting it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								intent.setAction(Settings.ACTION_SETTINGS);
								try {
									startActivity(intent);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							finish();
						}
					});
			dialogBuilder.setNegativeButton("关闭",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			AlertDialog dialog = dialogBuilder.create();
			dialog.show();
		}
		// initViews must run before setTabSelection, which changes the icons it looks up, and
		// fragmentManager must be set before the first transaction.
		initViews();
		initPush();

		fragmentManager = getFragmentManager();
		new AsyncGetAdvertisement().execute();
		setTabSelection(no);

		// Publishes this activity in GlobalData.rootContext so other code can reach it as a
		// context.
		GlobalData.rootContext = this;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void clearData() {

	}

	/**
	 * The push API key is read by PushUtils.getMetaValue under the name BAIDU_PUSH_API_KEY and
	 * passed to PushManager.startWork with the application context.
	 */
	private void initPush() {
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

		// Push: 无账号初始化，用api key绑定
		PushManager.startWork(getApplicationContext(),
				0,
				PushUtils.getMetaValue(MainActivity.this, "BAIDU_PUSH_API_KEY"));
	}

	private void initViews() {
		VersionUtil.InitVersionInfo(this);
		// 初始化head操作
		mImageUtil = new ImageUtil(this, PIC_WIDTH, PIC_HEIGHT, PIC_NAME,
				PIC_NAME_TEMP);

		iv_main = (ImageView) findViewById(R.id.iv_main);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_joke = (ImageView) findViewById(R.id.iv_joke);
		iv_me = (ImageView) findViewById(R.id.iv_me);
		iv_chat = (ImageView) findViewById(R.id.iv_chat);
		sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		// Missing keys become empty strings; the personal tab in onClick tests whether InnerID is
		// present rather than reading these values.
		GlobalData.UserID = sharedPreferences.getString("InnerID", "");
		GlobalData.UserName = sharedPreferences.getString("UserName", "");
		GlobalData.NavigationUrl = sharedPreferences.getString("NavigationUrl",
				"");
		GlobalData.DistrictName = sharedPreferences.getString("DistrictName",
				"");
		GlobalData.DistrictID = sharedPreferences.getString("DistrictID", "");
		me_card_img = (ImageView) findViewById(R.id.me_card_img);
		iv_main.setOnClickListener(this);
		iv_me.setOnClickListener(this);
		iv_chat.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		iv_joke.setOnClickListener(this);

		// The update check uses the thread pool executor, so it need not wait behind the two tasks
		// below, which use execute() and so run one after another on the default serial executor.
		checkUpdateApk();

		new AsyncGetReceivePush().execute();

		new AsyncAddInstallCount().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main:
			setTabSelection(0);
			break;
		case R.id.iv_pic:
			setTabSelection(1);
			break;
		case R.id.iv_joke:
			setTabSelection(2);
			break;
		case R.id.iv_me:
			// Only a stored InnerID opens the personal tab; otherwise a toast is shown and
			// LoginActivity is started, with true passed to Util.startActivity.
			if (sharedPreferences.contains("InnerID")) {
				setTabSelection(3);
			} else {
				Toast.makeText(this, "该功能仅对登录用户开放！", 1000).show();
				Util.startActivity(this, LoginActivity.class, true);
			}

			break;
		case R.id.iv_chat:
			Bundle bundle = new Bundle();
			bundle.putString("UrlsName",
					WebUrlFactory.SERVER_IP + "client/list.aspx?tag=ggl");
			bundle.putString("title", "公告栏");
			Util.startActivity(this, LbymActivity.class, bundle, false);
			break;

		default:
			break;
		}

	}

	// 按两次退出
	private boolean isExit = false;

	/**
	 * Back is consumed here and routed to exit(); every other key keeps its default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first press sets isExit and shows a toast, and mHandler clears the flag 2000 ms later.
	 * For example, presses at 0 s and 1.5 s finish the activity, while presses at 0 s and 2.5 s
	 * only show the toast again.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					R.string.common_exit_repeat_press, Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}

	/**
	 * Any message clears isExit; exit() only ever sends message 0 with the 2000 ms delay.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * 根据传入的index参数来设置选中的tab页
	 * 
	 * @param index
	 *            每个tab页对应的下标，0表示首页，1表示拍客，2表示笑话，其他表示个人中心
	 */
	public void setTabSelection(int index) {
		// 首先清除所有的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏所有fragment
		hideFragments(transaction);
		// Any index other than 0 to 2 falls through to the personal tab.
		switch (index) {
		case 0:
			// 当点击首页时，修改图片
			iv_main.setImageResource(R.drawable.btn_home_02);
			// Creating and adding the fragment only on first use, and merely showing it
			// afterwards, keeps one instance per tab in foot_framelayout instead of stacking new
			// copies.
			if (tabMainActivity == null) {
				// 如果tabMainActivity为空，则创建一个并添加到界面上
				tabMainActivity = new TabMainActivity();
				transaction.add(R.id.foot_framelayout, tabMainActivity);
			} else {
				// 如果tabMainActivity已存在，则将其显示出来
				transaction.show(tabMainActivity);
			}
			break;
		case 1:
			// 当点击拍客时，修改图片
			iv_pic.setImageResource(R.drawable.btn_photograph_02);
			if (tabPicActivity == null) {
				// 如果tabPicActivity为空，则创建一个并添加到界面上
				tabPicActivity = new TabPicActivity();
				transaction.add(R.id.foot_framelayout, tabPicActivity);
			} else {
				// 如果tabPicActivity已存在，则将其显示出来
				transaction.show(tabPicActivity);
			}
			break;
		case 2:
			// 当点击笑话时，修改图片
			iv_joke.setImageResource(R.drawable.btn_study_02);
			if (tabJokeActivity == null) {
				// 如果TabJokeActivity为空，则创建一个并添加到界面上
				tabJokeActivity = new TabJokeActivity();
				transaction.add(R.id.foot_framelayout, tabJokeActivity);
			} else {
				// 如果TabJokeActivity已存在，则将其显示出来
				transaction.show(tabJokeActivity);
			}
			break;
		case 3:
		default:
			// 当点击个人中心时，修改图片
			iv_me.setImageResource(R.drawable.btn_i_02);
			if (tabMeActivity == null) {
				// 如果tabMeActivity为空，则创建一个并添加到界面上
				tabMeActivity = new TabMeActivity();
				transaction.add(R.id.foot_framelayout, tabMeActivity);
			} else {
				// 如果tabMeActivity已存在，则将其显示出来
				transaction.show(tabMeActivity);
			}
			break;
		}
		// Commit is asynchronous: the hides, the show or add and the icon state take effect
		// together when the main thread runs the transaction.
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		iv_main.setImageResource(R.drawable.btn_home_01);
		iv_pic.setImageResource(R.drawable.btn_photograph_01);
		iv_joke.setImageResource(R.drawable.btn_study_01);
		iv_me.setImageResource(R.drawable.btn_i_01);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Tabs never opened are still null and are skipped; only fragments already added can be
		// hidden.
		if (tabMainActivity != null) {
			transaction.hide(tabMainActivity);
		}
		if (tabPicActivity != null) {
			transaction.hide(tabPicActivity);
		}
		if (tabJokeActivity != null) {
			transaction.hide(tabJokeActivity);
		}
		if (tabMeActivity != null) {
			transaction.hide(tabMeActivity);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public Dialog dialog;
	DownloadManager downloadmanager;
	/**
	 * -1 means nothing has been enqueued yet; it doubles as the sign that the receiver is not
	 * registered, which startDownloadApk and onDestroy rely on.
	 */
	private long downloadId = -1;
	public static final String UPDATE_APKNAME = "";
	public static int nowApk_Code = 0;

	/**
	 * 检查版本更新
	 */
	@SuppressLint("InlinedApi")
	private void checkUpdateApk() {
		new AsyncCheckUpdate()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void startDownloadApk() {
		// The receiver is registered once, on the first confirmed download, and reacts only to
		// the latest request's ID; onDestroy unregisters it.
		if (downloadId == -1) {
			registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// GlobalData.URL_NEW_VERSION is filled by AsyncCheckUpdate before the dialog that leads
		// here appears.
		DownloadManager.Request req = new DownloadManager.Request(
				Uri.parse(GlobalData.URL_NEW_VERSION));
		req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		req.setAllowedOverRoaming(false);
		req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// The target is yuanhe.apk under Constant.SAVE_PATH, the same path that updateAndInstall
		// later checks and installs.
		req.setDestinationUri(Uri.fromFile(new File(Constant.SAVE_PATH
				+ "yuanhe.apk")));
		// Each confirmed download overwrites downloadId, so completion broadcasts for earlier
		// requests no longer match in the receiver.
		downloadId = downloadmanager.enqueue(req);
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws, so it is only done once a
		// download has been enqueued.
		if (downloadId != -1) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 完成下载的id
			long downid = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			// Only this app's update download is installed, and only when it succeeded.
			if (downid != downloadId) {
				return;
			}
			int status = queryDownloadStatusSingle(downid);
			Util.LogE("最终下载状态:" + status);
			Util.LogE("8");
			// Any other status, for example STATUS_FAILED, is only logged and nothing is
			// installed.
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				updateAndInstall();
			}
		}
	};

	/**
	 * 获取下载状态
	 */
	private int queryDownloadStatusSingle(long id) {
		// Filters on the single ID and reads COLUMN_STATUS from the first row of the cursor that
		// DownloadManager returns.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id); // 根据下载的ID 可以添加多个
		Cursor c = downloadmanager.query(query); // 通过下载的id查找
		int status = -1;
		// The status stays -1 when the cursor is empty, that is, for an unknown download.
		if (c != null && c.moveToFirst()) {
			// 下载状态，查不到时为-1
			status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		}
		c.close();
		return status;
	}

	/**
	 * 显示版本更新对话框
	 */
	private void showUpdateApkDialog() {

		// nowApk_Code is only stored; nothing reads it, and the dialog text does not depend on it.
		nowApk_Code = VersionUtil.getCurrentVerCode(this);
		StringBuffer sb = new StringBuffer();

		sb.append(getString(R.string.welcome_dialog_version_msg));

		dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.welcome_dialog_version_title)
				.setMessage(sb.toString())
				.setPositiveButton(R.string.welcome_dialog_version_confirm,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								startDownloadApk();
							}
						})
				.setNegativeButton(R.string.welcome_dialog_version_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Installs only an archive that passes hasOwnSignature; otherwise it logs and returns, leaving
	 * the file in place.
	 */
	private void updateAndInstall() {
		File apkFile = new File(Constant.SAVE_PATH + "yuanhe.apk");
		if (!hasOwnSignature(apkFile)) {
			Util.LogE("安装包签名不匹配");
			return;
		}
		// 执行新安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses, has this app's package name and at least one
	 * signature, and its signature array equals the installed app's element by element. Any
	 * exception gives false, as does a same-named package signed with a different key.
	 */
	private boolean hasOwnSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return archive != null
					&& getPackageName().equals(archive.packageName)
					&& archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Expects an answer such as "true|1", which sets GlobalData.receivePush to 1. "true|x" fails
	 * to parse and sets it to 0, and an answer without "true" leaves it unchanged. The
	 * "success"/"fail" result is ignored by onPostExecute.
	 */
	class AsyncGetReceivePush extends AsyncTask<String, Void, String> {
		String receive = "1";

		@Override
		protected String doInBackground(String... params) {
			String urlResult = HttpUtil.getURLContent(
					WebUrlFactory.GetReceivePush(), null, null);
			Util.LogE("GetReceivePush :" + urlResult);
			try {
				if(urlResult.contains("true")){
					GlobalData.receivePush = Integer.parseInt(urlResult.split("\\|")[1]);
				}
			} catch (Exception e) {				
				GlobalData.receivePush = 0;
			}
			return urlResult.equalsIgnoreCase("true") ? "success" : "fail";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	class AsyncAddInstallCount extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Sends GetDeviceID's value through GetUrlInstallCount and only logs the server's
			// answer; the task returns "success" whatever comes back.
			System.err.println(GetDeviceID());
			String addresult = HttpUtil.getURLContent(
					WebUrlFactory.GetUrlInstallCount(GetDeviceID()), null, null);
			System.err.println("instllcount:" + addresult);
			return "success";
		}
	}

	class AsyncCheckUpdate extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result;
			// Parses an answer shaped like "flag|{json}" and reads Version and DownloadUrl from
			// the JSON part. Version must equal CUR_VERSION_NAME exactly, so for example "1.2"
			// against "1.2.0" counts as outdated.
			if (Util.hasInternet(MainActivity.this)) {
				String urlResult = HttpUtil.getURLContent(
						WebUrlFactory.GetUrlCheckVersion(), null, null);
				try {
					String[] arr = urlResult.split("\\|");
					JSONObject data = new JSONObject(arr[1]);
					String latestVersion = data.optString("Version");
					GlobalData.IS_LATEST_VERSION = latestVersion
							.equals(GlobalData.CUR_VERSION_NAME);
					GlobalData.URL_NEW_VERSION = data.optString("DownloadUrl");
					result = "success";
				} catch (Exception ex) {
					ex.printStackTrace();
					result = "fail";
				}

			} else {
				result = "fail";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.err.println(result);
			// The dialog depends only on IS_LATEST_VERSION, not on result, so after a "fail" it
			// follows whatever value the flag already held.
			if (!GlobalData.IS_LATEST_VERSION)
				showUpdateApkDialog();
		}
	}

	/**
	 * Expects "true|[...]" holding a JSON array of advertisement images. Only the first entry
	 * whose Type is "welcome" is handled: if its file, named from its Src URL, is missing in
	 * SDCARD_AD_DIR, the directory is cleared and the image is downloaded on a new thread.
	 */
	class AsyncGetAdvertisement extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return HttpUtil.getURLContent(
					WebUrlFactory.getUrlAdvertisement(), null, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.err.println("result:" + result);
			String[] arr = result.split("\\|");
			if (arr[0].equals("true") && arr.length > 1) {
				boolean bool = arr[1].equals("[]");
				try {
					if (!bool) {
						JSONArray jsonArray = new JSONArray(arr[1]);
						EntityAdvertisementImage image;
						Gson gson = new Gson();
						for (int i = 0; i < jsonArray.length(); i++) {
							image = gson.fromJson(jsonArray.getString(i),
									EntityAdvertisementImage.class);
							if (image.Type.equals("welcome")) {
								// The anonymous thread needs a final copy, since image is
								// reassigned by the loop.
								final EntityAdvertisementImage img = image;
								String fileName = FileUtil
										.getFileNameFromUrl(image.Src);
								File imgFile = new File(Constant.SDCARD_AD_DIR
										+ fileName);
								if (!imgFile.exists()) {
									try {
										// Deleting the whole directory first drops older ad
										// images, so only the current welcome image is kept.
										FileUtil.deleteDir(new File(
												Constant.SDCARD_AD_DIR));
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									new File(Constant.SDCARD_AD_DIR).mkdirs();
									new Thread() {
										@Override
										public void run() {
											super.run();
											try {
												AsyncImageLoaderBitmap
														.loadImageFromUrl(
																img.Src,
																new File(
																		Constant.SDCARD_AD_DIR
																				+ FileUtil
																						.getFileNameFromUrl(img.Src)),
																false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
								}
								// The loop stops at the first welcome entry whether or not a
								// download was started, so later welcome entries are never looked
								// at.
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
