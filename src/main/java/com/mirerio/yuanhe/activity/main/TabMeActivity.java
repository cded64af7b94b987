/*
 * Shows the signed-in user's profile on one panel and the user's own, replied and favourite
 * community topics on another, switched by four tab buttons. The profile is read from the "user"
 * SharedPreferences, and edits to name and signature go to ChangeInFoActivity. A new avatar comes
 * from the camera or gallery, is cropped to a square file on external storage, then Base64-encoded
 * and uploaded by AsyncUpdateImg. Topic lists are fetched by AsyncLoadTopics with a signed query
 * string. They are cached in GlobalData per type, and the adapter is always given a copy of the
 * cached list before a refresh. The avatar steps rely on onActivityResult setting the uri and
 * resolver fields before the upload task reads them on a background thread.
 */
package com.mirerio.yuanhe.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.login.LoginActivity;
import com.mirerio.yuanhe.activity.topic.ActivityTopicsDetail;
import com.mirerio.yuanhe.activity.user.ChangeInFoActivity;
import com.mirerio.yuanhe.data.Constant;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.SheQuTopicEntity;
import com.mirerio.yuanhe.entity.SheQuTopicPicEntity;
import com.mirerio.yuanhe.webservice.UserLogoService;
import com.mirerio.yuanhe.webservice.WebUrlFactory;
import com.mirerio.yuanhe.widget.WiperSwitch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

import utils.AsyncImageLoaderBitmap;
import utils.AsyncImageLoaderBitmap.ImageCallback;
import utils.FileUtil;
import utils.HttpUtil;
import utils.Util;

/**
 * Keeps no topic data of its own between visits; the lists live in GlobalData, and the district
 * name and push flag are read from and written back to GlobalData as well.
 */
public class TabMeActivity extends Fragment {
	/**
	 * Folder under the external storage root that holds both the temporary camera shot and the
	 * final cropped avatar.
	 */
	public static final String DIR_NAME = "yuanhe";
	private final String PIC_NAME = "yuanhe.jpg";
	/**
	 * The camera writes its full-size picture here; the crop step then reads this file and writes
	 * its result to PIC_NAME.
	 */
	private final String PIC_NAME_TEMP = "yuanhe_temp.jpg";
	/**
	 * Together with PIC_HEIGHT this is passed as outputX/outputY to every crop intent, with aspect
	 * 1:1, so the requested avatar is 150 by 150.
	 */
	private final int PIC_WIDTH = 150;
	private final int PIC_HEIGHT = 150;
	private View contactsLayout;
	private LinearLayout layout_info; // 个人资料的布局
	private ListView lv_topics; // 我的帖子
	private TextView tv_version; // 当前的版本
	private TextView me_card_name;
	private ImageView me_card_img;
	private TextView me_card_sign;
	private TextView me_name;
	private TextView me_sign;
	private ImageView me_touxiang;
	private TextView me_shequ;
	private Button me_exit;
	private RelativeLayout me_card_relativelayout;
	private RelativeLayout me_name_relativelayout;
	private RelativeLayout me_sign_relativelayout;
	private RelativeLayout me_touxiang_relativelayout;
	private RelativeLayout me_shequ_relativelayout;
	private ImageView btn_back;
	private ImageView btn_me_info; // 我的信息
	private ImageView btn_me_topic; // 我发布的
	private ImageView btn_me_reply; // 我评论的
	private ImageView btn_me_fav; // 我的收藏
	private WiperSwitch switch_receive; // 消息接收开关
	public SharedPreferences sharedPreferences;
	/**
	 * Filled on the background thread of AsyncUpdateImg with the decoded cropped file; it stays
	 * null when decoding fails, and the upload is then skipped.
	 */
	private Bitmap bitmap = null;
	private AdapterTopics adapterTopic;
	/**
	 * Holds whatever the image loader returned straight away for the avatar URL, which may be null
	 * until its callback runs.
	 */
	private Bitmap bm = null;
	private UserLogoService userLogoService = new UserLogoService();
	// 用户信息相关
	private String innerID;
	private String userName;
	private String userID;
	private String password;
	private String telephone;
	private String email;
	private String description;
	private String isLocked;
	private String isChangePwd;
	private String lastLogin;
	private String navigationUrl;
	private String add_Time;
	private String update_Time;
	private String jobName;
	private String districtID;
	private String districtName;
	private String birthday;
	private String imgName;
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();
	/**
	 * Chosen tab for the list: 1 own topics, 2 replied, 3 favourites. Each AsyncLoadTopics copies
	 * the value when it is created, so a later tab change does not alter which request it sends.
	 */
	private int LIST_TOPIC_TYPE = 1; // 帖子的类型：1:我发布的 2：我回复的 3：我的收藏

