/*
 * Draws a two-state switch from three drawables: the on or off background stretched over the whole
 * view, and a knob drawn at the left when off and at the right when on. A tap ends in
 * performClick, which flips the state, redraws and notifies the listener. setChecked changes only
 * the drawn state.
 */
package com.mirerio.yuanhe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mirerio.yuanhe.R;

/**
 * 开关控件（个人页的消息接收开关）。底图 switch_on / switch_off，滑块 switch_point：
 * 关时滑块在左，开时在右。点一下切换，并通知 OnChangedListener。
 */
public class WiperSwitch extends View {

	private Drawable bgOn;
	private Drawable bgOff;
	private Drawable point;
	private boolean checked = false;
	private OnChangedListener listener;

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgOn = context.getResources().getDrawable(R.drawable.switch_on, null);
		bgOff = context.getResources().getDrawable(R.drawable.switch_off, null);
		point = context.getResources().getDrawable(R.drawable.switch_point, null);
		setClickable(true);
	}

	// 只改变显示，不通知监听
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, so the
		// values are clamped to 0; the height is the taller of the background and the knob.
		int w = Math.max(bgOff.getIntrinsicWidth(), 0);
		int h = Math.max(Math.max(bgOff.getIntrinsicHeight(), point.getIntrinsicHeight()), 0);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		Drawable bg = checked ? bgOn : bgOff;
		bg.setBounds(0, 0, w, h);
		bg.draw(canvas);

		// A knob without an intrinsic size becomes an h by h square; otherwise it is limited to
		// the view size. For example, with w=100 and h=40, a 36x36 knob sits at left=64, top=2
		// when checked.
		int pw = point.getIntrinsicWidth() > 0 ? Math.min(point.getIntrinsicWidth(), w) : h;
		int ph = point.getIntrinsicHeight() > 0 ? Math.min(point.getIntrinsicHeight(), h) : h;
		int left = checked ? w - pw : 0;
		int top = (h - ph) / 2;
		point.setBounds(left, top, left + pw, top + ph);
		point.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN is what makes the matching ACTION_UP arrive here.
			return true;
		case MotionEvent.ACTION_UP:
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so any click listener already sees the new
		// value.
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(this, checked);
		}
		return super.performClick();
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}
