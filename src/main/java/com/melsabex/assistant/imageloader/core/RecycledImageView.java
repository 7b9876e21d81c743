/*
 * ImageView that flags the drawables it shows. setImageDrawable passes true to setDisplayed on the
 * new drawable and false on the one it replaces, looking recursively into every layer of a
 * LayerDrawable. On detaching from the window the view clears its drawable, so the last one shown
 * is flagged false. Attaching again does not restore the old drawable.
 */
package com.melsabex.assistant.imageloader.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.ixrotor.util.LogUtils;

/*
 * ImageView that keeps track of its assigned drawable so that it can be cleared properly in the
 * case of a view that is being recycled.
 */

public class RecycledImageView extends ImageView {

    private boolean detached;

    public RecycledImageView(Context context) {
        super(context);
    }

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only RecyclableBitmapDrawable leaves are flagged; other drawable types, including null, are
     * skipped.
     */
    private static void setRecycled(Drawable drawable, boolean recycled) {
        if (drawable instanceof RecyclableBitmapDrawable) {
            ((RecyclableBitmapDrawable) drawable).setDisplayed(recycled);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int length = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < length; i++) {
                setRecycled(layerDrawable.getDrawable(i), recycled);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        // Goes through the overridden setImageDrawable, so the current drawable is flagged false
        // before the view leaves the window.
        setImageDrawable(null);
        LogUtils.print("ImageLoader_disco", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Read before super replaces it, so the old drawable can still be flagged afterwards.
        Drawable previousDrawable = getDrawable();

        super.setImageDrawable(drawable);

        // Keep track of drawables to manage recycling.
        setRecycled(drawable, true);
        setRecycled(previousDrawable, false);
    }

}