	/**
	 * init must run before getUserInfo, because getUserInfo writes into the views that init looks
	 * up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactsLayout = inflater
				.inflate(R.layout.activity_tab_me, container, false);
		init();
		getUserInfo();
		return contactsLayout;

	}

	private void init() {
		layout_info = (LinearLayout) contactsLayout
				.findViewById(R.id.layout_info);
		lv_topics = (ListView) contactsLayout.findViewById(R.id.lv_topics);
		tv_version = (TextView) contactsLayout.findViewById(R.id.tv_version);

		me_card_name = (TextView) contactsLayout
				.findViewById(R.id.me_card_name);

		me_card_img = (ImageView) contactsLayout.findViewById(R.id.me_card_img);
		me_card_sign = (TextView) contactsLayout
				.findViewById(R.id.me_card_sign);

		me_name = (TextView) contactsLayout.findViewById(R.id.me_name);
		me_sign = (TextView) contactsLayout.findViewById(R.id.me_sign);
		me_touxiang = (ImageView) contactsLayout.findViewById(R.id.me_touxiang);
		me_shequ = (TextView) contactsLayout.findViewById(R.id.me_shequ);
		me_exit = (Button) contactsLayout.findViewById(R.id.me_exit);
		me_card_relativelayout = (RelativeLayout) contactsLayout
				.findViewById(R.id.me_card);
		me_name_relativelayout = (RelativeLayout) contactsLayout
				.findViewById(R.id.me_name_relativelayout);
		me_sign_relativelayout = (RelativeLayout) contactsLayout
				.findViewById(R.id.me_sign_relativelayout);
		me_touxiang_relativelayout = (RelativeLayout) contactsLayout
				.findViewById(R.id.me_touxiang_relativelayout);
		me_shequ_relativelayout = (RelativeLayout) contactsLayout
				.findViewById(R.id.me_shequ_relativelayout);
		btn_back = (ImageView) contactsLayout
				.findViewById(R.id.shequlistview_head_back);
		me_shequ.setText(GlobalData.DistrictName);

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		me_card_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(me_card_name.getText().toString(),
						"修改昵称", "UserName", innerID);
			}
		});
		me_card_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the card image and the avatar row open this same dialog. The negative
				// button is the gallery, whose result comes back as HANDLE_PIC; the positive
				// button is the camera, whose result comes back as CAPTURE_PIC.
				new AlertDialog.Builder(getActivity())
						.setTitle("设置头像...")
						.setNegativeButton("相册",
								new DialogInterface.OnClickListener() {
									// 相册
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										System.err.println("相册");
										getAndCropPhoto();
									}
								})
						.setPositiveButton("拍照",
								new DialogInterface.OnClickListener() {
									// 相机
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										System.err.println("相机");
										// The camera is told to write to the temp file, so
										// onActivityResult can find the shot by the same path
										// instead of reading it from the returned intent.
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(createImageFile(
														DIR_NAME, PIC_NAME_TEMP)));
										startActivityForResult(intent,
												CAPTURE_PIC);
									}
								}).show();

			}
		});
		me_card_sign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(me_card_sign.getText().toString(),
						"修改签名", "Description", innerID);
			}
		});
		// 按钮的点击监听
		me_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						getActivity());
				dialogBuilder.setCancelable(true);
				dialogBuilder.setNegativeButton("取消", null);
				dialogBuilder.setTitle("提示");
				dialogBuilder.setMessage("确定退出?");
				// Confirming finishes both the root activity held in GlobalData and the host
				// activity. It then wipes every key in the "user" preferences, so a later
				// getUserInfo would read only empty strings, and it opens the login screen.
				dialogBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((Activity)GlobalData.rootContext).finish();
								getActivity().finish();
								sharedPreferences = getActivity()
										.getSharedPreferences("user",
												Context.MODE_PRIVATE);
								sharedPreferences.edit().clear().commit();

								Intent intent = new Intent();

								intent.setClass(getActivity(),
										LoginActivity.class);

								startActivity(intent);

								System.err.println("已删");
							}
						});
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();
			}
		});
		// 按钮的点击监听
		me_name_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(me_card_name.getText().toString(),
						"修改昵称", "UserName", innerID);
			}
		});
		// 按钮的点击监听
		me_sign_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StartChangeInfoActivity(me_card_sign.getText().toString(),
						"修改签名", "Description", innerID);
			}
		});
		// 按钮的点击监听
		me_touxiang_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.err.println("me_touxiang_relativelayout");
				new AlertDialog.Builder(getActivity())
						.setTitle("设置头像...")
						.setNegativeButton("相册",
								new DialogInterface.OnClickListener() {
									// 相册
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										System.err.println("相册");
										getAndCropPhoto();
									}
								})
						.setPositiveButton("拍照",
								new DialogInterface.OnClickListener() {
									// 相机
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										System.err.println("相机");
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(createImageFile(
														DIR_NAME, PIC_NAME_TEMP)));
										startActivityForResult(intent,
												CAPTURE_PIC);
									}
								}).show();
			}
		});
		// 按钮的点击监听
		me_shequ_relativelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳到切换社区界面
				Intent intent = new Intent();
				intent.setClass(getActivity(), SheQuListActivity.class);
				startActivity(intent);

			}
		});

		tv_version.setText("版本:" + GlobalData.CUR_VERSION_NAME);
		btn_me_info = (ImageView) contactsLayout.findViewById(R.id.btn_me_info);
		btn_me_topic = (ImageView) contactsLayout
				.findViewById(R.id.btn_me_topic);
		btn_me_reply = (ImageView) contactsLayout
				.findViewById(R.id.btn_me_reply);
		btn_me_fav = (ImageView) contactsLayout.findViewById(R.id.btn_me_fav);
		// Each tab handler gives its own button the selected drawable and a plain orange
		// background, and resets the other three to their selector drawables, so exactly one tab
		// looks active.
		btn_me_info.setOnClickListener(new OnClickListener() { // 我的信息

					@Override
					public void onClick(View v) {
						btn_me_info.setImageResource(R.drawable.btn_me_info_2);
						btn_me_topic.setImageResource(R.drawable.selector_btn_me_topic);
						btn_me_reply.setImageResource(R.drawable.selector_btn_me_reply);
						btn_me_fav.setImageResource(R.drawable.selector_btn_me_fav);
						btn_me_info.setBackgroundResource(R.drawable.orange);
						btn_me_topic
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_reply
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_fav
								.setBackgroundResource(R.drawable.selector_common_orange);
						layout_info.setVisibility(View.VISIBLE);
						lv_topics.setVisibility(View.GONE);
					}
				});

		btn_me_topic.setOnClickListener(new OnClickListener() { // 我发布的
					@Override
					public void onClick(View v) {
						btn_me_info.setImageResource(R.drawable.selector_btn_me_info);
						btn_me_topic.setImageResource(R.drawable.btn_me_mytopic_2);
						btn_me_reply.setImageResource(R.drawable.selector_btn_me_reply);
						btn_me_fav.setImageResource(R.drawable.selector_btn_me_fav);
						btn_me_info
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_topic.setBackgroundResource(R.drawable.orange);
						btn_me_reply
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_fav
								.setBackgroundResource(R.drawable.selector_common_orange);
						layout_info.setVisibility(View.GONE);
						// The type is set before the branch below, so only the matching cached
						// list is shown. A network refresh for that type then follows.
						LIST_TOPIC_TYPE = 1;

						if (LIST_TOPIC_TYPE == 1) {
							// ArrayList.clone makes a shallow copy, so the adapter gets its own
							// list object that holds the same topic entities as the global cache
							// until the refresh replaces both.
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicSend
									.clone();
						} else if (LIST_TOPIC_TYPE == 2) {
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicReply
									.clone();
						} else if (LIST_TOPIC_TYPE == 3) {
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicFav
									.clone();
						}
						adapterTopic.notifyDataSetChanged();
						lv_topics.setVisibility(View.VISIBLE);
						// The task copies LIST_TOPIC_TYPE in its field initializer, so it has to
						// be created after the assignment above.
						new AsyncLoadTopics().execute();
					}
				});
		btn_me_reply.setOnClickListener(new OnClickListener() { // 我评论的
					@Override
					public void onClick(View v) {
						btn_me_info.setImageResource(R.drawable.selector_btn_me_info);
						btn_me_topic.setImageResource(R.drawable.selector_btn_me_topic);
						btn_me_reply.setImageResource(R.drawable.btn_me_myreply_2);
						btn_me_fav.setImageResource(R.drawable.selector_btn_me_fav);
						btn_me_info
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_topic
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_reply.setBackgroundResource(R.drawable.orange);
						btn_me_fav
								.setBackgroundResource(R.drawable.selector_common_orange);
						layout_info.setVisibility(View.GONE);
						LIST_TOPIC_TYPE = 2;

						if (LIST_TOPIC_TYPE == 1) {
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicSend
									.clone();
						} else if (LIST_TOPIC_TYPE == 2) {
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicReply
									.clone();
						} else if (LIST_TOPIC_TYPE == 3) {
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicFav
									.clone();
						}
						adapterTopic.notifyDataSetChanged();
						lv_topics.setVisibility(View.VISIBLE);
						new AsyncLoadTopics().execute();
					}
				});

		btn_me_fav.setOnClickListener(new OnClickListener() { // 我的收藏
					@Override
					public void onClick(View v) {
						btn_me_info.setImageResource(R.drawable.selector_btn_me_info);
						btn_me_topic.setImageResource(R.drawable.selector_btn_me_topic);
						btn_me_reply.setImageResource(R.drawable.selector_btn_me_reply);
						btn_me_fav.setImageResource(R.drawable.btn_me_myfav_2);
						btn_me_info
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_topic
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_reply
								.setBackgroundResource(R.drawable.selector_common_orange);
						btn_me_fav.setBackgroundResource(R.drawable.orange);
						layout_info.setVisibility(View.GONE);
						LIST_TOPIC_TYPE = 3;

						if (LIST_TOPIC_TYPE == 1) {
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicSend
									.clone();
						} else if (LIST_TOPIC_TYPE == 2) {
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicReply
									.clone();
						} else if (LIST_TOPIC_TYPE == 3) {
							adapterTopic.listTopic = (ArrayList<SheQuTopicEntity>) GlobalData.listTopicFav
									.clone();
						}
						adapterTopic.notifyDataSetChanged();
						lv_topics.setVisibility(View.VISIBLE);
						new AsyncLoadTopics().execute();
					}
				});
		// 消息接收开关
		switch_receive = (WiperSwitch) contactsLayout
				.findViewById(R.id.switch_receive);
		// The switch starts from the global push flag, where 1 means on and any other value means
		// off.
		switch_receive.setChecked(GlobalData.receivePush == 1 ? true : false);
		switch_receive
				.setOnChangedListener(new WiperSwitch.OnChangedListener() {
					public void OnChanged(WiperSwitch wiperSwitch,
							boolean checkState) {
						// The global flag is changed at once and the server request follows. The
						// result toast reports success only when the server answers "true", and
						// the flag is not restored on failure.
						GlobalData.receivePush = checkState == true ? 1 : 0;
						AsyncUpdateReceivePush async = new AsyncUpdateReceivePush();
						async.receive = GlobalData.receivePush + "";
						async.execute();

					}
				});

		// The adapter begins with an empty list, so nothing shows until a topic tab is pressed.
		adapterTopic = new AdapterTopics();
		lv_topics.setAdapter(adapterTopic);
		lv_topics.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Util.LogD("进入详情页面");
				Bundle b = new Bundle();
				// The position indexes the adapter's current list, which is the one bound to the
				// rows the user sees; that list is the cached copy or the latest loaded list.
				b.putString("topicID", adapterTopic.listTopic.get(position).InnerID);
				b.putString("refresh", "true");
				Util.startActivity(getActivity(), ActivityTopicsDetail.class,
						b, false);
			}
		});

	}

	/**
	 * Opens the editor with the current text, a screen title, the preference key to change
	 * ("UserName" or "Description") and the user's InnerID.
	 */
	private void StartChangeInfoActivity(String edText, String title,
			String key, String innerID) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChangeInFoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("edText", edText);
		bundle.putString("title", title);
		bundle.putString("key", key);
		bundle.putString("innerID", innerID);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Rereads the stored profile on every return to this screen, so values written to the "user"
	 * preferences while another screen was on top appear here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		super.onResume();
		getUserInfo();
		if (me_shequ != null) {
			if (!GlobalData.DistrictName.equals("")) {
				me_shequ.setText(GlobalData.DistrictName);
			}
		}
	}

	/**
	 * Request codes for this fragment's activity results: CAPTURE_PIC marks a camera shot that
	 * still needs cropping, and HANDLE_PIC marks a finished crop that is ready to upload.
	 */
	public static final int CAPTURE_PIC = 0;
	public static final int HANDLE_PIC = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled or failed step ends the avatar flow here, so nothing is shown or uploaded.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAPTURE_PIC:
			System.err.println("相机回传");
			// Sends the temp camera file through the crop screen. The crop writes PIC_NAME and
			// comes back as HANDLE_PIC.
			cropPhoto(Uri.fromFile(createImageFile(DIR_NAME, PIC_NAME_TEMP)));
			break;
		case 2:
			cropPick(Uri.fromFile(createImageFile(DIR_NAME, PIC_NAME_TEMP)));
		case HANDLE_PIC:
			System.err.println("相册回传");

			// These two fields must be set on the UI thread before AsyncUpdateImg starts, because
			// its doInBackground reads them to decode the cropped file.
			resolver = getActivity().getContentResolver();
			uri = Uri.fromFile(createImageFile(DIR_NAME, PIC_NAME));
			// Both avatar views show the local cropped file at once, before the upload completes.
			me_card_img.setImageURI(Uri.fromFile(createImageFile(DIR_NAME, PIC_NAME)));
			me_touxiang.setImageURI(Uri.fromFile(createImageFile(DIR_NAME, PIC_NAME)) );
			new AsyncUpdateImg().execute();
			break;
		}
	}

	/**
	 * Starts a system pick on internal media with the same square-crop extras as cropPhoto,
	 * writing to PIC_NAME and returning as HANDLE_PIC.
	 */
	public void cropPick(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
				"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", PIC_WIDTH);
		intent.putExtra("outputY", PIC_HEIGHT);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(createImageFile(DIR_NAME, PIC_NAME)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, HANDLE_PIC);
	}

	/**
	 * Asks the system crop activity to cut the given image to a 1:1 square of PIC_WIDTH by
	 * PIC_HEIGHT. The result is written as JPEG to PIC_NAME instead of being returned in the
	 * intent, because return-data is false.
	 */
	public void cropPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", PIC_WIDTH);
		intent.putExtra("outputY", PIC_HEIGHT);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(createImageFile(DIR_NAME, PIC_NAME)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, HANDLE_PIC);
	}

	/**
	 * Gallery path: a content picker is sent the crop extras directly, so its result skips the
	 * CAPTURE_PIC step and arrives as HANDLE_PIC.
	 */
	public void getAndCropPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", PIC_WIDTH);
		intent.putExtra("outputY", PIC_HEIGHT);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(createImageFile(DIR_NAME, PIC_NAME)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);

		startActivityForResult(intent, HANDLE_PIC);
	}

	/**
	 * Makes sure the folder and the file exist and returns the File in every case. An IOException
	 * is only printed, so callers still receive the path even if the file could not be created.
	 */
	private File createImageFile(String path, String fileName) {
		File f = new File(Environment.getExternalStorageDirectory().getPath(),
				path);
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(f, fileName);
		try {
			// createNewFile leaves an existing file alone, so repeated calls keep pointing at the
			// same file without clearing it.
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * Every field falls back to "" when its key is missing, so after a logout that cleared the
	 * preferences the views show blank text instead of failing.
	 */
	public void getUserInfo() {
		System.err.println("getUserInfo");
		sharedPreferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		System.err.println("存在");
		innerID = sharedPreferences.getString("InnerID", "");
		userName = sharedPreferences.getString("UserName", "");
		userID = sharedPreferences.getString("UserID", "");
		password = sharedPreferences.getString("Password", "");
		telephone = sharedPreferences.getString("Telephone", "");
		email = sharedPreferences.getString("Email", "");
		description = sharedPreferences.getString("Description", "");
		isLocked = sharedPreferences.getString("IsLocked", "");
		isChangePwd = sharedPreferences.getString("IsChangePwd", "");
		lastLogin = sharedPreferences.getString("LastLogin", "");
		navigationUrl = sharedPreferences.getString("NavigationUrl", "");
		add_Time = sharedPreferences.getString("Add_Time", "");
		update_Time = sharedPreferences.getString("Update_Time", "");
		jobName = sharedPreferences.getString("JobName", "");
		districtID = sharedPreferences.getString("DistrictID", "");
		districtName = sharedPreferences.getString("DistrictName", "");
		birthday = sharedPreferences.getString("Birthday", "");
		me_card_name.setText(userName);
		me_name.setText(userName);
		me_card_sign.setText(description);
		me_sign.setText(description);
		me_shequ.setText(districtName);
		me_card_sign.setText(description);
		me_sign.setText(description);
		// Pushes the stored district name into GlobalData so other screens and onResume see the
		// same value.
		GlobalData.DistrictName = districtName;
		// 图片的设置
		System.err.println(navigationUrl);
		System.err.println("_" + description);
		System.err.println("-" + districtName);

		// A bitmap that the loader returns immediately is set below. Otherwise the callback sets
		// both avatar views when the image arrives.
		AsyncImageLoaderBitmap asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
		bm = asyncImageLoaderBitmap.loadDrawable(navigationUrl,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						me_card_img.setImageBitmap(imageDrawable);
						me_touxiang.setImageBitmap(imageDrawable);

					}
				}, true);
		if (bm != null) {
			me_card_img.setImageBitmap(bm);
			me_touxiang.setImageBitmap(bm);
		}
	}

	/**
	 * Refreshes the avatar after an upload. It rereads the stored NavigationUrl and deletes the
	 * local cached copy named after that URL's file name under Constant.SDCARD_IMAGE_DIR, then
	 * asks the loader for the image again.
	 */
	private void setUserImg() {
		sharedPreferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		navigationUrl = sharedPreferences.getString("NavigationUrl", "");
		String imageName = FileUtil.getFileNameFromUrl(navigationUrl);// 得到文件名
		File file = null;
		file = new File(Constant.SDCARD_IMAGE_DIR + imageName);

		// The file is removed before the loader call, so an image already saved under the same
		// name is not reused.
		if (file.exists()) {
			file.delete();
		}
		AsyncImageLoaderBitmap asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
		bm = asyncImageLoaderBitmap.loadDrawable(navigationUrl,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						me_card_img.setImageBitmap(imageDrawable);
						me_touxiang.setImageBitmap(imageDrawable);
					}
				}, true);
	}

	/**
	 * Uploads the cropped avatar off the UI thread. On the main thread onPostExecute then reloads
	 * the image through setUserImg.
	 */
	class AsyncUpdateImg extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			bitmap = null;
			try {
				System.err.println("asdf:" + resolver);
				System.err.println("asdf:" + uri);
				// Decodes the file written by the crop step, using the uri and resolver fields
				// that onActivityResult set.
				bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A missing or undecodable file ends the task here with no upload, though
			// onPostExecute still runs setUserImg.
			if (bitmap == null) {
				return null;
			}

			byte[] arr;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes as JPEG at quality 100 into memory, so the uploaded bytes are the decoded
			// bitmap rather than the raw file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			arr = baos.toByteArray();
			try {

				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The JPEG bytes are sent as a Base64 string together with the extension "jpg" and the
			// user's InnerID.
			String uploadBuffer = new String(Base64.encode(arr));

			JSONObject obj = new JSONObject();
			try {
				obj.put("", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			userLogoService.UserInfoSync(obj.toString(), uploadBuffer,
					"jpg", innerID);
			sharedPreferences = getActivity().getSharedPreferences("user",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Saves whatever GlobalData.NavigationUrl holds after the upload call, and setUserImg
			// reads it back from the preferences.
			editor.putString("NavigationUrl", GlobalData.NavigationUrl);
			editor.commit();
			System.err.println("已执行UserInfoSync");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, so setUserImg can touch the image views directly.
			setUserImg();
		}
	}

	// ===============图片处理开始===============
	Uri uri;
	/**
	 * Set in onActivityResult and read by AsyncUpdateImg; uri always points at the PIC_NAME file
	 * under DIR_NAME.
	 */
	ContentResolver resolver;

	// ===============图片处理结束===============

	// ============社区话题开始============
	/**
	 * ListView Item快捷初始化类
	 */
	private static class ViewHolder {
		/**
		 * Caches the row's child views once per inflated row, so recycled rows skip repeated
		 * findViewById calls.
		 */
		private TextView tv_writer, tv_content, tv_applaud_count,
				tv_comment_count, tv_time, tv_delete;
		private ImageView iv_user_icon;

		private LinearLayout ll_pics1, ll_pics2, ll_pics3;
	}

	/**
	 * 适配器类
	 */
	class AdapterTopics extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Replaced as a whole by the tab handlers and by AsyncLoadTopics rather than edited in
		 * place, and each replacement is followed by notifyDataSetChanged.
		 */
		ArrayList<SheQuTopicEntity> listTopic = new ArrayList<SheQuTopicEntity>();

		public AdapterTopics() {

		}

		public int getCount() { // 返回列表项目列表的长度
			return listTopic.size();
		}

		public Object getItem(int position) {
			return listTopic.get(position);
		}

		/**
		 * The row position doubles as the id, so ids are not stable when the list changes.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list supplies one. It binds text, counts, the avatar and up
		 * to nine attached pictures for the topic at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View rtnView = null;

			if (getCount() == 0) {
				return null;
			}

			try {

				// The inflater is created on first use from the host activity, because the adapter
				// is built without a context.
				if (mInflater == null) {
					this.mInflater = LayoutInflater
							.from(TabMeActivity.this.getActivity());
				}
				// 初始化填充的视图
				ViewHolder holder = null;
				if (convertView == null) {
					rtnView = mInflater.inflate(R.layout.item_topics, null);

					// 快捷初始化
					holder = new ViewHolder();

					holder.tv_writer = (TextView) rtnView
							.findViewById(R.id.tv_writer);

					holder.ll_pics1 = (LinearLayout) rtnView
							.findViewById(R.id.ll_pics1);
					holder.ll_pics2 = (LinearLayout) rtnView
							.findViewById(R.id.ll_pics2);
					holder.ll_pics3 = (LinearLayout) rtnView
							.findViewById(R.id.ll_pics3);
					holder.iv_user_icon = (ImageView) rtnView
							.findViewById(R.id.iv_user_icon);
					holder.tv_applaud_count = (TextView) rtnView
							.findViewById(R.id.tv_applaud_count);
					holder.tv_comment_count = (TextView) rtnView
							.findViewById(R.id.tv_comment_count);
					holder.tv_content = (TextView) rtnView
							.findViewById(R.id.tv_content);
					holder.tv_time = (TextView) rtnView
							.findViewById(R.id.tv_time);
					holder.tv_delete = (TextView) rtnView
							.findViewById(R.id.tv_delete);

					rtnView.setTag(holder);
				} else {
					// 获取初始化视图
					rtnView = convertView;
					holder = (ViewHolder) convertView.getTag();
				}

				holder.tv_time.setText(listTopic.get(position).OccurTime);
				holder.tv_writer.setText(listTopic.get(position).UserName);
				holder.tv_content.setText(listTopic.get(position).Topic);
				holder.tv_applaud_count.setText("赞("
						+ listTopic.get(position).AdmireCount + ")");
				holder.tv_comment_count.setText("评论("
						+ listTopic.get(position).CommentCount + ")");
				// The avatar view is tagged with its URL, so the loader callback can find the view
				// by that URL. A recycled row that was rebound to another URL no longer matches
				// and is not overwritten.
				holder.tv_writer.setTag(listTopic.get(position));
				String imageUrl = listTopic.get(position).NavigationUrl;
				holder.iv_user_icon.setTag(imageUrl);
				holder.tv_delete.setTag(listTopic.get(position).InnerID);
				// The delete link shows only on topics whose UserID equals the signed-in user's
				// GlobalData.UserID.
				if (GlobalData.UserID.equals(listTopic.get(position).UserID)) {
					holder.tv_delete.setVisibility(View.VISIBLE);
				} else {
					holder.tv_delete.setVisibility(View.GONE);
				}

				// The click handler reads the topic InnerID from the view tag, which
				// AsyncDeleteTopic receives as params[0].
				holder.tv_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new AsyncDeleteTopic().execute(v.getTag().toString());
					}
				});

				// A URL without a file name part is not loaded, so the avatar keeps whatever image
				// the row already had.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					// 图片的设置
					Bitmap cachedImage = asyncImageLoader.loadDrawable(
							imageUrl, new AsyncImageLoaderBitmap.ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable,
														String imageUrl) {

									ImageView imageViewByTag = (ImageView) lv_topics
											.findViewWithTag(imageUrl);

									if (imageViewByTag != null
											&& imageDrawable != null) {
										imageViewByTag
												.setImageBitmap(imageDrawable);
									}
								}
							}, true);

					if (cachedImage != null) {
						holder.iv_user_icon.setImageBitmap(cachedImage);
					}
				}

				// The picture rows are cleared first, because a recycled row still holds the
				// pictures of the topic it showed before.
				holder.ll_pics1.removeAllViews();
				holder.ll_pics2.removeAllViews();
				holder.ll_pics3.removeAllViews();
				if (listTopic.get(position).Images.size() > 0) {

					for (int k = 0; k < listTopic.get(position).Images.size(); k++) {
						View picView = mInflater.inflate(
								R.layout.widget_topics_pic, null);
						ImageView iv = (ImageView) picView
								.findViewById(R.id.iv_topic_pic);
						iv.setTag(listTopic.get(position).Images.get(k).PicSrc);
						GetUrlImage(listTopic.get(position).Images.get(k).PicSrc,
								iv);
						// Pictures fill rows of three by index. With 7 images, indices 0–2 go to
						// ll_pics1, 3–5 to ll_pics2 and 6 to ll_pics3. An index of 9 or more is
						// inflated and loaded but added to no row.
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
			} catch (Exception e) {
				e.printStackTrace();
				rtnView = convertView;
			}
			return rtnView;
		}
	}

	/**
	 * Loads a topic picture. The callback matches the view by its URL tag inside lv_topics, so the
	 * iv passed in must already carry that URL as its tag.
	 */
	private void GetUrlImage(String imageUrl, ImageView iv) {
		// 图片的设置
		Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoaderBitmap.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

						ImageView imageViewByTag = (ImageView) lv_topics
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
	 * 更改是否允许接收推送消息
	 *
	 */
	class AsyncUpdateReceivePush extends AsyncTask<String, Void, String> {
		/**
		 * Sent to the server as the string "1" or "0". The switch handler always overwrites this
		 * value before calling execute.
		 */
		String receive = "1"; // 默认为1接收

		@Override
		protected String doInBackground(String... params) {
			// The request succeeds only when the response body is "true", ignoring case.
			String url = WebUrlFactory.UpdateReceivePush(receive);
			String result = HttpUtil.getURLContent(url, null, null);
			Util.LogE("pdate_receive_push :" + result);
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
				Util.createToast(getActivity(), "操作成功", 2000).show();
			} else {
				Util.createToast(getActivity(), "操作失败", 2000).show();
			}
		}
	}

	/**
	 * 删除帖子
	 *
	 */
	class AsyncDeleteTopic extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Signs the request: the MD5 of the topic id, "android", the current date string from
			// GlobalData.GetCurDate() and a fixed string literal. Characters 8 to 23 of that
			// digest, 16 characters, are kept.
			String dateString = GlobalData.GetCurDate();
			String signStr = Util.MD5(params[0] + "android" + dateString
					+ "SIGN_SALT_PLACEHOLDER").substring(8, 24);
			// The request parameter joins the same id, platform and date with "@@@@" separators,
			// so the server can recompute the signature from it.
			String reqStr = params[0] + "@@@@" + "android"
					+ "@@@@" + dateString;
			String url = WebUrlFactory.SERVER_IP
					+ "handlers/district/DeleteDistrictTopicHandler.ashx?signature="
					+ signStr + "&reqParam=" + reqStr;
			String result = HttpUtil.getURLContent(url, null, null);
			Util.LogE("删除帖子:" + result);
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
				Util.createToast(getActivity(), "删除成功", 2000).show();
				// After a successful delete the list of the current tab is fetched again, so the
				// removed topic disappears.
				new AsyncLoadTopics().execute();
			} else {
				Util.createToast(getActivity(), "删除失败", 2000).show();
			}
		}
	}

	/**
	 * 加载话题
	 *
	 */
	class AsyncLoadTopics extends AsyncTask<Void, Void, String> {
		/**
		 * Captured when the task is constructed, so both the request URL and the cache slot filled
		 * in onPostExecute belong to the tab that was active then.
		 */
		private final int type = LIST_TOPIC_TYPE;
		private final ArrayList<SheQuTopicEntity> list = new ArrayList<SheQuTopicEntity>();

		@Override
		protected String doInBackground(Void... v) {
			String dateString = GlobalData.GetCurDate();
			// Same signing scheme as AsyncDeleteTopic, but over the signed-in user's id instead of
			// a topic id.
			String signStr = Util.MD5(
					GlobalData.UserID + "android" + dateString + "SIGN_SALT_PLACEHOLDER")
					.substring(8, 24);
			String reqStr = GlobalData.UserID + "@@@@" + "android" + "@@@@"
					+ dateString;
			String url = "";
			if (type == 1) {// 我发布的贴子
				url = WebUrlFactory.SERVER_IP
						+ "handlers/district/GetMyTopicListHandler.ashx?signature="
						+ signStr + "&reqParam=" + reqStr;
			} else if (type == 2) {// 回复过的贴子
				url = WebUrlFactory.SERVER_IP
						+ "handlers/district/GetReplyTopicListHandler.ashx?signature="
						+ signStr + "&reqParam=" + reqStr;
			} else if (type == 3) {// 收藏的贴子
				url = WebUrlFactory.SERVER_IP
						+ "handlers/district/GetFavouriteTopicListHandler.ashx?signature="
						+ signStr + "&reqParam=" + reqStr;
			}
			// A type outside 1–3 leaves the URL empty, and the response is parsed as usual.
			String jsonString = HttpUtil.getURLContent(url, null, null);

			Util.LogD(url);
			Util.LogD(jsonString);

			// The Images array of each topic is parsed separately with this list type and then
			// assigned to the entity's Images field.
			Type myType = new TypeToken<ArrayList<SheQuTopicPicEntity>>() {
			}.getType();
			com.google.gson.Gson gson = new Gson();
			String result = "fail";

			// The response is expected as status, a pipe, then a JSON array. For example
			// "true|[{...}]" splits into "true" and "[{...}]". The limit of 2 keeps any later
			// pipes inside the JSON part.
			String[] arr = jsonString.trim().split("\\|", 2);
			try {
				// A status other than "true", an empty array part or a response with no pipe all
				// leave the result as "fail". The missing-pipe case throws when arr[1] is read and
				// lands in the catch below.
				if (arr[0].equals("true") && !arr[1].trim().equals("")) {
					JSONArray jsonArr = new JSONArray(arr[1]);
					for (int i = 0; i < jsonArr.length(); i++) {
						SheQuTopicEntity obj = gson.fromJson(jsonArr
								.getString(i), SheQuTopicEntity.class);
						// A topic with no Images key gets "[]", so Images is an empty list and
						// getView shows no pictures for it.
						obj.Images = gson.fromJson(jsonArr.getJSONObject(i)
								.optString("Images", "[]"), myType);
						list.add(obj);
					}
					result = "success";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure nothing changes, so the cached list and the rows on screen stay as they
			// were.
			if (result.equals("success")) {
				if (type == 1) {
					GlobalData.listTopicSend = list;
				} else if (type == 2) {
					GlobalData.listTopicReply = list;
				} else if (type == 3) {
					GlobalData.listTopicFav = list;
				}
				// The new list always goes into its type's cache, but reaches the adapter only if
				// the user is still on that tab. A slow reply for an earlier tab therefore cannot
				// replace the rows of the current one.
				if (type == LIST_TOPIC_TYPE) {
					adapterTopic.listTopic = list;
					adapterTopic.notifyDataSetChanged();
				}
			}
		}
	}
	// ============社区话题结束============
}
