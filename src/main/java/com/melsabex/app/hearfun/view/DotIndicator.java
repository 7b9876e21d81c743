/*
 * Shows a centered horizontal row of page dots, where one dot uses the selected image and the rest
 * use the normal image. setDot rebuilds the row and selects dot 0. setFocusedIndex moves the
 * selection by swapping the images of the old and new dots, so setDot must be called first.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsabex.app.hearfun.application.MyApplication;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.util.ScreenUtils;

public class DotIndicator extends LinearLayout {

	private int focusedIndex;
	private List<ImageView> dots;
	private int dotMargin;

	public DotIndicator(Context context) {
		super(context);
		initView();
	}

	public DotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	private void initView() {
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		
		this.dotMargin = ScreenUtils.dpToPx(MyApplication.getInstance(), 10);

	}

	public void setDot(int imgCount) {
		// A zero or negative count leaves the current dots and focused index unchanged.
		if (imgCount > 0) {
			focusedIndex = 0;
			dots = new ArrayList<ImageView>();
			this.removeAllViews();
			for (int i = 0; i < imgCount; i++) {
				ImageView dot = new ImageView(getContext());
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Every dot gets this left margin, including the first, and a later setDotMargin
				// affects only dots built by the next setDot.
				dotParams.leftMargin = this.dotMargin;
				if(i == 0){
					dot.setImageResource(R.drawable.dot_kick_start_s);
				}else{
					dot.setImageResource(R.drawable.dot_kick_start_n);
				}
				this.addView(dot, dotParams);
				
				dots.add(dot);
			}
		}

	}

	public void setDotMargin(int dotMargin) {
		this.dotMargin = dotMargin;
	}

	public void setFocusedIndex(int indx) {
		
		// The index must lie between 0 and count − 1; passing the current index changes nothing.
		if (indx != focusedIndex) {
			dots.get(focusedIndex).setImageResource(R.drawable.dot_kick_start_n);
			dots.get(indx).setImageResource(R.drawable.dot_kick_start_s);
			focusedIndex = indx;
		}
	}
}
