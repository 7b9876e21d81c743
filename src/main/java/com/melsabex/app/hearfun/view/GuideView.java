/*
 * A full-screen overlay whose background is loaded from a drawable resource as an RGB_565 bitmap;
 * tapping anywhere on it removes it from its parent.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.melsabex.assistant.imageloader.ImageLoader;

public class GuideView extends FrameLayout implements View.OnClickListener{
	
	private LayoutParams layoutParams;

	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void removeFromParent(){
		ViewParent parent = getParent();
		if(parent != null){
			((ViewGroup)parent).removeView(this);
		}
	}
	
	private void initView(){
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Being clickable, the overlay consumes taps, so they do not reach the views beneath it.
		this.setClickable(true);
		this.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Acts only on clicks on the overlay itself.
		if(this == v){
			removeFromParent();
		}
	}
	
	public void setGuideImageId(int imageResId){
		
		ImageLoader.getInstance().loadBackground(this, imageResId,Bitmap.Config.RGB_565);
		
	}
	
}
