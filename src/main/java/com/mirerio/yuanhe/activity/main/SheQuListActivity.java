/*
 * Shows a grid of communities downloaded from the server and lets the user choose one. onCreate
 * calls init, which wires the header buttons and starts a worker thread. That thread builds a
 * signed URL, keeps the text after the first "|" of the response in data, and posts message 1 (or
 * 2 on failure) to the handler. On the main thread the handler turns that JSON array into
 * CompanyInfo entries in compLists and installs the adapter and item click listener. Picking a
 * community stores its name, sets GlobalData.DistrictID and DistrictName, runs AsyncUpdateInfo
 * with its position and opens TabNeighborsActivity; the join button does the same only for a
 * signed-in user, otherwise it runs AsyncLoadDistrict.
 */
package com.mirerio.yuanhe.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.CompanyInfo;
import com.mirerio.yuanhe.entity.EntityDistrict;
import com.mirerio.yuanhe.webservice.UserLogoService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncImageLoader;
import utils.GetSheQu;
import utils.GetUserDistrictHandler;
import utils.HttpUtil;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

/**
 * 社区列表
 */
public class SheQuListActivity extends BaseActivity {
	private LinearLayout layout_common_menu_bg;
	private LinearLayout layout_common_menu;
	// 展示顶部下拉框
	private PopupWindow popupwindow;
	private GridView gv_shequ;
	private Button arrow_down;

