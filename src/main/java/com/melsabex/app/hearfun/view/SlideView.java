package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.melsabex.app.hearfun.util.Logger;
import com.mfday.but.persist.hearfun.R;

public class SlideView extends RelativeLayout {

	private Context context; // 上下文
	/**
	 * The layout must contain a SlideDeleteHolderView with id delete_holder whose width is a fixed
	 * pixel size. deleteWidth is read from that width, and a MATCH_PARENT or WRAP_CONTENT width
	 * would make it negative.
	 */
	private int layoutResId = R.layout.slide_view_delete_view_layout; // 布局id
	private LinearLayout contentLayout; // 内容布局
	private SlideDeleteHolderView deleteHolder; // 删除按钮布局
	private OnSlideStateListener slideListener; // 滑动状态监听器

	private int downX = 0, downY = 0; // 手指按下时的坐标
	private int offsetX; // 水平方向的位移
	private boolean slideTriggered = false; // 是否触发滑动, 用于控制触摸事件传递的控制

	private static final int STATE_NORMAL = 0; // 初始状态
	private static final int STATE_SWIPED = 2; // 删除按钮展开时的状态
	private int state = STATE_NORMAL; // 侧滑按钮状态

	private int measuredWidthSpec, measuredHeightSpec;// 测量的宽度和高度规格
	private int deleteWidth; // 删除按钮的宽度

