/*
 * Lets a user ask for their password by phone number. The back image closes the screen. The button
 * rejects a blank phone field, then starts an AsyncTask that calls the find-password URL off the
 * UI thread and shows a success or failure toast based on the first '|'-separated field of the
 * reply.
 */
package com.mirerio.yuanhe.activity.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import utils.HttpUtil;
import utils.Util;

/**
 * 找回密码 
 * 
 */
public class ActivityFindPassword extends BaseActivity
{

	private ImageView login__head_back;

	private Button btn_find_password;

	private EditText et_phonenum;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		login__head_back = (ImageView) this.findViewById(R.id.login__head_back);

		et_phonenum = (EditText) this.findViewById(R.id.et_phonenum);

		btn_find_password = (Button) this.findViewById(R.id.btn_find_password);

		login__head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		btn_find_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				findpassword();

			}
		});
	}

	private void findpassword()
	{
		// Only blank input is rejected here; spaces alone count as blank because of trim, and the
		// trimmed text is what is sent.
		if (et_phonenum.getText().toString().trim().isEmpty())
		{
			Util.createToast(ActivityFindPassword.this, "手机号码不能为空!", 3000).show();
			return;
		}

		new AsyncFindPassword().execute();// 执行异步任务，用于获取找回密码返回的结果

	}

	class AsyncFindPassword extends AsyncTask<Void, Void, String>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (!Util.hasInternet(ActivityFindPassword.this))
			{
				// Cancelling before the task runs means the request is never made and onCancelled
				// runs instead of onPostExecute, so an offline tap shows no toast at all.
				this.cancel(true);
			}

		}

		@Override
		protected String doInBackground(Void... params)
		{
			String requestUrl = WebUrlFactory.GetUrlFindPassword(et_phonenum.getText().toString().trim());
			return HttpUtil.getURLContent(requestUrl, null, null);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			result = decodeUnicode(result);
			// Limit 2 splits only at the first '|': a reply "true|x|y" gives "true" and "x|y".
			// Only the first part is checked, and anything but exactly "true" is reported as a
			// missing number.
			String[] str_res = result.split("\\|", 2);
			String res = str_res[0];

			if (res.equals("true"))
			{
				Util.createToast(ActivityFindPassword.this, "帐号与密码已经发送短信到所填的手机上,请查收!", 3000).show();

			}
			else
			{
				Util.createToast(ActivityFindPassword.this, "操作失败!手机号码不存在!", 3000).show();

			}

		}

	}

	@Override
	protected void clearData()
	{

	}

}