	private ImageView back;
	private ImageView myCommuntiy;
	private ImageView onLineChat;
	private ImageView communtiyTalk;
	private ImageView communtiyList;
	private List<Map<String, Object>> complist;
	private CompanyInfo companyInfo;
	private String fenCai_JieKou = "4d68383a-5bf6-4465-88f7-a7363fcbaf08";
	private GetSheQu getSheQu = new GetSheQu();
	private Thread thread;
	private String data;
	public String innerID;
	public SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, so the title bar is removed here,
		// ahead of the super call and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shequlist);
		init();
	}

	private void init() {
		gv_shequ = (GridView) findViewById(R.id.gv_shequ);
		back = (ImageView) findViewById(R.id.shequlistview_head_back);
		arrow_down = (Button) findViewById(R.id.shequlistview_head_down);
		myCommuntiy = (ImageView) findViewById(R.id.arrow_down_my_community);
		onLineChat = (ImageView) findViewById(R.id.arrown_down_online_chat);
		communtiyTalk = (ImageView) findViewById(R.id.array_down_communtiy_talk);
		communtiyList = (ImageView) findViewById(R.id.array_down_communtiy_list);
		communtiyList.setImageResource(R.drawable.btn_sqlb_2);
		// Opens TabNeighborsActivity with extra "no" = 2, the same bundle the item click and the
		// join button send after a community is chosen.
		myCommuntiy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SheQuListActivity.this, TabNeighborsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("no", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The download runs off the main thread; data is assigned before the message is sent, so
		// the handler always reads the value this thread stored.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// One timestamp feeds both Signature and ReqParam, so the two query values are
				// computed from the same date.
				String date = GlobalData.GetCurDate();
				String url = WebUrlFactory.SERVER_IP + "handlers/article/GetArticleListByTagHandler.ashx"
						+ "?signature=" + getSheQu.Signature("",date) + "&reqParam="
						+ getSheQu.ReqParam("",date);
				String result = HttpUtil.getURLContent(url, null, null);
				System.err.println(url);
				System.err.println(result);
				// The response is expected as "prefix|json"; limit 2 keeps any later "|" inside
				// the JSON, e.g. "0|[{...}]" gives arr[1] = "[{...}]". With no "|" at all, arr has
				// one element, arr[1] throws, and message 2 shows the failure toast.
				String[] arr = result.split("\\|", 2);

				try {
					data = arr[1];
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}

			}
		});
		thread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Every object must carry all ten keys read below: a missing key makes get return
				// null and toString throw, while a JSON null arrives as the text "null".
				complist = SheQuListActivity.getList(data);
				for (int i = 0; i < complist.size(); i++) {
					companyInfo = new CompanyInfo(complist.get(i).get("InnerID")
							.toString(), complist.get(i).get("Title")
							.toString(), complist.get(i).get("ClassID")
							.toString(), complist.get(i).get("ClassName")
							.toString(), complist.get(i).get("CutPath")
							.toString(), complist.get(i).get("PublishTime")
							.toString(), complist.get(i).get("TopMost")
							.toString(), complist.get(i).get("HitCounter")
							.toString(), complist.get(i).get("AllowDiscuss")
							.toString(), complist.get(i).get("ArticleContent")
							.toString().trim());
					// Entries are appended, not replaced, so index i in compLists is also grid
					// position i, which the click handlers rely on.
					compLists.add(companyInfo);
				}
				sheQuListAdapter = new SheQuListAdapter(SheQuListActivity.this,
						gv_shequ, compLists, SheQuListActivity.this);
				// InnerID is copied to both the activity and the adapter, as "" when never stored;
				// editor is kept in a field and reused by the item click listener.
				SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
				editor = sp.edit();
				innerID=sp.getString("InnerID", "");
				sheQuListAdapter.innerID=sp.getString("InnerID", "");
				gv_shequ.setAdapter(sheQuListAdapter);
				gv_shequ.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the clicked grid position and indexes compLists directly. The
						// name is saved at once, but DistrictID reaches the preferences only after
						// the server accepts it in AsyncUpdateInfo.onPostExecute.
						editor.putString("DistrictName",compLists.get(arg2).getTitle());
						editor.commit();
						GlobalData.DistrictID=compLists.get(arg2).getInnerID();
						GlobalData.DistrictName=compLists.get(arg2).getTitle();
						// The task keeps running while the next screen opens, so its toast and
						// preference writes appear after navigation.
						new AsyncUpdateInfo().execute(arg2);
						Intent intent=new Intent();
						intent.setClass(SheQuListActivity.this, TabNeighborsActivity.class);
						Bundle bundle=new Bundle();
						bundle.putInt("no", 2);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				break;
			case 2:
				Toast.makeText(SheQuListActivity.this, "加载失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void clearData() {
	}

	/**
	 * 社区列表数据
	 */
	private ArrayList<CompanyInfo> compLists = new ArrayList<CompanyInfo>();
	private SheQuListAdapter sheQuListAdapter;

	/**
	 * Copies only the top-level keys of one JSON object into a HashMap; nested values stay
	 * JSONObject or JSONArray and malformed text yields null.
	 */
	public static Map<String, Object> getMap(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			@SuppressWarnings("unchecked")
			Iterator<String> keyIter = jsonObject.keys();
			String key;
			Object value;
			Map<String, Object> valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				key = keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}
			return valueMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each array element must be an object; on the first error parsing stops and the maps built so
	 * far are returned. E.g. [{"a":1},5] gives a one-entry list, and text that is not an array
	 * gives an empty list.
	 */
	public static List<Map<String, Object>> getList(String jsonString) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			JSONObject jsonObject;
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				list.add(getMap(jsonObject.toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.she_qu_list, menu);
		return true;
	}

	// 异步 保存所选社区
	class AsyncUpdateInfo extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * arg0[0] is a compLists position; it sends {"DistrictID": id} with innerID through
		 * UserInfoSync and maps its boolean to "success" or "fail". The stored DistrictID still
		 * holds the previous choice here, so GlobalData.listMsg is cleared only when the community
		 * actually changes.
		 */
		@Override
		protected String doInBackground(Integer... arg0) {

			JSONObject obj = new JSONObject();
			try {
				obj.put("DistrictID", compLists.get(arg0[0]).getInnerID());
				if (!compLists.get(arg0[0]).getInnerID()
						.equals(getSharedPreferences("user", MODE_PRIVATE).getString("DistrictID", ""))) {
					GlobalData.listMsg.clear();
				}			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UserLogoService userLogoService = new UserLogoService();
			return userLogoService.UserInfoSync(obj.toString(), "0",
					".jpg", innerID) ? "success" : "fail";
		}

		/**
		 * Runs on the main thread once the sync finishes, and whatever the result it ends by
		 * starting AsyncRegisterPushInfo.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// DistrictID and DistrictName were put into GlobalData by the click before the task
			// started, so these writes persist that choice.
			if (result.equals("success")) {
				SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("NavigationUrl", GlobalData.NavigationUrl);
				editor.putString("DistrictID", GlobalData.DistrictID);
				editor.putString("DistrictName", GlobalData.DistrictName);
				editor.commit();
				Toast.makeText(SheQuListActivity.this, "操作成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(SheQuListActivity.this, "操作失败", Toast.LENGTH_LONG).show();
			}
			// 如果用了异步登录，一定要解决并行问题 Android 3.0 后此异步是串行执行
			(SheQuListActivity.this).new AsyncRegisterPushInfo()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
	
	// 异步 加载社区信息
	class AsyncLoadDistrict extends
			AsyncTask<Void, Void, String> {

		/**
		 * Fetches details for GlobalData.DistrictID. The JSON after "|" must be an array whose
		 * first element is the district array, e.g. "x|[[{...},{...}]]" gives two EntityDistrict
		 * items and the first becomes curDistrict. An empty response or any parse error returns
		 * null.
		 */
		@Override
		protected String doInBackground(Void... params) {

			GetUserDistrictHandler gud = new GetUserDistrictHandler();

			String result = HttpUtil
					.getURLContent(
							WebUrlFactory.SERVER_IP + "handlers/district/GetDistrictHandler.ashx"
									+ "?signature="
									+ gud.Signature(GlobalData.DistrictID)
									+ "&reqParam="
									+ gud.ReqParam(GlobalData.DistrictID), null,
							null);
			System.err.println("社区信息:"+result);
			if (!result.equals("")) {
				String[] ss = result.split("\\|", 2);
				try {
					String data = ss[1];
					JSONArray arrDistrict = new JSONArray(data).getJSONArray(0);
					Gson gson=new Gson();
					Type typeDistrict = new TypeToken<ArrayList<EntityDistrict>>() {
					}.getType();
					GlobalData.listDistrict=gson.fromJson(arrDistrict.toString(), typeDistrict);
					if(GlobalData.listDistrict.size()>0) GlobalData.curDistrict=GlobalData.listDistrict.get(0);
					return "success";
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// null means the fetch or parse failed, so nothing is saved; on success only
			// DistrictID is persisted, not the name.
			if (result == null) {
				Toast.makeText(SheQuListActivity.this, "操作失败", Toast.LENGTH_LONG).show();
				return;
			}
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("DistrictID", GlobalData.DistrictID);
			editor.commit();
			Toast.makeText(SheQuListActivity.this, "操作成功", Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * 社区列表的适配器
	 */
	class SheQuListAdapter extends BaseAdapter {
		public ArrayList<CompanyInfo> companyList = new ArrayList<CompanyInfo>();
		private GridView gv;
		private AsyncImageLoader asyncImageLoader;
		private LayoutInflater inflater;
		public String innerID;
		public Context ctx;

		/**
		 * Keeps the passed list itself, which is the activity's compLists, so adapter positions
		 * match the indexes the click listeners use.
		 */
		public SheQuListAdapter(Activity activity, GridView gridView,
				ArrayList<CompanyInfo> companyList, Context ctx) {
			this.gv = gridView;
			this.companyList = companyList;
			asyncImageLoader = new AsyncImageLoader();
			inflater = activity.getLayoutInflater();
			this.ctx=ctx;
		}

		@Override
		public int getCount() {
			return companyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end return null instead of throwing.
			return position >= getCount() ? null : companyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shequ, null);
			}
			// The tag is the row position so the image callback can find the row by tag; a
			// recycled view is retagged, so a late image for an old position no longer lands on
			// it.
			convertView.setTag(position);

			final CompanyInfo companyInfo = (CompanyInfo) getItem(position);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_shequ_name);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_shequ);
			viewHolder.desc = (TextView) convertView
					.findViewById(R.id.tv_shequ_desc);
			viewHolder.iv_shequ_join = (ImageView) convertView
					.findViewById(R.id.iv_shequ_join);

			viewHolder.name.setText(companyInfo.getTitle());
			viewHolder.desc.setText(companyInfo.getArticleContent().trim());
			// position is the key handed back in the callback, and CutPath is the image location
			// to load.
			asyncImageLoader.loadDrawable(position, companyInfo.getCutPath(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoad(Integer t, Drawable drawable) {
							// The image can arrive after the row scrolled away; null means no
							// visible row shows that position, so nothing is drawn.
							View view = gv.findViewWithTag(t);
							if (view != null) {
								 ImageView iv = (ImageView) view
								 .findViewById(R.id.iv_shequ);
								 iv.setBackgroundDrawable(drawable);
							}
						}

						@Override
						public void onError(Integer t) {
							// When loading fails, the matching row shows R.drawable.icon instead.
							View view = gv.findViewWithTag(t);
							if (view != null) {
								((ImageView) view.findViewById(R.id.iv_shequ))
										.setBackgroundResource(R.drawable.icon);
							}
						}
					});
			viewHolder.iv_shequ_join.setOnClickListener(new View.OnClickListener() {
				/**
				 * 點擊加入社區
				 */
				@Override
				public void onClick(View v) {
					// Without a signed-in user the tap only loads district details and saves
					// DistrictID; otherwise it follows the same path as tapping the grid item.
					if(GlobalData.UserID==null || GlobalData.UserID.isEmpty())
					{
						GlobalData.DistrictID = compLists.get(position).getInnerID();
						new AsyncLoadDistrict().execute();					
					}
					else
					{
						SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
						editor = sp.edit();
						editor.putString("DistrictName",compLists.get(position).getTitle());
						editor.commit();
						GlobalData.DistrictID=compLists.get(position).getInnerID();
						GlobalData.DistrictName=compLists.get(position).getTitle();
						
						new AsyncUpdateInfo().execute(position);
						Intent intent=new Intent();
						intent.setClass(SheQuListActivity.this, TabNeighborsActivity.class);
						Bundle bundle=new Bundle();
						bundle.putInt("no", 2);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the four views of one row; getView fills a fresh one each time and does not store it,
	 * since the view's tag is already used for the position.
	 */
	class ViewHolder {
		public TextView name;
		public ImageView image;
		public TextView desc;
		public ImageView iv_shequ_join;
	}

}
