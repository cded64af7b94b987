/*
 * Binds a list of topic comments to rows inflated from topics_comtent_listview, showing the
 * writer, comment text and time of each. The list passed to the constructor is kept by reference,
 * so changes made to it appear after notifyDataSetChanged.
 */
package com.mirerio.yuanhe.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.entity.SheQuTopicCommentEntity;

import java.util.ArrayList;

import utils.AsyncImageLoaderBitmap;

public class CommentListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<SheQuTopicCommentEntity> commentList = new ArrayList<SheQuTopicCommentEntity>();
	private AsyncImageLoaderBitmap asyncImageLoader = new AsyncImageLoaderBitmap();

	public CommentListAdapter(Activity activity,
			ArrayList<SheQuTopicCommentEntity> _commentList) {
		// Replaces the empty list created at the field declaration.
		commentList = _commentList;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		if (position >= getCount()) {
			return null;
		} else {
			return commentList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; a new row is inflated only when none is offered.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.topics_comtent_listview, null);
		}

		// Each row is tagged with its current position as an Integer.
		convertView.setTag(Integer.valueOf(position));
		SheQuTopicCommentEntity comment = (SheQuTopicCommentEntity) getItem(position);

		// The holder is built on every call and never stored on the row, so the child views are
		// looked up again for each bind.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_writer = (TextView) convertView
				.findViewById(R.id.tv_writer);
		viewHolder.tv_content = (TextView) convertView
				.findViewById(R.id.tv_content);
		viewHolder.tv_content = (TextView) convertView
				.findViewById(R.id.tv_content);
		viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		viewHolder.iv_user_icon = (ImageView) convertView
				.findViewById(R.id.iv_user_icon);

		viewHolder.tv_time.setText(comment.OccurTime);
		viewHolder.tv_writer.setText(comment.UserName);
		viewHolder.tv_content.setText(comment.Comment);

		return convertView;
	}

	static class ViewHolder {
		public TextView tv_writer;
		public TextView tv_content;
		public TextView tv_time;
		public ImageView iv_user_icon;
	}
}
