/*
 * Photo upload screen: init wires the views and starts AsyncGetPicsClass, which fills the album
 * spinner from the server's "true|" + JSON reply. A picked image is decoded by ImageUtil and kept
 * as base64 in picBase64, and it is also shown in the preview. Send checks the picture, title and
 * album in that order, then AsyncSendPhoto publishes them through
 * WebserviceHandler.PublishTakePics and returns RESULT_OK on success. The spinner position is also
 * the index into listClasses, so both have to be filled from the same reply.
 */
package com.mirerio.yuanhe.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.entity.EntityPicsAlbumClass;
import com.mirerio.yuanhe.webservice.WebUrlFactory;
import com.mirerio.yuanhe.webservice.WebserviceHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import utils.HttpUtil;
import utils.ImageUtil;
import utils.Util;

/**
 * 随手拍发布：一张图片、标题和相册分类
 */
public class ActivityPhotoSend extends BaseActivity {
	private ImageView hair_head_back, hair_topic_pic1;
	private TextView hair_topic_head_send;
	private EditText et_hd_title;
	private Spinner spinner_pics;
	/**
	 * Index-aligned with the spinner items; replaced as a whole once the album list loads, and
	 * empty until then.
	 */
	private ArrayList<EntityPicsAlbumClass> listClasses = new ArrayList<EntityPicsAlbumClass>();
	/**
	 * An empty string means no picture has been chosen yet, and the send check relies on this.
	 */
	private String picBase64 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_photo);

		init();
		// 从随手拍的拍照按钮进入时直接选图片
		if ("first".equals(getIntent().getStringExtra("first"))) {
			pickPicture();
		}
	}

	@Override
	protected void clearData() {
	}

	private void init() {
		hair_head_back = (ImageView) findViewById(R.id.hair_head_back);
		hair_topic_pic1 = (ImageView) findViewById(R.id.hair_topic_pic1);
		hair_topic_head_send = (TextView) findViewById(R.id.hair_topic_head_send);
		et_hd_title = (EditText) findViewById(R.id.et_hd_title);
		spinner_pics = (Spinner) findViewById(R.id.spinner_pics);

		hair_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		hair_topic_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPicture();
			}
		});

		hair_topic_head_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Album classes load asynchronously from init, so a tap before they arrive is
				// stopped by the album check.
				if (picBase64.isEmpty()) {
					Util.createToast(ActivityPhotoSend.this, "请选择图片!", 3000).show();
					return;
				}
				if (et_hd_title.getText().toString().trim().isEmpty()) {
					Util.createToast(ActivityPhotoSend.this, "标题不能为空!", 3000).show();
					return;
				}
				// getSelectedItemPosition returns -1 when the spinner has no adapter or no items,
				// and listClasses stays empty if loading failed.
				if (spinner_pics.getSelectedItemPosition() < 0 || listClasses.isEmpty()) {
					Util.createToast(ActivityPhotoSend.this, "请选择相册分类!", 3000).show();
					return;
				}
				new AsyncSendPhoto().execute();
			}
		});

		new AsyncGetPicsClass().execute();
	}

	private void pickPicture() {
		// Uses request code 0; onActivityResult ignores the code because this screen has only one
		// picture slot.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result with no URI returns early and keeps the earlier picture.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			Bitmap bitmap = ImageUtil.readPicked(this, data.getData());
			// picBase64 is set before the preview; if readPicked or toBase64 throws, both the
			// earlier value and the earlier preview stay.
			picBase64 = ImageUtil.toBase64(bitmap);
			hair_topic_pic1.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Util.createToast(this, "图片读取失败!", 3000).show();
		}
	}

	// 相册分类，同随手拍页面的分类请求
	class AsyncGetPicsClass extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.getURLContent(WebUrlFactory.getUrlAlbumClass(), null, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any reply without "true|" in it, including an empty one, is a load failure.
			if (!result.contains("true|")) {
				Util.createToast(ActivityPhotoSend.this, "相册分类加载失败!", 3000).show();
				return;
			}
			try {
				Type myType = new TypeToken<ArrayList<EntityPicsAlbumClass>>() {
				}.getType();
				// Splits without a limit and takes the second field, so for "true|[...]" the JSON
				// array is parsed; text after any further pipe is dropped.
				listClasses = new Gson().fromJson(result.split("\\|")[1], myType);
				ArrayList<String> names = new ArrayList<String>();
				// Names are added in list order, so spinner position n is listClasses entry n,
				// which AsyncSendPhoto relies on.
				for (EntityPicsAlbumClass entClass : listClasses) {
					names.add(entClass.ClassName);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityPhotoSend.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_pics.setAdapter(adapter);
			} catch (Exception e) {
				// On a parse error the spinner is left without an adapter, and the send check then
				// blocks publishing.
				e.printStackTrace();
			}
		}
	}

	class AsyncSendPhoto extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Maps the spinner position back to the album's InnerID; the send click has already
			// checked that the position is valid.
			String classId = listClasses.get(spinner_pics.getSelectedItemPosition()).InnerID;
			// The title is sent as typed, untrimmed, even though the check looked at the trimmed
			// text.
			return new WebserviceHandler().PublishTakePics(classId, et_hd_title.getText().toString(), picBase64);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Util.createToast(ActivityPhotoSend.this, "发布成功!", 3000).show();
				// Gives RESULT_OK to a caller that started this screen for a result.
				setResult(RESULT_OK);
				finish();
			} else {
				Util.createToast(ActivityPhotoSend.this, "发布失败!", 3000).show();
			}
		}
	}
}
