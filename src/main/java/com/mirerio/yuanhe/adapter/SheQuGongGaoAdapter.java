/*
 * Binds notice entries to list rows showing a title, a publish time and an image loaded
 * asynchronously. Rows are tagged with their position, and the loader callbacks locate the row by
 * that tag in the ListView, so an image that arrives after its row has been recycled to another
 * position is dropped. The end-time field of the shared row layout is always hidden. A failed load
 * shows the default icon as the image background.
 */
package com.mirerio.yuanhe.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.entity.EntityGongGao;

import java.util.ArrayList;

import utils.AsyncImageLoader;

public class SheQuGongGaoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<EntityGongGao> gongGaoList = new ArrayList<EntityGongGao>();
	private AsyncImageLoader asyncImageLoader;
	private ListView listView;
	/**
	 * The ListView is kept so the callbacks can find rows by tag; the notice list is kept by
	 * reference.
	 */
	public SheQuGongGaoAdapter(Activity activity, ListView listView,ArrayList<EntityGongGao> _gongGaoList) {
		gongGaoList = _gongGaoList;
		this.listView=listView;
		asyncImageLoader = new AsyncImageLoader();
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return gongGaoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		if (position >= getCount()) {
			return null;
		} else {
			return gongGaoList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView title;
		public TextView time;
		public ImageView image;
		public TextView endtime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zlys_listview, null);
		}
		
		// The Integer position tag is what findViewWithTag matches by equality in the callbacks.
		convertView.setTag(Integer.valueOf(position));
		EntityGongGao gongGao = (EntityGongGao) getItem(position);

		// The holder is built on every call and never stored on the row, so the views are looked
		// up again for each bind.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) convertView
				.findViewById(R.id.zlys_listview_title);
		viewHolder.image = (ImageView) convertView
				.findViewById(R.id.zlys_listview_img);
		viewHolder.time = (TextView) convertView
				.findViewById(R.id.zlys_listview_start_time);
		viewHolder.endtime = (TextView) convertView
				.findViewById(R.id.zlys_listview_end_time);
		// Notices have no end time, so that part of the shared row layout is hidden on every bind.
		viewHolder.endtime.setVisibility(View.GONE);
		viewHolder.title.setText(gongGao.getTitle());
		viewHolder.time.setText(gongGao.getPublishTime());
		// The position travels with the request and returns as t, so the result lands only on the
		// row still tagged with it.
		asyncImageLoader.loadDrawable(position, gongGao.getCutPath(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void onImageLoad(Integer t, Drawable drawable) {
						View view = listView.findViewWithTag(t);
						if (view != null) {
							ImageView iv = (ImageView) view
									.findViewById(R.id.zlys_listview_img);
							// The loaded drawable becomes the background of the row's image view.
							iv.setBackgroundDrawable(drawable);
						}
					}

					@Override
					public void onError(Integer t) {
						// On failure the row, if still at this position, gets the default icon
						// background.
						View view = listView.findViewWithTag(t);
						if (view != null) {
							((ImageView) view.findViewById(R.id.zlys_listview_img))
									.setBackgroundResource(R.drawable.icon);
						}
					}
				});
		return convertView;
	}

}
