/*
 * Lets the user edit one profile field, whose title, current text, preference key and innerID come
 * from the launching intent's extras. init wires the views; when the key is "Birthday" the text
 * box is locked and the DatePicker writes the chosen date into it instead. Pressing confirm starts
 * AsyncUpdateInfo, which sends the field as a one-entry JSON object through
 * UserLogoService.UserInfoSync. Only if that call reports success is the value stored under the
 * same key in the "user" SharedPreferences and the screen closed.
 */
package com.mirerio.yuanhe.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.main.TabMeActivity;
import com.mirerio.yuanhe.webservice.UserLogoService;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeInFoActivity extends Activity {
	private ImageView back;//头像后退
	private TextView title;//头像标题
	private String innerID;
	private EditText editText;//用户编辑的信息
	private Button sure;//点击确定
	private String titleString;//框子内容
	private String edTextString;//修改的内容
	private String key;//SharedPreference的参数名称
	private DatePicker birthday;//如果修改的信息为生日，则使用DatePicker
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;
	private UserLogoService userLogoService = new UserLogoService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_in_fo);
		// All four extras are read up front; init dereferences key, so a launch without a "key"
		// extra fails there.
		Bundle bundle = this.getIntent().getExtras();
		titleString = bundle.getString("title");
		edTextString = bundle.getString("edText");
		key = bundle.getString("key");
		innerID = bundle.getString("innerID");
		init();
	}
	private void init() {
		back  = (ImageView)findViewById(R.id.change_info_head_back);
		title = (TextView)findViewById(R.id.change_info_head_title);
		editText = (EditText)findViewById(R.id.change_info_edtext);
		sure = (Button)findViewById(R.id.change_info_sure);
		birthday = (DatePicker)findViewById(R.id.change_info_birthday);
		if(key.equals("Birthday")){
			birthday.setVisibility(View.VISIBLE);
			editText.setEnabled(false);
			Toast.makeText(this, "请选择生日。", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "请填写信息。", Toast.LENGTH_SHORT).show();
		}
		//获取今天的日期 
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); 
		int monthOfYear = c.get(Calendar.MONTH); 
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH); 
		// The picker starts on today's date. Its month index is zero-based, so the listener adds
		// one: month index 2 is written as "3", and day and month are not zero-padded.
		birthday.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() { 
		//onDateChanged（日期改变监听器）
		@Override 
		public void onDateChanged(DatePicker view, int year, 
		int monthOfYear, int dayOfMonth) { 
		//用户选中的日期  
		editText.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		} 
		});
		//点击后退，关闭
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeInFoActivity.this.finish();
			}
		});
		//将标题栏，显示框子里的文本替换
		title.setText(titleString);
		// This runs after the picker is set up, so the box first shows the passed-in value; the
		// picker only overwrites it once the user changes the date.
		editText.setText(edTextString);
		//点击确定，保存数据
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task is built per click, so each click captures the text shown at that
				// moment.
				new AsyncUpdateInfo().execute();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_in_fo, menu);
		return true;
	}
	//修改用户信息
	class AsyncUpdateInfo extends AsyncTask<Void, Void, Boolean>{
		/**
		 * The field initializer runs when the task is constructed on the UI thread, so the
		 * EditText is read there and not from the background thread.
		 */
		String value = editText.getText().toString();// 点击时的内容，发送并保存的都是它
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			String uploadBuffer = "0";
			JSONObject obj = new JSONObject();
			try {
				// If the put fails, the error is only logged and an empty object is sent.
				obj.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The server's answer decides whether onPostExecute saves the change.
			Boolean saved = userLogoService.UserInfoSync(obj.toString(), uploadBuffer, "jpg",
					innerID);
			System.err.println("已执行UserInfoSync");
			return saved;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A refused or failed update shows the failure and keeps the screen for a retry.
			if (!result) {
				Toast.makeText(ChangeInFoActivity.this, "操作失败", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(ChangeInFoActivity.this, "操作成功", Toast.LENGTH_LONG).show();
			// The preference is written only after the server accepted the change, keeping the
			// local copy in line with it.
			sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
			editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
			Intent intent = new Intent();
		    intent.setClass(ChangeInFoActivity.this, TabMeActivity.class);  
		    ChangeInFoActivity.this.finish();
		}
	}
}
