/*
 * A ListView that declines to intercept touches landing on a designated child view, so that view
 * can handle its own move gestures.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
	
	private View outMoveView;
	private Rect hitRect = new Rect();

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context) {
		super(context);
	}

	/**
	 * Estimates the scroll offset by assuming every row has the first visible row's height. For
	 * example, position 3 with 80 px rows and a top of −20 gives 3×80 + 20 = 260.
	 */
	private int getScrollHeight() {

		int scrollHeight = 0;
		View child = this.getChildAt(0);
		if (child != null) {
			int firstPosition = this.getFirstVisiblePosition();
			int hiddenTop = -child.getTop();
			scrollHeight = firstPosition * child.getHeight() + hiddenTop;
		}

		return scrollHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handle = super.onInterceptTouchEvent(ev);
		if (outMoveView != null) {
			
			outMoveView.getHitRect(hitRect);
			
			int scrollHeight = getScrollHeight();
			
			// The touch y is shifted by the estimated scroll offset before it is tested against
			// the child's hit rect.
			if(hitRect.contains((int) ev.getX(), (int)ev.getY() + scrollHeight)){
				handle = false;
			}
			
		}

		return handle;
	}

	public void setOutMoveView(View outMoveView) {
		this.outMoveView = outMoveView;
	}

}
