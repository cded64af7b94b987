/*
 * Shows a chat room screen that lists messages and sends new ones. AsyncGetMsg calls
 * WebserviceHandler.GetChatMessage on a background thread. Its onPostExecute calls handlerAdapter,
 * which copies the shared GlobalData.listMsg into AdapterMessage and scrolls to the last row. A
 * broadcast with action "msg" starts another fetch; the receiver is registered in onCreate and
 * unregistered in onDestroy. AsyncSendMsg posts the typed text and, on "control_success", clears
 * the input and fetches again. A slide-in menu opens the other community screens through onClick.
 */
package com.mirerio.yuanhe.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.activity.login.LoginActivity;
import com.mirerio.yuanhe.activity.main.ActivityDistrictService;
import com.mirerio.yuanhe.activity.main.TabNeighborsActivity;
import com.mirerio.yuanhe.activity.topic.ActivityTopics;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.ChatMessageEntity;
import com.mirerio.yuanhe.webservice.WebserviceHandler;

import java.util.ArrayList;
import java.util.Date;

import utils.AsyncImageLoaderBitmap;
import utils.DateUtil;
import utils.FileUtil;
import utils.Util;
import utils.UtilDate;

/*
 * 聊天室
 */
public class ActivityChatRoom extends BaseActivity implements OnClickListener
{

	private ImageView iv_back, topics_send_btn, iv_menu;
	
	private ImageView myCommuntiy,onLineChat,communtiyTalk,communtiyService;
	private LinearLayout layout_common_menu, layout_common_menu_bg;
	
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();
	private ListView list_chat_content;
	private EditText et_content;
	private AdapterMessage adapterMessage;
	
	@Override
	protected void clearData()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		init();
		// A user counts as logged in only if the "user" preferences hold the key "InnerID";
		// otherwise a toast is shown and LoginActivity is started. The rest of onCreate still
		// runs, so the receiver is registered and a fetch is started either way.
		if(!getSharedPreferences("user", MODE_PRIVATE).contains("InnerID"))
		{
			Toast.makeText(this, "该功能仅对登录用户开放！", Toast.LENGTH_SHORT).show();
			Util.startActivity(this, LoginActivity.class, true);
		}
		registerMessageReceiver();
		adapterMessage = new AdapterMessage();
		list_chat_content.setAdapter(adapterMessage);
		// The first fetch fills the list when the screen opens; later fetches come from broadcasts
		// and successful sends.
		new AsyncGetMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void registerMessageReceiver()
	{

		IntentFilter filter = new IntentFilter();
		filter.addAction("msg");
		// Must be balanced by unregisterReceiver in onDestroy, which assumes this call happened
		// once in onCreate.
		registerReceiver(mMessageReceiver, filter);
	}

	public BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each "msg" broadcast starts a full refetch rather than appending one message, so the
			// list is always rebuilt from GlobalData.listMsg.
			if ("msg".equals(intent.getAction().trim()))
			{
				Util.LogD("收到了广播:" + intent.getAction());
				new AsyncGetMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	};

	private void handlerAdapter()
	{
		// ArrayList.clone gives the adapter its own shallow copy. Later changes to
		// GlobalData.listMsg do not reach the ListView until the next call here.
		adapterMessage.listData = (ArrayList<ChatMessageEntity>)GlobalData.listMsg.clone();
		adapterMessage.notifyDataSetChanged();
		try
		{
			// Scrolls to the newest message. With an empty list the index is -1, and the try block
			// keeps any exception from that out of the UI thread.
			list_chat_content.setSelection(adapterMessage.listData.size() - 1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
	}

	private void init()
	{
		// Title
		iv_back = ((ImageView)findViewById(R.id.iv_back));
		list_chat_content = (ListView)findViewById(R.id.list_chat_content);
		topics_send_btn = (ImageView)findViewById(R.id.topics_send_btn);
		et_content = (EditText)findViewById(R.id.et_content);
		//menu
		iv_menu = ((ImageView)findViewById(R.id.iv_menu));
		
		myCommuntiy = (ImageView)findViewById(R.id.arrow_down_my_community);
		
		onLineChat = (ImageView)findViewById(R.id.arrown_down_online_chat);
		// Shows this screen's own menu entry in its selected image; the other three entries get
		// click handlers instead.
		onLineChat.setImageResource(R.drawable.btn_zxjl_2);
		
		communtiyTalk = (ImageView)findViewById(R.id.array_down_communtiy_talk);
		communtiyService = (ImageView)findViewById(R.id.array_down_communtiy_service);
		
		layout_common_menu = ((LinearLayout)findViewById(R.id.layout_common_menu));
		layout_common_menu_bg = ((LinearLayout)findViewById(R.id.layout_common_menu_bg));
		
		communtiyTalk.setOnClickListener(this);
		communtiyService.setOnClickListener(this);
		myCommuntiy.setOnClickListener(this);
		//返回按钮
		iv_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// 展开或收起菜单
		iv_menu.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The background layer's visibility decides the toggle direction. setFillAfter
				// keeps each animation's end state shown while visibility is switched right after
				// it starts.
				if (layout_common_menu_bg.getVisibility() == View.GONE)
				{
					Animation slide_in_left = AnimationUtils.loadAnimation(ActivityChatRoom.this, R.anim.translate_in);
					slide_in_left.setFillAfter(true);
					Animation fade_in = AnimationUtils.loadAnimation(ActivityChatRoom.this, R.anim.fade_in);
					fade_in.setFillAfter(true);
					
					layout_common_menu.startAnimation(slide_in_left);
					layout_common_menu.setVisibility(View.VISIBLE);
					layout_common_menu_bg.startAnimation(fade_in);
					layout_common_menu_bg.setVisibility(View.VISIBLE);
					
				} else
				{
					Animation slide_out_left = AnimationUtils.loadAnimation(ActivityChatRoom.this, R.anim.translate_out);
					slide_out_left.setFillAfter(true);
					Animation fade_out = AnimationUtils.loadAnimation(ActivityChatRoom.this, R.anim.fade_out);
					fade_out.setFillAfter(true);

					layout_common_menu.startAnimation(slide_out_left);
					layout_common_menu.setVisibility(View.GONE);
					layout_common_menu_bg.startAnimation(fade_out);
					layout_common_menu_bg.setVisibility(View.GONE);
				}
			}
		});
		
