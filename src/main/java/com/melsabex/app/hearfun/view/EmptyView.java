/*
 * A placeholder for an AdapterView whose adapter is empty, stacking a loading spinner, an icon and
 * a hint text vertically. It starts in the loading state. showEmpty switches to the icon with a
 * no-data hint, and getStatus reports which state was last shown. attachTo adds the view, hidden,
 * to the list's parent and registers it with setEmptyView, so the AdapterView controls its
 * visibility from then on.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.util.ScreenUtils;

public class EmptyView extends LinearLayout {

	/**
	 * Status codes that getStatus returns.
	 */
	public static int STATE_LOADING = 1;
	public static int STATE_EMPTY = 2;

	private ProgressBar progressBar;
	private ImageView iconView;
	private TextView hintView;

	private int status;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmptyView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);

		ProgressBar progressBar = new ProgressBar(context);
		Drawable progressDrawable = getResources().getDrawable(R.drawable.loading);
		progressBar.setIndeterminateDrawable(progressDrawable);
		// The spinner is a fixed 21.33 dp square.
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				ScreenUtils.dpToPx(MyApplication.getInstance(), 21.33f), 
				ScreenUtils.dpToPx(MyApplication.getInstance(), 21.33f));
		this.addView(progressBar, progressParams);
		this.progressBar = progressBar;

		ImageView iconView = new ImageView(context);
		this.addView(iconView);
		this.iconView = iconView;

		TextView hintView = new TextView(context);
		hintView.setGravity(Gravity.CENTER);
		hintView.setTextColor(context.getResources().getColor(R.color.listitem_subtext_color));
		this.addView(hintView);
		this.hintView = hintView;

		// Sets status as well, so getStatus returns STATE_LOADING right after construction.
		showLoading();

	}

	public void showLoading() {
		iconView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		hintView.setText(R.string.main_list_load_text);
		status = STATE_LOADING;
	}

	/**
	 * Does nothing when the list has no parent or its parent is not a ViewGroup.
	 */
	public void attachTo(AdapterView<ListAdapter> adapterView) {

		ViewParent parent = adapterView.getParent();

		if (parent != null && parent instanceof ViewGroup) {
			attachTo(adapterView, (ViewGroup) parent);
		}

	}

	public void attachTo(AdapterView<ListAdapter> currAdapterView, ViewGroup viewGroup) {

		if (null == currAdapterView) {
			return;
		}

		// Removed first because ViewGroup.addView refuses a child that still has a parent.
		detachFromParent();

		if (viewGroup != null) {

			this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Added as GONE; setEmptyView then shows or hides it according to whether the adapter
			// is empty.
			this.setVisibility(View.GONE);
			viewGroup.addView(this);

		}

		// With a null viewGroup the view is only registered here, not added to any layout.
		currAdapterView.setEmptyView(this);

	}

	public void showEmpty() {
		progressBar.setVisibility(View.GONE);
		iconView.setVisibility(View.VISIBLE);
		hintView.setText(R.string.main_list_load_text_no_data);
		status = STATE_EMPTY;
	}

	/**
	 * Safe to call when the view has no parent; it is then a no-op.
	 */
	public void detachFromParent() {

		ViewParent parent = this.getParent();
		if (parent != null) {
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(this);
			}
		}
	}

	public int getStatus() {
		return status;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}
	
	
}
