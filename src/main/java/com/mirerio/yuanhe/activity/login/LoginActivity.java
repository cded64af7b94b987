/*
 * Signs the user in. A login click reads both fields on a new thread and requests the login
 * handler URL with a signature and request parameter from MobileLoginHandler. The thread reports
 * to a main-thread Handler as message 1 (success, carrying the text after the first '|'), 2
 * (rejected) or 3 (blank fields). On success the Handler parses the JSON array and copies the
 * first user's fields into the private "user" preferences and into GlobalData. It then opens the
 * district list if no district name is stored, or the main screen otherwise.
 */
package com.mirerio.yuanhe.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.activity.main.MainActivity;
import com.mirerio.yuanhe.activity.main.SheQuListActivity;
import com.mirerio.yuanhe.data.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.HttpUtil;
import utils.MobileLoginHandler;
import utils.Util;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

public class LoginActivity extends BaseActivity
{

	private EditText userName, userPwd;// 用户名，密码输入框

	private Button login_btn, reg_btn;// 登录和注册按钮

	private String strUserName, strPassWord;// 获取用户名，密码输入框内容
	public SharedPreferences sharedPreferences;
	public SharedPreferences.Editor editor;
	private ImageView back;// 后退键

	private Thread thread_login;// 登录线程

	private List<Map<String, Object>> complist;
	private TextView tv_find_password;// 忘记密码

