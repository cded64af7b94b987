/*
 * Fetches a list of articles from the server on a background thread and shows them in a grid;
 * tapping an item opens a web page for that article. The worker thread stores the JSON part of the
 * pipe-separated reply in the data field, then sends message 1 to the handler. The handler runs on
 * the thread that constructed the fragment. It turns that JSON into maps through getList and
 * getMap, then into CompanyInfo objects for GridItemAdapter. The grid and the back button are
 * looked up inside the inflated layout, so init has to run after inflation.
 */
package com.mirerio.yuanhe.activity.main;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.web.LbymActivity;
import com.mirerio.yuanhe.adapter.GridItemAdapter;
import com.mirerio.yuanhe.entity.CompanyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.GetArticleListHandler;
import utils.HttpUtil;
import utils.Param;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class TabYuanHeFengCaiActivity extends Fragment {
	
	private View contactsLayout;
	Param param=new Param();
	private GridView gridView;
	private String fenCai_JieKou="b8c4e8ab-04b9-4bd6-a8a4-b4f1f334e929";
	private GetArticleListHandler getArticleListHandler=new GetArticleListHandler();
	private ImageView back;
	private Thread thread;
	private String data;
	private List<Map<String, Object>> complist;
	private CompanyInfo companyInfo;
	private ArrayList<CompanyInfo> compLists=new ArrayList<CompanyInfo>();
	private GridItemAdapter gridItemAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must be inflated before init runs, because init looks up every view inside
		// contactsLayout.
		contactsLayout = inflater.inflate(R.layout.activity_tab_yuan_he_feng_cai,container, false);
		 init();
		return contactsLayout;
	}
	
	private void init() {
		gridView=(GridView) contactsLayout.findViewById(R.id.fc_grid_view);
		back=(ImageView) contactsLayout.findViewById(R.id.yh_feng_cai_head_back);
		
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getActivity().finish();
				
			}
		});
		
		thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Both the signature and the reqParam query values are computed by
				// GetArticleListHandler from the same fenCai_JieKou string.
				String url1=WebUrlFactory.SERVER_IP + "handlers/article/GetArticleListHandler.ashx?signature="+getArticleListHandler.Signature(fenCai_JieKou)+"&reqParam="+getArticleListHandler.ReqParam(fenCai_JieKou);
				String result=HttpUtil.getURLContent(url1, null, null);
				System.err.println(url1);
				// 返回格式：状态|数据
				String[] split = result.split("\\|");
				System.err.println(split[0]); 
				try 
				{
					// A reply without a pipe has no split[1], so the exception is caught here and
					// no message is sent, leaving the grid empty.
					data=split[1];
					// The data field carries the payload across threads; message 1 makes the
					// handler parse it where the grid can be touched.
					handler.sendEmptyMessage(1);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// getList returns an empty list when the JSON cannot be parsed as an array, so the
				// loop below then adds nothing.
				complist = getList(data);
					
				for (int i = 0; i < complist.size(); i++) 
				{
					// Each JSON object is read by these ten keys, and every value is turned into a
					// string with toString.
					companyInfo =new CompanyInfo(complist.get(i).get("InnerID").toString(), complist.get(i).get("Title").toString(), complist.get(i).get("ClassID").toString(), complist.get(i).get("ClassName").toString(), complist.get(i).get("CutPath").toString(), complist.get(i).get("PublishTime").toString(), complist.get(i).get("TopMost").toString(), complist.get(i).get("HitCounter").toString(), complist.get(i).get("AllowDiscuss").toString(), complist.get(i).get("ArticleContent").toString());
					compLists.add(companyInfo);
				}
				
				// Grid positions match indexes in compLists, which the click listener below relies
				// on.
				gridItemAdapter = new GridItemAdapter(getActivity(), gridView, compLists);
				
				gridView.setAdapter(gridItemAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it=new Intent();
						it.setClass(getActivity(), LbymActivity.class);
						Bundle bundle=new Bundle();
						
						// The clicked item's InnerID is appended as the articleId query value of
						// the page URL passed to LbymActivity.
						bundle.putString("UrlsName", WebUrlFactory.SERVER_IP + "client/yhfc/index.aspx?articleId="+compLists.get(position).getInnerID());
						bundle.putString("title", "元和风采");
						it.putExtras(bundle);
						startActivity(it);
					
					}
				});
				break;
				default:
				break;
			}
		}
	};
	
	/**
	 * Copies each top-level key of a JSON object into a HashMap; nested objects and arrays stay as
	 * JSONObject or JSONArray values. It returns null when the string is not a JSON object.
	 */
	public static Map<String, Object> getMap(String jsonString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);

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
	 * Parses a JSON array and converts each element through getMap, so "[{\"a\":1},{\"b\":2}]"
	 * yields two one-entry maps. If parsing fails partway, the maps built so far are still
	 * returned.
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
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}
}
