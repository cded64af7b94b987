/*
 * Plain ImageView with only the XML-inflation constructor, which passes context and attributes to
 * the superclass unchanged.
 */
package com.mirerio.yuanhe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 相册缩略图（TabPicActivity、ActivityPhotoDetail 的 item_pics 布局）。
 */
public class ThumbImageView extends ImageView {

	public ThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
