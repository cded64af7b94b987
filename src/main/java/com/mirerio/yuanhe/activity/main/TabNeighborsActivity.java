/*
 * Shows the user's current district with its picture, description and notice list, and routes
 * three service icons to their screens. AsyncLoadDistrict fetches on a worker thread, keeps the
 * JSON part of the reply in the shared field data and posts an empty message 1. The handler then
 * parses that text on the main thread into GlobalData.listDistrict, curDistrict and listGongGao,
 * and binds the views. A fetch starts from init when GlobalData.DistrictID is set and from every
 * onResume when GlobalData.UserID is set, so both can run on first show.
 */
package com.mirerio.yuanhe.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.activity.chat.ActivityChatRoom;
import com.mirerio.yuanhe.activity.topic.ActivityTopics;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.activity.web.WebViewContentActivity;
import com.mirerio.yuanhe.adapter.SheQuGongGaoAdapter;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.EntityDistrict;
import com.mirerio.yuanhe.entity.EntityGongGao;
import com.mirerio.yuanhe.entity.XiangCe;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import utils.AsyncImageLoader;
import utils.GetUserDistrictHandler;
import utils.HttpUtil;
import utils.Util;

public class TabNeighborsActivity extends BaseActivity {
	private ImageView iv_back;
	private ImageView back, arrowDown, titleLeftimg, detailed, myCommuntiy,
			onLineChat, communtiyService, communtiyTalk;
	private TextView zlys_head_change_shequ, title, content;
	private ListView noticeList;
	private SheQuGongGaoAdapter sheQuGongGaoAdapter;
	private final AsyncImageLoader aLoader = new AsyncImageLoader();
	private GetUserDistrictHandler getUserDistrictHandler = new GetUserDistrictHandler();
	private String innerID, districtID;
	private Thread thread;
	private LinearLayout layout_common_menu_bg, layout_common_menu;
	private PopupWindow popupwindow;
	/**
	 * data is written by AsyncLoadDistrict on a worker thread and read by the handler on the main
	 * thread. The message carries no payload, so the handler parses whatever data holds when it
	 * runs.
	 */
	private String data, data_GongGao, data_content, data_XiangCe;
	private XiangCe xiangCe;
	private int cWidth = 120;
	private int hSpacing = 10;

