/*
 * Fragment for followed topics that inflates its layout and finds the settings button and the
 * topic list. The button opens LoginActivity when the "user" preferences have no InnerID key,
 * otherwise TabMeActivity.
 */
package com.mirerio.yuanhe.activity.main;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.login.LoginActivity;

/**
 * 关注的话题
 */
public class TabMyTopicActivity extends Fragment {
	private View contactsLayout;
	private Button my_topic_head_set;
	private ListView topicListView;

	/*
	 * 默认创建一个fragment时所执行的方法体
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		contactsLayout = inflater.inflate(R.layout.activity_tab_my_topic,
				container, false);
		init();

		return contactsLayout;

	}

	private void init() {
		my_topic_head_set = (Button) contactsLayout
				.findViewById(R.id.my_topic_head_set);
		topicListView = (ListView) contactsLayout
				.findViewById(R.id.my_topic_listiew);

		my_topic_head_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences stu_sp = getActivity()
						.getSharedPreferences("user", Context.MODE_PRIVATE);
				// Only the presence of the key is checked, so a stored empty InnerID still opens
				// TabMeActivity.
				if (!stu_sp.contains("InnerID")) {
					System.err.println("不存在");
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), TabMeActivity.class);
					startActivity(intent);
				}

			}
		});

	}

}