	/**
	 * Copies each top-level key of a JSON object into a HashMap with its raw value, so nested
	 * arrays, objects and JSONObject.NULL are stored as-is. Returns null when the text is not a
	 * JSON object.
	 */
	public static Map<String, Object> getMap(String jsonString)// json解析
	{
		JSONObject jsonObject;
		Map<String, Object> valueMap = null;
		try
		{
			jsonObject = new JSONObject(jsonString);
			Iterator<String> keyIter = jsonObject.keys();
			valueMap = new HashMap<String, Object>();

			Object value;
			while (keyIter.hasNext())
			{
				String key = keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}
			return valueMap;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return valueMap;
	}

	/**
	 * Turns a JSON array of objects into a list of maps by re-serialising each element and passing
	 * it to getMap. Returns null if the text is not an array, or a partly filled list if a later
	 * element is not an object.
	 */
	public static List<Map<String, Object>> getList(String jsonString)// json解析
	{
		List<Map<String, Object>> list = null;
		try
		{
			JSONArray jsonArray = new JSONArray(jsonString);
			JSONObject jsonObject;
			list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				list.add(getMap(jsonObject.toString()));

			}
			return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}

	private MobileLoginHandler mobileLoginHandler = new MobileLoginHandler();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:

					// msg.obj is the text after the first '|' of the login reply; only element 0
					// of the parsed array is used below.
					complist = getList((String) msg.obj);// 登录时返回的数据

					sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
					editor = sharedPreferences.edit();
					editor.putString("InnerID", complist.get(0).get("InnerID").toString());
					editor.putString("UserID", complist.get(0).get("UserID").toString());
					editor.putString("UserName", complist.get(0).get("UserName").toString());
					editor.putString("Password", complist.get(0).get("Password").toString());
					editor.putString("Telephone", complist.get(0).get("Telephone").toString());
					editor.putString("Email", complist.get(0).get("Email").toString());
					editor.putString("Description", complist.get(0).get("Description").toString());
					editor.putString("LastLogin", complist.get(0).get("LastLogin").toString());
					editor.putString("NavigationUrl", complist.get(0).get("NavigationUrl").toString());
					editor.putString("Add_Time", complist.get(0).get("Add_Time").toString());
					editor.putString("JobName", complist.get(0).get("JobName").toString());
					editor.putString("DistrictID", complist.get(0).get("DistrictID").toString());
					editor.putString("DistrictName", complist.get(0).get("DistrictName").toString());

					// 赋值 给全局变量
					GlobalData.UserID = complist.get(0).get("InnerID").toString().trim();
					GlobalData.UserName = complist.get(0).get("UserName").toString().trim();
					GlobalData.NavigationUrl = complist.get(0).get("NavigationUrl").toString().trim();
					GlobalData.DistrictName = complist.get(0).get("DistrictName").toString();// 赋值小区名称
					GlobalData.DistrictID = complist.get(0).get("DistrictID").toString();// 赋值小区ID
					editor.putString("Birthday", complist.get(0).get("Birthday").toString());

					// Nothing written above, including Birthday, is saved until this commit.
					editor.commit();// 保存

					Intent intent = new Intent();
					sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
					// Reads back the DistrictName just committed. An empty name sends the user to
					// pick a district first; any other value goes straight to the main screen.
					if (sharedPreferences.getString("DistrictName", "").equals(""))
					{
						intent.setClass(LoginActivity.this, SheQuListActivity.class);
					}
					else
					{
						intent.setClass(LoginActivity.this, MainActivity.class);
					}
					Toast.makeText(getApplicationContext(), "登陆成功！", Toast.LENGTH_SHORT).show();
					userPwd.setText("");
					startActivity(intent);

					if (!GlobalData.PUSH_USERID.equals("") && !GlobalData.PUSH_CHANNELID.equals(""))
					{
						// Runs only when both push identifiers are non-empty. THREAD_POOL_EXECUTOR
						// lets it run alongside other AsyncTasks instead of waiting in the default
						// serial queue.
						new AsyncRegisterPushInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					finish();

					break;
				case 2:
					Toast.makeText(getApplicationContext(), "手机号或密码错误,请重试！", Toast.LENGTH_SHORT).show();

					break;
				case 3:
					Toast.makeText(getApplicationContext(), "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();

					break;
				default:
					break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();

	}

	private void init()
	{
		userName = (EditText) findViewById(R.id.login_username);// 用户名
		userPwd = (EditText) findViewById(R.id.login_userpwd);// 密码
		login_btn = (Button) findViewById(R.id.login_btn);// 登陆
		reg_btn = (Button) findViewById(R.id.login_reg_btn);// 注册
		back = (ImageView) findViewById(R.id.login__head_back);
		tv_find_password = (TextView) this.findViewById(R.id.tv_find_password);

		tv_find_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				Util.startActivity(LoginActivity.this, ActivityFindPassword.class, false);
			}
		});
		// 登陆
		login_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The login request is network work, so it runs on a new thread each click and
				// results go back through handler.
				thread_login = new Thread(new Runnable()
				{

					@Override
					public void run()
					{

						strUserName = userName.getText().toString().trim();
						strPassWord = userPwd.getText().toString().trim();
						if (strPassWord.equals("") || strUserName.equals(""))
						{

							handler.sendEmptyMessage(3);
							return;
						}

						String panDuan, data_me = null;// 对返回结果进行做判断，登录时返回的数据（各线程各自一份）
						String result = HttpUtil.getURLContent(
								WebUrlFactory.SERVER_IP + "handlers/security/MobileLoginHandler.ashx?signature="
										+ mobileLoginHandler.Signature(strUserName, strPassWord) + "&reqParam="
										+ mobileLoginHandler.ReqParam(strUserName, strPassWord), null, null);
						// A reply such as "true|[{...}]" gives panDuan "true" and data_me
						// "[{...}]".
						String[] arr = result.split("\\|", 2);
						if (arr.length > 1)
						{
							System.err.println("--------------------------------");
							System.err.println(arr[0]);
							data_me = arr[1];
							panDuan = arr[0];
						}
						else
						{
							String[] arr1 = convert(result).split("\\|", 2);

							panDuan = arr1[0];

						}

						if (panDuan.equals("true"))
						{
							handler.obtainMessage(1, data_me).sendToTarget();
						}
						else
						{
							handler.sendEmptyMessage(2);
						}

					}
				});
				thread_login.start();

			}
		});

		// 注册
		reg_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegistrationActivity.class);
				// Both fields are cleared before opening registration, so returning here shows an
				// empty form.
				userName.setText("");
				userPwd.setText("");
				startActivity(intent);
			}
		});
		// 后退键
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
			}
		});
	}

	@Override
	protected void clearData()
	{

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	// 点击返回键回到主界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key by returning true, replacing the default back behaviour with a
		// jump to the main screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{// 点击返回键
			LoginActivity.this.finish();

			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 将String类型进行转码
	public String convert(String utfString)
	{

		StringBuilder sb = new StringBuilder();

		int i = -1;

		int pos = 0;

		// 将 \\uXXXX 形式的转义序列还原成字符
		while ((i = utfString.indexOf("\\u", pos)) != -1)

		{

			sb.append(utfString.substring(pos, i));

			if (i + 5 < utfString.length())
			{

				pos = i + 6;

				sb.append((char) Integer.parseInt(utfString.substring(i + 2, i + 6), 16));

			}
			else
			{
				// 末尾转义序列不完整，原样保留
				pos = i;
				break;
			}

		}
		sb.append(utfString.substring(pos));
		return sb.toString();

	}

}