		topics_send_btn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Text that is only whitespace counts as empty, so " " is rejected with a toast
				// and nothing is sent.
				if(TextUtils.isEmpty(et_content.getText().toString().trim()))
				{
					Util.createToast(ActivityChatRoom.this,"不能发送空消息", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The button stays disabled until AsyncSendMsg.onPostExecute enables it again,
					// so repeated taps cannot start parallel sends.
					topics_send_btn.setEnabled(false);
					new AsyncSendMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
	}
	
	
	/**
	 * Backs the chat ListView with listData, which handlerAdapter replaces wholesale. Own messages
	 * use the right-hand row layout and others use the left-hand one.
	 */
	class AdapterMessage extends BaseAdapter
	{
		private LayoutInflater mInflater;
		ArrayList<ChatMessageEntity> listData = new ArrayList<ChatMessageEntity>();
		
		@Override
		public int getCount()
		{
			return listData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				if (getCount() == 0)
				{
					return null;
				}
				else
				{
					if (mInflater == null)
					{
						mInflater = LayoutInflater.from(ActivityChatRoom.this);
					}

					ChatMessageEntity ent = listData.get(position);
					// A message is the user's own when its SourceUserID equals GlobalData.UserID.
					// This picks the row layout.
					boolean isSelf = ent.SourceUserID.equals(GlobalData.UserID)?true:false;
					boolean isNeedInit = false;
					// A recycled view can be reused only if it was inflated for the same side. A
					// left row cannot be refilled for an own message, so a mismatch forces a fresh
					// inflate.
					if(convertView != null)
					{
						String time = ((ViewHolder)convertView.getTag()).time;
						isNeedInit = ((ViewHolder)convertView.getTag()).isSelf==isSelf?false:true;
					}
					else
					{
						isNeedInit = true;
					}
					
					if (isNeedInit)
					{
						if (isSelf)
						{
							convertView = mInflater.inflate(R.layout.item_layout_right, null);
						}
						else
						{
							convertView = mInflater.inflate(R.layout.item_layout_left, null);
						}
						ViewHolder holder = new ViewHolder();
						holder.tv_content = (TextView)convertView.findViewById(R.id.tvcontent);
						holder.iv_user_icon = (ImageView)convertView.findViewById(R.id.ivicon);
						holder.tv_dateandtime = (TextView)convertView.findViewById(R.id.tvdateandtime);
						holder.tv_name = (TextView)convertView.findViewById(R.id.tvname);
						convertView.setTag(holder);
					}
					else
					{
						ViewHolder holder = (ViewHolder)convertView.getTag();
					}
					((ViewHolder)convertView.getTag()).isSelf =isSelf; 
					//显隐时间
					long difTime = -1;
					// The first row keeps difTime at -1, so its time always shows. For later rows,
					// the gap to the previous message is taken in minutes.
					if(position != 0)
					{
						difTime = UtilDate.GetTimeDifferenceForType(listData.get(position-1).OccurTime,ent.OccurTime,"min");
					}
					// For example, a previous message at 12:00 and this one at 12:15 give 15, so
					// the time shows; at 12:05 the gap is 5 and the time is hidden. INVISIBLE
					// keeps the row height unchanged.
					if(difTime > 10 || difTime == -1)
					{
						((ViewHolder)convertView.getTag()).tv_dateandtime.setVisibility(View.VISIBLE);
					}
					else
					{
						((ViewHolder)convertView.getTag()).tv_dateandtime.setVisibility(View.INVISIBLE);
					}
					((ViewHolder)convertView.getTag()).time = ent.OccurTime;
					//内容
					((ViewHolder)convertView.getTag()).tv_content.setText(ent.Content);
					((ViewHolder)convertView.getTag()).tv_dateandtime.setText(ent.OccurTime);
					((ViewHolder)convertView.getTag()).tv_name.setText(ent.SourceUserName);
					((ViewHolder)convertView.getTag()).iv_user_icon.setTag(ent.SourceNavigationUrl);
					Util.LogE(ent.SourceNavigationUrl);
					// The icon view was just tagged with the message's URL so that the load
					// callback can find it later. URLs with no file name skip loading entirely.
					if (!FileUtil.getFileNameFromUrl(ent.SourceNavigationUrl).equals(""))
					{
						// download the image
						Bitmap cachedImage = asyncImageLoader.loadDrawable(ent.SourceNavigationUrl, new AsyncImageLoaderBitmap.ImageCallback()
						{
							public void imageLoaded(Bitmap imageDrawable, String imageUrl)
							{
								// The row is looked up by its URL tag rather than captured. If the
								// row has since been recycled for another URL, no view matches and
								// the bitmap is dropped.
								ImageView imageViewByTag = (ImageView)list_chat_content.findViewWithTag(imageUrl);
								if (imageViewByTag != null && imageDrawable != null)
								{
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						} , true);
						// A bitmap already cached is set at once; otherwise the icon waits for the
						// callback above.
						if (cachedImage != null)
						{
							((ViewHolder)convertView.getTag()).iv_user_icon.setImageBitmap(cachedImage);
						}
					}
				}
			} catch (Exception e1)
			{
				// Any failure while building a row is logged, and null is returned for that
				// position.
				e1.printStackTrace();
				return null;
			}
			return convertView;
		}

	}
	/**
	 * Fetches messages off the UI thread and then refreshes the adapter from GlobalData.listMsg.
	 */
	class AsyncGetMsg extends AsyncTask<Void, Void, String>
	{
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A task cancelled here has neither doInBackground nor onPostExecute run. Without a
			// connection, the list is therefore not refreshed.
			if(!Util.hasInternet(ActivityChatRoom.this))
			{
				cancel(true);
			}
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			// The call's return value is ignored; the refresh in onPostExecute reads the shared
			// list instead.
			WebserviceHandler.GetChatMessage();
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Runs on the UI thread, where touching the adapter and ListView is allowed.
			handlerAdapter();
		}
	};
	
	class AsyncSendMsg extends AsyncTask<Void, Void, String>
	{
		/**
		 * Built in onPreExecute and completed in doInBackground; the same instance is used across
		 * both threads of one task.
		 */
		ChatMessageEntity cme;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The text is taken on the UI thread, as it stands when send is pressed.
			cme = new ChatMessageEntity();
			cme.Content = et_content.getText().toString().trim();
			if(!Util.hasInternet(ActivityChatRoom.this))
			{
				cancel(true);
			}
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			// The time, avatar URL, user ID and name are filled in, but only Content is passed to
			// SendMessage.
			cme.OccurTime = DateUtil.getStringDate(new Date());
			cme.SourceNavigationUrl = GlobalData.NavigationUrl;
			cme.SourceUserID = GlobalData.UserID;
			cme.SourceUserName = GlobalData.UserName;
			return WebserviceHandler.SendMessage(cme.Content);
		}
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			topics_send_btn.setEnabled(true);
			// Only the exact string "control_success" counts as success; any other reply shows the
			// failure toast and keeps the typed text.
			if(result.equals("control_success"))
			{
				synchronized (GlobalData.listMsg)
				{
					Util.createToast(ActivityChatRoom.this, "信息发送成功", Toast.LENGTH_SHORT).show();
					et_content.setText("");
					// Refetching brings the sent message into the list from the server side rather
					// than inserting cme locally.
					new AsyncGetMsg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			else
			{
				Util.createToast(ActivityChatRoom.this,"信息发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * isSelf records which row layout the view was inflated from, which getView checks before
	 * reusing it.
	 */
	private static class ViewHolder
	{
		private TextView	tv_content,tv_dateandtime,tv_name;
		private ImageView	iv_user_icon;
		private boolean isSelf=false;
		private String time;
	}

    /**
     * Handles the three menu entries registered in init; each one opens another screen through
     * Util.startActivity.
     */
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.arrow_down_my_community:
			Util.startActivity(this, TabNeighborsActivity.class, true);
			break;
		case R.id.array_down_communtiy_service:
			Util.startActivity(this, ActivityDistrictService.class, true);
			break;
		case R.id.array_down_communtiy_talk:
			Util.startActivity(this, ActivityTopics.class, true);
			break;
		default:
			break;
		}
	}
}
