package com.melsabex.app.hearfun.activity.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘状态监测器
 */
public class KeyboardWatcher {
	
	/**
	 * 是否弹出输入法
	 */
	boolean keyboardShown = false;
	
	/**
	 * 键盘状态改变的listener
	 */
	KeyboardListener listener;

	/**
	 * 键盘状态listener
	 */
	public interface KeyboardListener {
		public void onVisibilityChanged(boolean keyboardVisible);
	}

	/**
	 * 给activity增加键盘状态监听
	 * @param activity
	 * @return
	 */
	public KeyboardWatcher attachToActivity(Activity activity) {
		// Watches the activity's content view.
		final View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return attachToView(contentView);
	}

	/**
	 * 给view增加键盘状态监听
	 * @param view
	 * @return
	 */
	public KeyboardWatcher attachToView(final View view) {

		// On every layout, compares the root view height with the visible frame. A gap over 100 px
		// counts as the keyboard being shown. The listener fires only when the state flips, not on
		// every layout.
		final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// r will be populated with the coordinates of your view that
				// area still visible.
				view.getWindowVisibleDisplayFrame(r);

				int heightDiff = view.getRootView().getHeight()
						- (r.bottom - r.top);
				if (heightDiff > 100) {
					// if more than 100 pixels, its probably a keyboard...
					if (!keyboardShown) {
						keyboardShown = true;
						if (KeyboardWatcher.this.listener != null) {
							KeyboardWatcher.this.listener.onVisibilityChanged(true);
						}
					}
				} else if (keyboardShown) {
					keyboardShown = false;
					if (KeyboardWatcher.this.listener != null) {
						KeyboardWatcher.this.listener.onVisibilityChanged(false);
					}
				}
			}
		};
		// Each call adds another layout listener, and none is removed here.
		view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		return this;
	}
	
	/**
	 * 设置键盘监听回调listener
	 * @param listener
	 */
	public KeyboardWatcher setListener(KeyboardListener listener) {
		this.listener = listener;
		return this;
	}

}
