package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.util.CommonUtils;
import org.ixrotor.util.ScreenUtils;

public class TextIndicator extends LinearLayout implements View.OnClickListener {

	private List<TextView> tabViews;
	private FrameLayout slideBar;
	private int slideBarPadding;
	private int slideBarHeight;
	private int itemWidth;
	private int bottomLineColor;
	private int bottomLineHeight;
	private int slideBarColor;

	private OnTabSelectedListener listener;
	private String[] titles;
	private int focusedIndex = 0;
	private int indicatorHeight;
	private float normalTextSize;
	private float selectedTextSize;

	public interface OnTabSelectedListener {
		void onTabSelected(int curPosition, int prevPosition);
	}

	public TextIndicator(Context context) {
		super(context);
		init();
	}

	public TextIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(Color.TRANSPARENT);

		// Pixel size divided by density, because setTextSize(float) takes a scaled value. Example:
		// 48 px at density 3 gives 16.
		selectedTextSize = getResources()
				.getDimension(R.dimen.PageIndicatorTextSize)
				/ ScreenUtils.getInstance(MyApplication.getInstance()).density;
		normalTextSize = selectedTextSize;
		slideBarPadding = ScreenUtils.dpToPx(MyApplication.getInstance(), 5);
		slideBarHeight = ScreenUtils.dpToPx(MyApplication.getInstance(), 3);
		bottomLineHeight = 1;
		slideBarColor = getResources().getColor(R.color.main_color);
		bottomLineColor = getResources().getColor(R.color.main_color);

		indicatorHeight = getResources().getDimensionPixelSize(
				R.dimen.PageIndicatorHeight);

		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * positionOffset is in pixels. A negative scroll moves the bar right; position 1 with
	 * itemWidth 270 and offset 135 moves it 405 px.
	 */
	public void scrollSlideBar(int position, int positionOffset) {
		int offset = itemWidth * position;
		offset += positionOffset;
		slideBar.scrollTo(-offset, 0);
	}

	/**
	 * 设置 tabs
	 */
	public void setTabs(String[] titles, int initFocusIndex) {
		if (null == titles || 0 == titles.length) {
			return;
		}

		focusedIndex = initFocusIndex;

		this.titles = titles;
		int itemCount = this.titles.length;
		tabViews = new ArrayList<>(itemCount);

		ColorStateList csl = CommonUtils.createColorStateList(Color.BLACK,
				Color.rgb(160, 102, 34));
		LayoutParams lp;
		LinearLayout tabContainer = new LinearLayout(getContext());
		tabContainer.setOrientation(HORIZONTAL);
		lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		// Width 0 with equal weights gives every tab the same share of the width.
		lp.weight = 1f / itemCount;
		// Tabs span the full screen width less this view's padding. Example: 1080 px and 4 tabs
		// give 270 px each.
		itemWidth = (ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - (getPaddingLeft() + getPaddingRight()))
				/ itemCount; // 计算滑动条的宽度

		for (int i = 0; i < itemCount; ++i) {
			final TextView tabView = new TextView(getContext());
			tabView.setTextColor(csl);
			tabView.setGravity(Gravity.CENTER);
			tabView.setTag(i);

			if (focusedIndex == i) {
				tabView.setTextSize(selectedTextSize);
				tabView.setTextColor(getResources().getColor(R.color.main_color));
			} else {
				tabView.setTextSize(normalTextSize);
				tabView.setTextColor(Color.BLACK);
			}

			tabView.setText(this.titles[i]);
			tabView.setOnClickListener(this);
			tabViews.add(tabView);
			tabContainer.addView(tabView, lp);
		}

		// Tab row height is what is left after the slide bar and the 1 px bottom line.
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight
				- slideBarHeight - bottomLineHeight);

		addView(tabContainer, lp);

		slideBar = new FrameLayout(getContext());

		// 添加滑动条容器和滑动条
		FrameLayout.LayoutParams slideBarLp = new FrameLayout.LayoutParams(itemWidth
				- slideBarPadding * 2, slideBarHeight);
		slideBarLp.leftMargin = slideBarPadding;
		slideBarLp.gravity = Gravity.LEFT;

		View slideBarView = new View(getContext());

		slideBarView.setBackgroundColor(slideBarColor);
		this.slideBar.addView(slideBarView, slideBarLp);

		LayoutParams slideBarContainerLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		addView(this.slideBar, slideBarContainerLp);

		View bottomLine = new View(getContext());
		bottomLine.setBackgroundColor(bottomLineColor);
		addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT,
				bottomLineHeight));
	}

	public int getFocusedIndex() {
		return focusedIndex;
	}

	public int getSlideBarWidth() {
		return itemWidth;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		// The listener is called before focusedIndex changes, so prevPosition is the old tab.
		// Tapping the focused tab reports the same index twice.
		if (pos != focusedIndex) {
			if (null != listener) {
				listener.onTabSelected(pos, focusedIndex);
			}
			setFocusedIndex(pos);
		} else {
			if (null != listener) {
				listener.onTabSelected(pos, focusedIndex);
			}
		}
	}

	/**
	 * 设置选中焦点
	 */
	public void setFocusedIndex(int index) {
		// Only the color changes here. The text size set in setTabs stays as it was.
		if (index != focusedIndex) {
			TextView focusedTextView = tabViews.get(focusedIndex);
			focusedTextView.setTextColor(Color.BLACK);
			TextView textView = tabViews.get(index);
			textView.setTextColor(getResources().getColor(R.color.main_color));
			focusedIndex = index;
		}
	}

	public void setHeight(int height) {
		this.indicatorHeight = height;
	}

	public void setObserver(OnTabSelectedListener observer) {
		this.listener = observer;
	}

	public void setSlideBarPadding(int padding) {
		slideBarPadding = padding;
	}

	public void setTextSize(int size) {
		selectedTextSize = size;
		// Unselected tabs use 4 less than the size given.
		normalTextSize = selectedTextSize - 4;
	}
}
