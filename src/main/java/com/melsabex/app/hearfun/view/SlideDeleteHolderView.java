package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The delete area behind a SlideView row. It takes touches only while the row is open.
 */
public class SlideDeleteHolderView extends FrameLayout {

	private boolean touchEnable = true;

	public SlideDeleteHolderView(Context context) {
		super(context);
	}

	public SlideDeleteHolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEnable(boolean enable) {
		this.touchEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return touchEnable && super.dispatchTouchEvent(ev);
	}
}
