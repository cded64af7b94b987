/*
 * Plain HorizontalScrollView with only the XML-inflation constructor, which passes context and
 * attributes to the superclass unchanged.
 */
package com.mirerio.yuanhe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 相册分类的横向滚动条（TabPicActivity）。
 */
public class MyHorizationScrollView extends HorizontalScrollView {

	public MyHorizationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
