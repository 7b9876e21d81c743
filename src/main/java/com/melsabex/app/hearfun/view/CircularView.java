/*
 * Frames a CircularImage inside a grey circular background, with equal padding on all sides, so
 * the image appears as a disc inside a ring. The image can come from XML or from the setters,
 * which forward it to the inner view.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.mfday.but.persist.hearfun.R;

import org.ixrotor.util.ScreenUtils;

public class CircularView extends FrameLayout {
	
	private int padding;
	private CircularImage circularImage;

	public CircularView(Context context) {
		super(context);
		initView(context, null);
	}

	public CircularView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public CircularView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * With null attrs, padding keeps its field default of 0, so a view built in code has no ring.
	 * From XML it defaults to ScreenUtils.dpToPx of 3.
	 */
	private void initView(Context context, AttributeSet attrs) {
		Drawable imageDrawable = null;
		if(attrs != null){
			// styleable indices: 0 padding, 1 image
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularView);
			padding = typedArray.getDimensionPixelSize(R.styleable.CircularView_circularPadding, ScreenUtils.dpToPx(MyApplication.getInstance(), 3));
			imageDrawable = typedArray.getDrawable(R.styleable.CircularView_circularSrc);
			typedArray.recycle();
			
		}
		// Applied before the child is added, so the MATCH_PARENT image is inset by the padding and
		// the background shows around it as a border.
		this.setPadding(padding, padding, padding, padding);
		this.setBackgroundResource(R.drawable.circle_view_bg_grey);

		circularImage = new CircularImage(context);
		circularImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// The image fills everything inside the padding.
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		addView(circularImage,imageParams);
		
		if(imageDrawable != null){
			// circularImage is already assigned at this point, so the public setter reaches it.
			setImageDrawable(imageDrawable);
		}
	}
	
	/**
	 * Returns the inner CircularImage, typed as ImageView.
	 */
	public ImageView getImageView(){
		return this.circularImage;
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		// These null checks matter only for calls made before initView has assigned the inner
		// view.
		if(circularImage != null){
			circularImage.setImageBitmap(bitmap);
		}
	}

	public void setImageDrawable(Drawable drawable) {
		if(circularImage != null){
			circularImage.setImageDrawable(drawable);
		}
	}

	public void setImageResource(int resId) {
		if(circularImage != null){
			circularImage.setImageResource(resId);
		}
	}
}
