/*
 * Feeds an endless, looping banner of advertisement images. getCount reports Integer.MAX_VALUE and
 * every position maps to images[position % size]. getView shows what AsyncImageLoaderBitmap
 * returns for the image's Src; when the loader finishes, its callback sends message 0 to mHandler,
 * which calls notifyDataSetChanged so the banner rebinds. Each bind also passes the wrapped index
 * to TabMainActivity.changePointView to move the indicator dots.
 */
package com.mirerio.yuanhe.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mirerio.yuanhe.R;
import com.mirerio.yuanhe.activity.main.TabMainActivity;
import com.mirerio.yuanhe.entity.EntityAdvertisementImage;

import java.util.ArrayList;

import utils.AsyncImageLoaderBitmap;

public class GalleryImageAdapter extends BaseAdapter {
	private ArrayList<EntityAdvertisementImage> images;
	private GalleryImageAdapter self;
	private TabMainActivity tabMainActivity;
	private AsyncImageLoaderBitmap asyncImageLoaderBitmap;
	private ImageView imageView;

	public GalleryImageAdapter(ArrayList<EntityAdvertisementImage> images,
			TabMainActivity tabMainActivity) {
		this.images = images;
		this.tabMainActivity = tabMainActivity;
		self = this;
		asyncImageLoaderBitmap = new AsyncImageLoaderBitmap();
	}

	@Override
	public int getCount() {
		// Reports a near-infinite count so the gallery can scroll without end; for example, with 3
		// images, position 7 maps to index 7 % 3 = 1. An empty image list makes the modulo divide
		// by zero.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return images.get(position % images.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The Handler uses the looper of the thread that constructs the adapter and calls
	 * notifyDataSetChanged on that thread; any exception it raises is swallowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					self.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap cachedImage = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(tabMainActivity.getActivity())
					.inflate(R.layout.gallery_image, null);
		}
		// The bitmap returned now is displayed as is; the callback only triggers a refresh, so the
		// next bind shows the loaded image.
		cachedImage = asyncImageLoaderBitmap
				.loadDrawable(
						images.get(position % images.size()).Src, // 读取广告图片
						new AsyncImageLoaderBitmap.ImageCallback() {
							@Override
							public void imageLoaded(
									Bitmap imageDrawable, String imageUrl) {
								mHandler.sendEmptyMessage(0);
							}
						}, true);
		imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
		imageView.setImageBitmap(cachedImage);
		imageView
				.setTag(images.get(position % images.size()).Url);
		tabMainActivity.changePointView(position % images.size());
		return convertView;
	}

}
