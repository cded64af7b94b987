/*
 * Screen for posting a topic to the current district, with text and up to three pictures. Each
 * picture slot starts a picker with its index as the request code; onActivityResult stores the
 * decoded image's base64 at that index and shows it in the slot. Send needs non-blank text, then
 * AsyncSendTopic joins the non-empty base64 strings with commas and publishes them with the
 * district and user ids from GlobalData. Success broadcasts "refresh_topic" and closes the screen.
 */
package com.mirerio.yuanhe.activity.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebserviceHandler;

import utils.ImageUtil;
import utils.Util;

/**
 * 发表话题：文字和最多3张图片，发到当前社区
 */
public class SendTopicActivity extends BaseActivity {
	private ImageView hair_head_back;
	private TextView hair_topic_head_title, hair_topic_head_send;
	private EditText hair_topic_edittext;
	/**
	 * Slot i here matches picsBase64[i] and request code i.
	 */
	private ImageView[] pics = new ImageView[3];
	// 每张图片的base64内容，未选的为空
	private String[] picsBase64 = { "", "", "" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_topic);

		init();
	}

	@Override
	protected void clearData() {
	}

	private void init() {
		hair_head_back = (ImageView) findViewById(R.id.hair_head_back);
		hair_topic_head_title = (TextView) findViewById(R.id.hair_topic_head_title);
		hair_topic_head_send = (TextView) findViewById(R.id.hair_topic_head_send);
		hair_topic_edittext = (EditText) findViewById(R.id.hair_topic_edittext);
		pics[0] = (ImageView) findViewById(R.id.hair_topic_pic1);
		pics[1] = (ImageView) findViewById(R.id.hair_topic_pic2);
		pics[2] = (ImageView) findViewById(R.id.hair_topic_pic3);

		// An optional "title" extra replaces the header text; without it the layout's own text
		// stays.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("title") != null) {
			hair_topic_head_title.setText(bundle.getString("title"));
		}

		for (int i = 0; i < pics.length; i++) {
			// Copied to a final local so the anonymous listener captures this slot's number and
			// not the loop variable.
			final int index = i;
			pics[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 选择图片，requestCode为图片位置
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, index);
				}
			});
		}

		hair_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		hair_topic_head_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hair_topic_edittext.getText().toString().trim().isEmpty()) {
					Util.createToast(SendTopicActivity.this, "话题内容不能为空!", 3000).show();
					return;
				}
				new AsyncSendTopic().execute();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The range check keeps results from other request codes from indexing past the three
		// slots.
		if (resultCode != RESULT_OK || data == null || data.getData() == null
				|| requestCode < 0 || requestCode >= pics.length) {
			return;
		}
		try {
			Bitmap bitmap = ImageUtil.readPicked(this, data.getData());
			// Picking again for a slot replaces its picture; a failed read keeps the earlier one.
			picsBase64[requestCode] = ImageUtil.toBase64(bitmap);
			pics[requestCode].setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Util.createToast(this, "图片读取失败!", 3000).show();
		}
	}

	class AsyncSendTopic extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// 多张图片的base64以","连接
			StringBuilder images = new StringBuilder();
			// Empty slots are skipped and commas go only between entries: slots ["", A, B] give
			// "A,B", and no pictures give "".
			for (String pic : picsBase64) {
				if (!pic.isEmpty()) {
					if (images.length() > 0) {
						images.append(",");
					}
					images.append(pic);
				}
			}
			// The text is sent as typed; only the check trimmed it.
			return new WebserviceHandler().PublishDistrictTopic(hair_topic_edittext.getText().toString(),
					images.toString(), GlobalData.DistrictID, GlobalData.UserID);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Util.createToast(SendTopicActivity.this, "发表成功!", 3000).show();
				// Sends only the action "refresh_topic", with no extras.
				sendBroadcast(new Intent("refresh_topic"));
				finish();
			} else {
				Util.createToast(SendTopicActivity.this, "发表失败!", 3000).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.hair_topic, menu);
		return true;
	}
}
