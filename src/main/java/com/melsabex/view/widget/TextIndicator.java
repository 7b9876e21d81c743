/*
 * A tab strip built on RelativeLayout whose tabs are TextViews, each styled from a TabItem with
 * separate normal and selected looks. A click moves the focus to the index stored in the clicked
 * view's tag and then tells the listener. setFocusedIndex restyles only the old and the new tab.
 * Slide bar padding, height, width, layer and the colors are kept as fields, with dp-based
 * defaults set in initDefaults.
 */
package com.melsabex.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import com.melsabex.view.AppResources;

import org.ixrotor.util.ScreenUtils;
import org.ixrotor.util.SdkVersion;

public class TextIndicator extends RelativeLayout implements View.OnClickListener {

	public interface OnTabChangeListener {
		void onTabChanged(int newIndex, int oldIndex);
	}

	public static class TabItem {
		public Drawable normalViewBackground;
		public Drawable selectedViewBackground;
		public Drawable normalTextBackground;
		public Drawable selectedTextBackground;
		public String normalText;
		public String selectedText;
		public int normalTextColor;
		public int selectedTextColor;
		public Drawable normalStartIcon;
		public Drawable selectedStartIcon;
		public Drawable normalEndIcon;
		public Drawable selectedEndIcon;

		/**
		 * Falls back to the other state's text when this state's is null, and to an empty string
		 * when both are null; selected with only normalText set returns normalText.
		 */
		String getText(boolean selected) {
			String text = null;
			if (selected) {
				text = selectedText == null ? normalText : selectedText;
			} else {
				text = normalText == null ? selectedText : normalText;
			}
			if (text == null)
				text = "";
			return text;
		}
	}

	private List<TextView> tabViews;
	private TabItem tabs[];

	private int slideBarLayer;
	private int slideBarPadding, slideBarWidth, slideBarHeight;
	private int focusedColor, normalColor;
	private int width, height;
	/**
	 * Starts at 0, so tab 0 counts as focused until a click or setFocusedIndex changes it.
	 */
	private int focusedIndex = 0;

	private OnTabChangeListener observer;

	public TextIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	private void initDefaults() {
		setBackgroundColor(Color.TRANSPARENT);

		// The 5 dp padding and 3 dp bar height are converted to pixels for the current screen.
		slideBarPadding = ScreenUtils.dpToPx(getContext(), 5.0f);
		slideBarHeight = ScreenUtils.dpToPx(getContext(), 3.0f);
		slideBarLayer = 1;

		focusedColor = getResources().getColor(AppResources.Color2.color_blue);
		normalColor = getResources().getColor(AppResources.Color2.color_blue);
		// Falls back to 92 when the view has no layout params yet.
		height = getLayoutParams() == null ? 92 : getLayoutParams().height;
	}

	@SuppressLint("NewApi")
	private void applyTabStyle(View v, TextView t, TabItem ti, boolean focused) {
		if (focused) {
			t.setTextColor(ti.selectedTextColor);

			// The outer view's background changes only when a drawable is given, while the
			// TextView's background is always replaced, even with null.
			if (ti.selectedViewBackground != null) {
				// setBackground exists from Jelly Bean on; older versions use
				// setBackgroundDrawable.
				if (SdkVersion.isJellyBeanOrLater()) {
					v.setBackground(ti.selectedViewBackground);
				} else {
					v.setBackgroundDrawable(ti.selectedViewBackground);
				}
			}

			if (SdkVersion.isJellyBeanOrLater()) {
				t.setBackground(ti.selectedTextBackground);
			} else {
				t.setBackgroundDrawable(ti.selectedTextBackground);
			}

			// setCompoundDrawables draws nothing for a drawable with empty bounds, so each icon is
			// first sized to its intrinsic width and height.
			if (ti.selectedStartIcon != null)
				ti.selectedStartIcon.setBounds(0, 0, ti.selectedStartIcon.getIntrinsicWidth(), ti.selectedStartIcon
						.getIntrinsicHeight());
			if (ti.selectedEndIcon != null)
				ti.selectedEndIcon.setBounds(0, 0, ti.selectedEndIcon.getIntrinsicWidth(), ti.selectedEndIcon
						.getIntrinsicHeight());
			// start icon is drawn on the left, end icon on the right of the text
			t.setCompoundDrawables(ti.selectedStartIcon, null, ti.selectedEndIcon, null);

			t.setText(ti.getText(true));
		} else {
			// Same steps as the selected branch, using the normal fields.
			t.setTextColor(ti.normalTextColor);

			if (ti.normalViewBackground != null) {
				if (SdkVersion.isJellyBeanOrLater()) {
					v.setBackground(ti.normalViewBackground);
				} else {
					v.setBackgroundDrawable(ti.normalViewBackground);
				}
			}
			if (SdkVersion.isJellyBeanOrLater()) {
				t.setBackground(ti.normalTextBackground);
			} else {
				t.setBackgroundDrawable(ti.normalTextBackground);
			}

			if (ti.normalStartIcon != null)
				ti.normalStartIcon.setBounds(0, 0, ti.normalStartIcon.getIntrinsicWidth(), ti.normalStartIcon
						.getIntrinsicHeight());
			if (ti.normalEndIcon != null)
				ti.normalEndIcon.setBounds(0, 0, ti.normalEndIcon.getIntrinsicWidth(), ti.normalEndIcon
						.getIntrinsicHeight());
			t.setCompoundDrawables(ti.normalStartIcon, null, ti.normalEndIcon, null);

			t.setText(ti.getText(false));
		}
	}

	public int getFocusedIndex() {
		return focusedIndex;
	}

	public int getSlideBarWidth() {
		return slideBarWidth;
	}

	@Override
	public void onClick(View v) {
		int oldIndex = focusedIndex;
		// Each tab view carries its Integer index as its tag; a missing tag fails on unboxing.
		int newIndex = (Integer) v.getTag();
		if (newIndex != focusedIndex) {
			setFocusedIndex(newIndex);
		}
		// The listener is called even when the focused tab is clicked again, with equal new and
		// old indexes.
		if (observer != null) {
			observer.onTabChanged(newIndex, oldIndex);
		}
	}

	@SuppressLint("NewApi")
	public void setFocusedIndex(int index) {
		int oldIndex = focusedIndex;
		if (index != focusedIndex) {
			// The TextView's parent is the view whose background gets changed. The old tab is
			// restyled as normal before the new one is styled as selected; index must be valid in
			// both tabViews and tabs.
			applyTabStyle((View) tabViews.get(oldIndex).getParent(), tabViews.get(oldIndex), tabs[oldIndex], false);
			applyTabStyle((View) tabViews.get(index).getParent(), tabViews.get(index), tabs[index], true);
			focusedIndex = index;
		}
	}

	/**
	 * Stores the value only; nothing here triggers a layout or redraw.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setObserver(OnTabChangeListener observer) {
		this.observer = observer;
	}

	public void setSlideBarHeight(int slideBarHeight) {
		this.slideBarHeight = slideBarHeight;
	}

	public void setSlideBarPadding(int slideBarPadding) {
		this.slideBarPadding = slideBarPadding;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
