/*
 * Pages its children horizontally: onMeasure gives every child the container's full width,
 * onLayout places child i at i times that width, and the container's scroll offset alone decides
 * which page is visible. snapToScreen sets currentScreen and starts a Scroller animation, which
 * computeScroll advances frame by frame through scrollTo. Touch handling intercepts a horizontal
 * drag once it passes the touch slop and moves the content with the finger. On release it snaps to
 * the neighbouring page or back to the same one.
 */
package com.mirerio.yuanhe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 菜单翻页容器：子 View 一页一个，横向并排，每次显示一页。
 * snapToScreen(int) 滑到指定页（越界时循环到另一头），左右滑动也能翻页。
 */
public class RollingCycle extends ViewGroup {

	private Scroller scroller;
	private int currentScreen = 0;
	private int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging = false;

	public RollingCycle(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void snapToScreen(int whichScreen) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Wraps any index into 0..count-1, negatives included: with 3 children, -1 gives ((-1 % 3)
		// + 3) % 3 = 2, and 3 gives 0.
		whichScreen = ((whichScreen % count) + count) % count;
		currentScreen = whichScreen;
		int dx = whichScreen * getWidth() - getScrollX();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// The duration is two milliseconds per pixel, capped at 600: a 200 px move takes 400 ms
		// and a 720 px move takes 600 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs on each draw while the animation is active, and postInvalidate requests the next
		// frame until computeScrollOffset reports that it has finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child is forced to exactly the container's width, so one child fills one page.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0,
					child.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : child.getLayoutParams().height));
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// After a resize, the content is re-aligned to the current page, but only when no
		// animation is running, so a snap in progress is not overridden.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement beyond the slop starts a drag; from then on, the rest of
			// the gesture goes to onTouchEvent.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves the content opposite to the finger: a finger moving left by 30 px scrolls the
			// content right by 30 px.
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// dx is measured from the down position, so the whole gesture counts, not just the
			// last move.
			float dx = ev.getX() - downX;
			int count = getChildCount();
			// 滑过四分之一宽度就翻页，首尾页不再往外翻，回弹到当前页
			if (dx < -getWidth() / 4 && currentScreen < count - 1) {
				snapToScreen(currentScreen + 1);
			} else if (dx > getWidth() / 4 && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else {
				snapToScreen(currentScreen);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