	public SlideView(Context context) {
		super(context);
		init();
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private int clamp(int min, int max, int target) {
		int ret = target;

		if (target > max) {
			ret = max;
		} else if (target < min) {
			ret = min;
		}

		return ret;
	}

	private void init() {
		context = getContext();

		inflate(context, layoutResId, this);

		deleteHolder = (SlideDeleteHolderView) findViewById(R.id.delete_holder);
		deleteHolder.setTouchEnable(false);
		LayoutParams deleteParams = (LayoutParams) deleteHolder
				.getLayoutParams();
		deleteWidth = deleteParams.width;
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		deleteParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		deleteHolder.setLayoutParams(deleteParams);
		ViewHelper.setAlpha(deleteHolder, 0f);

		LayoutParams contentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(contentLayout, contentParams);
	}

	/**
	 * 动画移到targetX
	 */
	private void animateTo(int targetX) {
		// Duration is 3 ms per pixel still to travel. Example: deleteWidth 200 and offsetX -150,
		// going to -200, gives 50 * 3 = 150 ms.
		int duration = Math.abs(Math.abs(targetX) - Math.abs(offsetX)) * 3;

		// Acts on state, not on targetX, so state must be set before this is called. offsetX
		// becomes the end position at once, before the animation finishes.
		if (STATE_SWIPED == state) {
			ViewPropertyAnimator.animate(contentLayout).alpha(0.2f).translationX(targetX).setDuration(duration);
			ViewPropertyAnimator.animate(deleteHolder).alpha(1f).setDuration(duration);
			offsetX = -deleteWidth;
		} else if (STATE_NORMAL == state) {
			ViewPropertyAnimator.animate(contentLayout).alpha(1f).translationX(0f).setDuration(duration);
			ViewPropertyAnimator.animate(deleteHolder).alpha(0f).setDuration(duration);
			offsetX = 0;
		}
	}

	/**
	 * 删除按钮高度为MATCH_PARENT时, 改为本控件的测量高度并重新测量
	 */
	private void fixLayoutHeight() {
		LayoutParams deleteParams = (LayoutParams) deleteHolder
				.getLayoutParams();
		// Runs once per view: after the first call the height is no longer MATCH_PARENT.
		// Re-measuring uses the specs that onMeasure saved.
		if (LayoutParams.MATCH_PARENT == deleteParams.height) {
			deleteParams.height = getMeasuredHeight();
			measure(measuredWidthSpec, measuredHeightSpec);
		}
	}

	/**
	 * 收起删除布局
	 * 
	 * @param animated 是否使用动画
	 */
	public void close(boolean animated) {
		if (state == STATE_SWIPED) {
			state = STATE_NORMAL;
			if (animated) {
				animateTo(0);
			} else {
				// Applies at once the same end values that animateTo uses for the closed state.
				ViewHelper.setAlpha(contentLayout, 1f);
				ViewHelper.setTranslationX(contentLayout, 0f);
				ViewHelper.setAlpha(deleteHolder, 0f);
				offsetX = 0;
			}
			deleteHolder.setTouchEnable(state == STATE_SWIPED);
		}
	}

	/**
	 * 处理触摸事件, 返回是否触发了滑动
	 */
	public boolean handleTouch(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		int scrollX = getScrollX();

		Logger.verbose("SlideView--->x=" + x + "  y=" + y);

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// A touch on a row that is already open counts as a slide from the start, so the list
			// gets a cancel instead of a click.
			slideTriggered = (state == STATE_SWIPED);
			if (null != slideListener) {
				slideListener.onStateChanged(this, state);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int deltaX = x - downX;
			int deltaY = y - downY;

			// The drag must be at least twice as far sideways as up or down, and more than 2 px,
			// before the row moves.
			if (Math.abs(deltaX) >= Math.abs(deltaY) * 2
					&& Math.abs(deltaX) > 2) {
				slideTriggered = true;

				Logger.debug(">>deltaX=" + deltaX + " scrollX=" + scrollX);

				int currentScrollX = deltaX + offsetX;
				currentScrollX = clamp(-deleteWidth, 0, currentScrollX);

				// Content fades from 1 down to 0.2 as the row opens, and the button fades from 0
				// up to 1. With deleteWidth 200 and a 100 px drag, both values are 0.5.
				float contentAlpha = 1.0f
						- (float) Math.abs(currentScrollX) / deleteWidth;
				contentAlpha = Math.max(0.2f, Math.min(1.0f, contentAlpha));
				ViewHelper.setAlpha(contentLayout, contentAlpha);
				ViewHelper.setTranslationX(contentLayout, currentScrollX);

				float btnAlpha = Math.abs(currentScrollX) / (float) deleteWidth;
				btnAlpha = Math.max(0.0f, Math.min(1.0f, btnAlpha));
				ViewHelper.setAlpha(deleteHolder, btnAlpha);
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int currentScrollX = x - downX;
			currentScrollX += offsetX;
			currentScrollX = clamp(-deleteWidth, 0, currentScrollX);
			offsetX = currentScrollX;
			// The row stays open only if it is dragged more than 75% of deleteWidth; with 200 px
			// that means more than 150 px. Any shorter drag closes it.
			final float thresold = deleteWidth * 0.75f;
			boolean shouldSwipe = Math.abs(currentScrollX) - thresold > 0;
			currentScrollX = shouldSwipe ? -deleteWidth : 0;
			state = currentScrollX == 0 ? STATE_NORMAL : STATE_SWIPED;
			animateTo(currentScrollX);

			if (null != slideListener) {
				slideListener.onStateChanged(this, state);
			}
			break;
		}

		// The delete button accepts touches only while the row is open.
		deleteHolder.setTouchEnable(state == STATE_SWIPED);
		return slideTriggered;
	}

	public View getDelView() {
		return deleteHolder;
	}

	// ========================================Lifecycle
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Must run before super.onLayout, so the delete button is laid out with the fixed height.
		fixLayoutHeight();
		super.onLayout(changed, l, t, r, b);
	}

	// 测量宽高, 记录测量规格, 以便用于修复MATCHPARENT问题
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidthSpec = widthMeasureSpec;
		measuredHeightSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// ===================================public interface
	public void setContentView(View v) {
		contentLayout.addView(v);
	}

	public void setOnSlideListener(OnSlideStateListener listener) {
		this.slideListener = listener;
	}

	public interface OnSlideStateListener {
		void onStateChanged(View v, int state);
	}
}
