/*
 * Base class for ImageViews clipped to a shape. onDraw draws the image into an offscreen layer,
 * then draws the subclass's mask with DST_IN, so only the pixels under the mask's opaque areas
 * remain. createMask is called on every draw. A null mask, or setDrawCircleEnable(false), leaves
 * the image unclipped.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskedImage extends ImageView {

	private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	private Paint paint;
	private boolean drawCircle = true;

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context) {
		super(context);
	}

	public abstract Bitmap createMask();

	@Override
	protected void onDraw(Canvas canvas) {
		// A separate layer is needed so that DST_IN acts only on the image, not on what the parent
		// has already drawn beneath it.
		final int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		final Bitmap mask = createMask();
		if (mask != null && drawCircle) {
			if (paint == null) {
				paint = new Paint();
			}
			paint.setXfermode(xfermode);
			canvas.drawBitmap(mask, 0, 0, paint);
			// Restoring the layer composites the masked result back onto the canvas.
			canvas.restoreToCount(saveCount);
		} else {
			canvas.restoreToCount(saveCount);
		}

	}

	public void setDrawCircleEnable(boolean canDraw) {
		this.drawCircle = canDraw;
	}
}
