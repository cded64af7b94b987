/*
 * Banner gallery that pauses the host's automatic flipping whenever the user touches or flings it,
 * and turns a fling into a one-item step. Both paths call pauseAutoScroll, which clears the flags
 * in the host's timeTask and the host's timeFlag while holding timeTask's lock. The host has to be
 * passed in with setImageActivity; until then, touches still scroll but pause nothing.
 */
package com.mirerio.yuanhe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.mirerio.yuanhe.activity.main.TabMainActivity;

/**
 * 首页广告轮播图。手指按住或滑动时暂停 TabMainActivity 每 5 秒的自动翻页：
 * 清掉 timeTask.timeCondition（定时任务在下一次触发时等待）和 timeFlag；
 * TabMainActivity 的计时线程每 1.5 秒看到 timeFlag 为 false 时恢复 timeCondition 并唤醒任务。
 * 一次快速滑动只翻一张。
 */
public class GuideGallery extends Gallery {

	/**
	 * Null until setImageActivity is called, and pauseAutoScroll does nothing while it is null.
	 */
	private TabMainActivity imageActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(TabMainActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	// 暂停自动翻页，由 TabMainActivity 的计时线程恢复
	private void pauseAutoScroll() {
		if (imageActivity == null || imageActivity.timeTask == null) {
			return;
		}
		// Holds timeTask's monitor so both flags change together against other code that locks the
		// same object.
		synchronized (imageActivity.timeTask) {
			imageActivity.timeTask.timeCondition = false;
			imageActivity.timeFlag = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs on every touch event, so each down, move and up renews the pause.
		pauseAutoScroll();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		pauseAutoScroll();
		// 向右滑看上一张，向左滑看下一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A simulated D-pad key moves one item, and returning true keeps Gallery's own fling from
		// scrolling further; a velocity of exactly 0 counts as left, which moves to the next item.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
