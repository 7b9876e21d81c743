/*
 * Draws a light ring and, over it, an arc whose sweep is progress / max of a full turn starting at
 * twelve o'clock, with text centered inside. The setters clamp and store values and request a
 * redraw. onDraw recomputes the size, center and radius from the current bounds and padding every
 * time, reusing only the paint and the oval.
 */
package com.melsabex.view.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress. In STATUS_PROGRESS it shows the status text
 * inside the ring; in STATUS_TEXT it shows only the show text.
 */
public class RoundProgressBar extends View {

	public static final int STATUS_PROGRESS = 1;
	public static final int STATUS_TEXT = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;
	private int status = STATUS_PROGRESS;
	private String statusText;
	private String showText;
	private float ringWidth;
	private int ringColor = Color.LTGRAY;
	private int progressColor = Color.rgb(0x33, 0x99, 0xff);
	private int textColor = Color.DKGRAY;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 2.5 dp converted to pixels for this screen.
		ringWidth = 2.5f * getResources().getDisplayMetrics().density;
	}

	public synchronized void setMax(int max) {
		// A max of 0 or less becomes 1, so the sweep division in onDraw never divides by zero.
		this.max = max > 0 ? max : 1;
		postInvalidate();
	}

	public int getMax() {
		return max;
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max, using the max in force when this is called.
		this.progress = Math.max(0, Math.min(max, progress));
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	/** Caption inside the ring in progress mode; null shows none. */
	public void setStatusText(String statusText) {
		this.statusText = statusText;
		// Unlike setMax and setProgress, which use postInvalidate, this setter calls invalidate
		// and so must run on the UI thread.
		invalidate();
	}

	/** Text shown in text mode. */
	public void setShowText(String showText) {
		this.showText = showText;
		invalidate();
	}

	public void setStatus(int status) {
		this.status = status;
		invalidate();
	}

	public int getStatus() {
		return status;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The stroke is centered on the radius, so taking off half the ring width keeps the whole
		// ring inside the square. Example: a 100 px square with a 7.5 px ring gives radius 46.25.
		float radius = size / 2 - ringWidth / 2;
		String text;
		if (STATUS_TEXT == status) {
			text = showText;
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(ringWidth);
			paint.setColor(ringColor);
			canvas.drawCircle(cx, cy, radius, paint);
			paint.setColor(progressColor);
			oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// Example: progress 25 of max 100 sweeps 90 degrees, from top to three o'clock.
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
			text = statusText;
		}
		// A radius of 0 or less means the view has no room, and no text is drawn.
		if (text != null && radius > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(radius * 0.6f);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// ascent is negative and descent positive, so subtracting their mean from cy centers
			// the glyphs on cy instead of putting the baseline there.
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
