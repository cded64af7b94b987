/*
 * Registration screen: register checks that the phone and password fields are not blank, and
 * AsyncRegister then builds the URL_REG request from the trimmed values and fetches it in the
 * background. onPostExecute decodes backslash-u escapes in the reply with
 * BaseActivity.decodeUnicode and splits it at the first pipe. A leading "true" closes the screen;
 * anything else shows the server's reason.
 */
package com.mirerio.yuanhe.activity.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import utils.HttpUtil;
import utils.Util;

/**
 * 注册：手机号码和密码，成功后回到登录界面
 */
public class RegistrationActivity extends BaseActivity
{

	private ImageView reg_head_back;

	private EditText reg_usename, reg_password;

	private Button reg_regbtn;

	private TextView reg_backtologin;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		reg_head_back = (ImageView) this.findViewById(R.id.reg_head_back);
		reg_usename = (EditText) this.findViewById(R.id.reg_usename);
		reg_password = (EditText) this.findViewById(R.id.reg_password);
		reg_regbtn = (Button) this.findViewById(R.id.reg_regbtn);
		reg_backtologin = (TextView) this.findViewById(R.id.reg_backtologin);

		// One listener serves both the header arrow and the back-to-login text, and it only
		// finishes this activity.
		View.OnClickListener backListener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();
			}
		};
		reg_head_back.setOnClickListener(backListener);
		reg_backtologin.setOnClickListener(backListener);

		reg_regbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				register();
			}
		});
	}

	private void register()
	{
		// Checks run in order and each returns early, so one tap shows at most one toast;
		// whitespace-only input counts as empty.
		if (reg_usename.getText().toString().trim().isEmpty())
		{
			Util.createToast(RegistrationActivity.this, "手机号码不能为空!", 3000).show();
			return;
		}
		if (reg_password.getText().toString().trim().isEmpty())
		{
			Util.createToast(RegistrationActivity.this, "密码不能为空!", 3000).show();
			return;
		}

		new AsyncRegister().execute();// 异步提交注册信息
	}

	class AsyncRegister extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params)
		{
			// Trims again here, so the values sent are the same ones register validated.
			String requestUrl = WebUrlFactory.GetUrl(WebUrlFactory.URL_REG, reg_usename.getText().toString().trim(),
					reg_password.getText().toString().trim());
			return HttpUtil.getURLContent(requestUrl, null, null);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// An empty reply is taken as a network failure rather than a refusal from the server.
			if (result.isEmpty())
			{
				Util.createToast(RegistrationActivity.this, "网络连接错误,请稍后再试!", 3000).show();
				return;
			}
			// 返回 "true|..." 为注册成功，否则 "false|原因"
			String[] str_res = decodeUnicode(result).split("\\|", 2);

			// Case-sensitive exact match, so only a first field of exactly "true" counts as
			// success.
			if (str_res[0].equals("true"))
			{
				Util.createToast(RegistrationActivity.this, "注册成功,请登录!", 3000).show();
				finish();
			}
			else
			{
				// A reply with no pipe, such as "false", gives one element, and the toast then
				// shows only the failure prefix.
				Util.createToast(RegistrationActivity.this, "注册失败!" + (str_res.length > 1 ? str_res[1] : ""), 3000)
						.show();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.registration, menu);
		return true;
	}

	/**
	 * Nothing to clear on this screen.
	 */
	@Override
	protected void clearData()
	{

	}

}