	@Override
	protected void clearData() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_zlys);
		// The ids read from the "user" preferences stay in fields; the district request itself
		// takes its id from GlobalData.DistrictID.
		SharedPreferences sharedPreferences = this.getSharedPreferences("user",
				MODE_PRIVATE);
		innerID = sharedPreferences.getString("InnerID", "");
		districtID = sharedPreferences.getString("DistrictID", "");
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on each return to the screen while a user id is set, using whatever
		// GlobalData.DistrictID holds at that moment.
		if (!TextUtils.isEmpty(GlobalData.UserID)) {
			new AsyncLoadDistrict().execute();
		}
	}

	private void init() {
		System.err.println("init");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		back = (ImageView) findViewById(R.id.zlys_head_back);
		arrowDown = (ImageView) findViewById(R.id.zlys_head_arrow_down);
		titleLeftimg = (ImageView) findViewById(R.id.zlys_title_leftimg);
		detailed = (ImageView) findViewById(R.id.zlys_title_details);
		title = (TextView) findViewById(R.id.zlys_title);
		zlys_head_change_shequ = (TextView) findViewById(R.id.zlys_head_change_shequ);
		content = (TextView) findViewById(R.id.zlys_title_content);
		noticeList = (ListView) findViewById(R.id.zlys_sqgg);
		myCommuntiy = (ImageView) findViewById(R.id.arrow_down_my_community);
		onLineChat = (ImageView) findViewById(R.id.arrown_down_online_chat);
		communtiyTalk = (ImageView) findViewById(R.id.array_down_communtiy_talk);
		communtiyService = (ImageView) findViewById(R.id.array_down_communtiy_service);
		myCommuntiy.setImageResource(R.drawable.btn_wdsq_2);
		zlys_head_change_shequ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabNeighborsActivity.this, SheQuListActivity.class);
				startActivity(intent);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		communtiyService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three service icons share one guard: with no district chosen they show a
				// toast and open SheQuListActivity instead of their own screen.
				if (TextUtils.isEmpty(GlobalData.DistrictID)) {
					Util.createToast(TabNeighborsActivity.this, "请选择小区", 3000)
							.show();
					Util.startActivity(TabNeighborsActivity.this,
							SheQuListActivity.class, false);
				} else {
					Util.startActivity(TabNeighborsActivity.this,
							ActivityDistrictService.class, true);
				}
			}
		});
		onLineChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(GlobalData.DistrictID)) {
					Util.createToast(TabNeighborsActivity.this, "请选择小区", 3000)
							.show();
					Util.startActivity(TabNeighborsActivity.this,
							SheQuListActivity.class, false);
				} else {
					Util.startActivity(TabNeighborsActivity.this,
							ActivityChatRoom.class, true);
				}
			}
		});
		communtiyTalk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(GlobalData.DistrictID)) {
					Util.createToast(TabNeighborsActivity.this, "请选择小区", 3000)
							.show();
					Util.startActivity(TabNeighborsActivity.this,
							SheQuListActivity.class, false);
				} else {
					Util.startActivity(TabNeighborsActivity.this,
							ActivityTopics.class, true);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first fetch starts here only when a district is already known; otherwise the views
		// keep their layout defaults until a later fetch succeeds.
		if (!TextUtils.isEmpty(GlobalData.DistrictID)) {
			new AsyncLoadDistrict().execute();
		}
	}
	/**
	 * Created during construction on the main thread, so the no-argument Handler delivers its
	 * messages there, where the views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// The reply is one JSON array whose element 0 holds the districts and element
					// 1 the notices, e.g. [[{district}],[{notice},{notice}]] yields one district
					// and two notices.
					JSONArray array = new JSONArray(data);
					JSONArray arrDistrict = array.getJSONArray(0);
					JSONArray arrGongGao = array.getJSONArray(1);
					Gson gson = new Gson();
					Type typeDistrict = new TypeToken<ArrayList<EntityDistrict>>() {}.getType();
					GlobalData.listDistrict = gson.fromJson(arrDistrict.toString(), typeDistrict);
					// An empty district array keeps the previous curDistrict; on a first load that
					// is null, which skips all the binding below.
					if (GlobalData.listDistrict.size() > 0)
						GlobalData.curDistrict = GlobalData.listDistrict.get(0);
					Type typeGongGao = new TypeToken<ArrayList<EntityGongGao>>() {}.getType();
					GlobalData.listGongGao = gson.fromJson(arrGongGao.toString(), typeGongGao);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
				// A reply that cannot be parsed leaves the views untouched rather than refreshing
				// them with a district and notices from an earlier load.
				if(GlobalData.curDistrict!=null){
					title.setText(GlobalData.curDistrict.DistrictName);
					content.setText(GlobalData.curDistrict.Description);
					// The listener reads GlobalData.curDistrict when tapped, so it opens whichever
					// district is current at tap time.
					detailed.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(TabNeighborsActivity.this, LbymActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("UrlsName", GlobalData.URL_IP + "client/article.aspx?articleId="
											+ GlobalData.curDistrict.InnerID);
							bundle.putString("title", "社区详情");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					// The picture is fetched from CutPath; a failed load shows the app icon
					// instead.
					aLoader.loadDrawable(0, GlobalData.curDistrict.CutPath,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void onImageLoad(Integer t,
										Drawable drawable) {
									titleLeftimg.setImageDrawable(drawable);
								}

								@Override
								public void onError(Integer t) {
									titleLeftimg.setImageResource(R.drawable.icon);
								}
							});
					// Each successful message builds a new adapter over the list just parsed into
					// GlobalData.listGongGao.
					sheQuGongGaoAdapter = new SheQuGongGaoAdapter(TabNeighborsActivity.this, noticeList, GlobalData.listGongGao);
					noticeList.setAdapter(sheQuGongGaoAdapter);
					noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									Intent intent = new Intent();
									intent.setClass(TabNeighborsActivity.this, WebViewContentActivity.class);
									Bundle bundle = new Bundle();
									// arg2 is the tapped row, which indexes the same
									// GlobalData.listGongGao that the adapter was given in this
									// message.
									bundle.putString("UrlsName", GlobalData.URL_IP + "client/article.aspx?articleId="
													+ GlobalData.listGongGao.get(arg2).getInnerID());
									bundle.putString("title", "社区公告");
									bundle.putString("cutPath", GlobalData.listGongGao.get(arg2).getCutPath());
									bundle.putString("article_title", GlobalData.listGongGao.get(arg2).getTitle());
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
				}
				break;
			default:
				break;
			}
		};
	};

	class AsyncLoadDistrict extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Both signature and reqParam are derived from GlobalData.DistrictID and sent as query
			// parameters.
			String result = HttpUtil.getURLContent(GlobalData.URL_IP + "handlers/district/GetDistrictHandler.ashx?signature="+ getUserDistrictHandler.Signature(GlobalData.DistrictID)+ "&reqParam="+ getUserDistrictHandler.ReqParam(GlobalData.DistrictID), null,null);
			System.err.println(result);
			// An empty reply posts nothing and leaves the screen as it was.
			if (!result.equals("")) {
				// The payload is the text between the first and second pipe: "x|[[...],[...]]"
				// gives data = "[[...],[...]]". A reply with no pipe makes arr[1] throw, which is
				// caught, so no message is posted.
				String[] arr = result.split("\\|");
				try {
					data = arr[1];
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Nothing is returned because the result travels through data and the handler;
			// onPostExecute only calls super.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
