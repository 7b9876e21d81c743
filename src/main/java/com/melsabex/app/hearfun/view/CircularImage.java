/*
 * Supplies MaskedImage with an oval mask the size of the view, so the image shows only inside the
 * ellipse inscribed in its bounds.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskedImage{

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@Override
	public Bitmap createMask() {
		final int width = getWidth();
		final int height = getHeight();
		Bitmap mask =  null;
		try {  
			// When allocation runs out of memory the mask stays null, and MaskedImage then draws
			// the image unclipped.
			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
		}catch (OutOfMemoryError err){
			return mask;  
		}
		final Canvas canvas = new Canvas(mask);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Only the alpha counts under the DST_IN mode that MaskedImage applies, so any opaque
		// color works here.
		paint.setColor(Color.RED);
		canvas.drawOval(new RectF(0, 0, width, height), paint);
		return mask;
	}

}
