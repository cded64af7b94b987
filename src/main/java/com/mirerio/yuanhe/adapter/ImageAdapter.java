/*
 * Binds album entries to grid cells that each hold one image. Every cell is tagged with its
 * position, and the asynchronous loader's callbacks find the cell by that tag in the GridView. A
 * successful load sets the drawable as the image view's background; a failure sets the default
 * icon. Loads for cells recycled to another position find no match and change nothing.
 */
package com.mirerio.yuanhe.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.entity.XiangCe;

import java.util.ArrayList;

import utils.AsyncImageLoader;

public class ImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<XiangCe> xiangCes = new ArrayList<XiangCe>();
	private AsyncImageLoader asyncImageLoader;
	/**
	 * imageView and xiangCe are overwritten on every getView call and hold only the most recently
	 * bound cell's values.
	 */
	private ImageView imageView;
	private GridView gridView;
	private XiangCe xiangCe;

	public ImageAdapter(Activity activity, GridView gridView,
			ArrayList<XiangCe> xiangCes) {
		this.gridView = gridView;
		this.xiangCes = xiangCes;
		asyncImageLoader = new AsyncImageLoader();
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return xiangCes.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		if (position >= getCount()) {
			return null;
		} else {
			return xiangCes.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
			View contentView = convertView;
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.zlys_gridview, null);
			}
			
			// The Integer position tag is what findViewWithTag matches by equality in the
			// callbacks.
			contentView.setTag(Integer.valueOf(position));
			xiangCe = (XiangCe) getItem(position);
			imageView = (ImageView) contentView.findViewById(R.id.zlys_gridview_image);
			// The position passed in comes back as t, tying the result to the cell that asked for
			// it.
			asyncImageLoader.loadDrawable(position, xiangCe.getCutPath(), new AsyncImageLoader.ImageCallback() {
						@Override
						public void onImageLoad(Integer t, Drawable drawable) {
							View view = gridView.findViewWithTag(t);
							if (view != null) {
								ImageView iv = (ImageView) view
										.findViewById(R.id.zlys_gridview_image);
								// The image is set as the background rather than the image content
								// of the view.
								iv.setBackgroundDrawable(drawable);
							}
						}
	
						@Override
						public void onError(Integer t) {
							View view = gridView.findViewWithTag(t);
							if (view != null) {
								((ImageView) view
										.findViewById(R.id.zlys_gridview_image))
										.setBackgroundResource(R.drawable.icon);
							}
						}
					});
			return contentView;
	}

}
