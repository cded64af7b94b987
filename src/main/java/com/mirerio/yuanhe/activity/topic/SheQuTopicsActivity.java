/*
 * Reads the saved district ID and fetches that district's topic list on a background thread,
 * keeping the text after the first "|" of a non-empty reply and posting message 1 to a handler
 * created when the activity is constructed.
 */
package com.mirerio.yuanhe.activity.topic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirerio.yuanhe.R;

import utils.GetDistrictTopicListHandler;
import utils.HttpUtil;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class SheQuTopicsActivity extends Activity {
	private RelativeLayout topicCard;
	private ImageView topicCardImg;
	private TextView topicCardName;
	private ListView topicListView;
	private String districtID;
	private Thread thread;
	private String data;
	/** 通过ID获取社区话题列表接口调用对象*/
	private GetDistrictTopicListHandler getDistrictTopicListHandler = new GetDistrictTopicListHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_she_qu_topics);
		SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
		// An empty string is used when no district ID has been saved.
		districtID = sp.getString("DistrictID", "");
		init();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.she_qu_topics, menu);
		return true;
	}
	
	private void init(){
		topicCard = (RelativeLayout)findViewById(R.id.shequ_topic_card);
		topicCardImg = (ImageView)findViewById(R.id.shequ_topic_card_img);
		topicCardName = (TextView)findViewById(R.id.shequ_topic_card_name);
		topicListView = (ListView)findViewById(R.id.shequ_topic_listiew);
		
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The local data shadows the field, which is why the field is assigned through
				// SheQuTopicsActivity.this below.
				String data = HttpUtil.getURLContent(WebUrlFactory.SERVER_IP + "handlers/district/GetDistrictTopicListHandler.ashx" + 
						"?signature=" + getDistrictTopicListHandler.Signature(districtID) + 
						"&reqParam=" + getDistrictTopicListHandler.ReqParam(districtID), null, null);
				System.err.println(data);
				// An empty reply leaves the field unset and sends no message.
				if(!data.equals("")){
					String[] datas = data.split("\\|", 2);
					SheQuTopicsActivity.this.data = datas[1];
					handler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Created when the activity is constructed, so its messages are handled on the thread that
	 * created the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int message = msg.what;
		}
	};
}
