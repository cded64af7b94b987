/*
 * Screen for posting a community event. init sets up two day, hour and minute picker triples, and
 * initTime keeps each triple's text view showing a "yyyy-MM-dd HH:mm" time. A picked image is
 * stored as base64 in picBase64 and shown in the preview. Send needs a title, content and address,
 * then AsyncSendHd passes the fields, district, user and both time strings to
 * WebserviceHandler.PublishHd. Success broadcasts "refresh_hd" and closes the screen. The time
 * strings are read from the text views, not the pickers, so the listeners have to keep them in
 * sync.
 */
package com.mirerio.yuanhe.activity.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.BaseActivity;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebserviceHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import utils.ImageUtil;
import utils.Util;

/**
 * 发布社区活动预告：标题、内容、地址、开始和结束时间、一张图片
 */
public class SendHdActivity extends BaseActivity {
	private ImageView hair_head_back, hair_topic_pic1;
	private TextView hair_topic_head_send, tv_hd_start, tv_hd_end;
	private EditText et_hd_title, et_hd_address, et_hd_content;
	private NumberPicker wv_day_start, wv_hour_start, wv_mins_start, wv_day_end, wv_hour_end, wv_mins_end;
	/**
	 * Empty means no picture; sending does not require one, so an empty string may be published.
	 */
	private String picBase64 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_forecast);

		init();
	}

	@Override
	protected void clearData() {
	}

	private void init() {
		hair_head_back = (ImageView) findViewById(R.id.hair_head_back);
		hair_topic_head_send = (TextView) findViewById(R.id.hair_topic_head_send);
		hair_topic_pic1 = (ImageView) findViewById(R.id.hair_topic_pic1);
		et_hd_title = (EditText) findViewById(R.id.et_hd_title);
		et_hd_address = (EditText) findViewById(R.id.et_hd_address);
		et_hd_content = (EditText) findViewById(R.id.et_hd_content);
		tv_hd_start = (TextView) findViewById(R.id.tv_hd_start);
		tv_hd_end = (TextView) findViewById(R.id.tv_hd_end);
		wv_day_start = (NumberPicker) findViewById(R.id.wv_day_start);
		wv_hour_start = (NumberPicker) findViewById(R.id.wv_hour_start);
		wv_mins_start = (NumberPicker) findViewById(R.id.wv_mins_start);
		wv_day_end = (NumberPicker) findViewById(R.id.wv_day_end);
		wv_hour_end = (NumberPicker) findViewById(R.id.wv_hour_end);
		wv_mins_end = (NumberPicker) findViewById(R.id.wv_mins_end);

		// 默认开始为当前整点，结束为一小时后
		initTime(wv_day_start, wv_hour_start, wv_mins_start, tv_hd_start, 0);
		// With addHour 1, the end time defaults to one hour past the start's hour.
		initTime(wv_day_end, wv_hour_end, wv_mins_end, tv_hd_end, 1);

		hair_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		hair_topic_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request code 0; onActivityResult does not check it because there is only one
				// picture slot.
				startActivityForResult(intent, 0);
			}
		});

		hair_topic_head_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picture and times are not checked; only the three text fields must be
				// non-blank after trimming.
				if (et_hd_title.getText().toString().trim().isEmpty()
						|| et_hd_content.getText().toString().trim().isEmpty()
						|| et_hd_address.getText().toString().trim().isEmpty()) {
					Util.createToast(SendHdActivity.this, "标题、内容和地址不能为空!", 3000).show();
					return;
				}
				new AsyncSendHd().execute();
			}
		});
	}

	/**
	 * 日期（今天起30天）、小时、分钟三个选择器，选中的时间显示在tv里
	 */
	private void initTime(final NumberPicker day, final NumberPicker hour, final NumberPicker mins,
			final TextView tv, int addHour) {
		// Index i is today plus i days, labelled MM-dd; getTime adds the year back from the same
		// offset.
		String[] days = new String[30];
		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < days.length; i++) {
			days[i] = df.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		day.setMinValue(0);
		day.setMaxValue(days.length - 1);
		// The displayed array's length must equal max - min + 1 (30 here), or NumberPicker rejects
		// it.
		day.setDisplayedValues(days);
		hour.setMinValue(0);
		hour.setMaxValue(23);
		// Clamps at 23 so the end picker stays in range: at 14:xx start is 14 and end is 15, but
		// at 23:xx both are 23. The minutes picker is left at its minimum of 0, so both times
		// start on the hour.
		hour.setValue(Math.min(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + addHour, 23));
		mins.setMinValue(0);
		mins.setMaxValue(59);

		// One listener per triple rebuilds the whole string from all three pickers, whichever one
		// changed.
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				tv.setText(getTime(day, hour, mins));
			}
		};
		day.setOnValueChangedListener(listener);
		hour.setOnValueChangedListener(listener);
		mins.setOnValueChangedListener(listener);
		// Fills the text once now, because the listener fires only on user changes.
		tv.setText(getTime(day, hour, mins));
	}

	/**
	 * Adds the day index to the current date and then sets hour and minute; seconds are left as
	 * they are but the format drops them. Example: index 2, hour 9, minute 30 gives the day after
	 * tomorrow at 09:30.
	 */
	private String getTime(NumberPicker day, NumberPicker hour, NumberPicker mins) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day.getValue());
		c.set(Calendar.HOUR_OF_DAY, hour.getValue());
		c.set(Calendar.MINUTE, mins.getValue());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel, no data or no URI keeps any picture already chosen.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			Bitmap bitmap = ImageUtil.readPicked(this, data.getData());
			// If reading or encoding throws, the earlier picBase64 and preview are kept.
			picBase64 = ImageUtil.toBase64(bitmap);
			hair_topic_pic1.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Util.createToast(this, "图片读取失败!", 3000).show();
		}
	}

	class AsyncSendHd extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The title, content and address go untrimmed; the start and end are the text views'
			// formatted strings.
			return new WebserviceHandler().PublishHd(et_hd_title.getText().toString(),
					et_hd_content.getText().toString(), et_hd_address.getText().toString(), picBase64,
					GlobalData.DistrictID, GlobalData.UserID, tv_hd_start.getText().toString(),
					tv_hd_end.getText().toString());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Util.createToast(SendHdActivity.this, "发布成功!", 3000).show();
				// Only the action "refresh_hd" is sent, with no extras, for any registered
				// receiver to react to.
				sendBroadcast(new Intent("refresh_hd"));
				finish();
			} else {
				Util.createToast(SendHdActivity.this, "发布失败!", 3000).show();
			}
		}
	}
}
