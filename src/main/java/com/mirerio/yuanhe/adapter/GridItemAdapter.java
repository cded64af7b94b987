/*
 * Binds company entries to grid cells that show a title and an image with rounded corners. Each
 * cell is tagged with its position; the asynchronous load callback looks the cell up by that tag
 * in the GridView, so a result for a cell that has since been recycled to another position finds
 * no match and is dropped. A failed load shows the default icon.
 */
package com.mirerio.yuanhe.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.entity.CompanyInfo;

import java.util.ArrayList;

import utils.AsyncImageLoader;
import utils.ImageUtil;

public class GridItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CompanyInfo> gridItemList = new ArrayList<CompanyInfo>();
	private AsyncImageLoader asyncImageLoader;
	private GridView gridView;

	/**
	 * The GridView is kept so load callbacks can find cells by tag; the company list is kept by
	 * reference.
	 */
	public GridItemAdapter(Activity activity, GridView gridView,
			ArrayList<CompanyInfo> _CompanyInfo) {
		this.gridView = gridView;
		gridItemList = _CompanyInfo;
		asyncImageLoader = new AsyncImageLoader();
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return gridItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		if (position >= getCount()) {
			return null;
		} else {
			return gridItemList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView title;
		public TextView cutPath;
		public ImageView image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fc_company_info_list_item,
					null);
		}

		// The Integer position tag is what findViewWithTag matches by equality in the callbacks
		// below.
		convertView.setTag(Integer.valueOf(position));
		CompanyInfo companyInfo = (CompanyInfo) getItem(position);

		// The holder is built on every call and never stored on the cell, so the views are looked
		// up again for each bind.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.title = (TextView) convertView
				.findViewById(R.id.company_title);
		viewHolder.image = (ImageView) convertView
				.findViewById(R.id.company_image);
		viewHolder.title.setText(companyInfo.getTitle());
		// Clearing first stops a recycled cell from showing the previous company's image until the
		// new one arrives.
		viewHolder.image.setImageDrawable(null);
		// The position is passed along and returned to the callback, which uses it to find the
		// right cell.
		asyncImageLoader.loadDrawable(position, companyInfo.getCutPath(),
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void onImageLoad(Integer t, Drawable drawable) {
						View view = gridView.findViewWithTag(t);
						if (view != null) {
							ImageView iv = (ImageView) view
									.findViewById(R.id.company_image);
							// The loaded drawable is assumed to be a BitmapDrawable; its bitmap
							// gets corners of radius 5 before display.
							BitmapDrawable bd = (BitmapDrawable) drawable;
							Bitmap bm = bd.getBitmap();
							bm = ImageUtil.toRoundCorner(bm, 5);
							iv.setImageBitmap(bm);
						}
					}

					@Override
					public void onError(Integer t) {
						View view = gridView.findViewWithTag(t);
						if (view != null) {
							((ImageView) view
									.findViewById(R.id.company_image))
									.setImageResource(R.drawable.icon);
						}
					}
				});
		return convertView;
	}

}
