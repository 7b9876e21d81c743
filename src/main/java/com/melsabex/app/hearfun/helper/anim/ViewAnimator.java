/*
 * Singleton that plays animations on views: an endless property-animator spin, and view animations
 * loaded from resources. The one instance is created on the first getInstance() call with the
 * application context, which playAnimationRes uses to load resources.
 */
package com.melsabex.app.hearfun.helper.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.melsabex.app.hearfun.application.MyApplication;

public class ViewAnimator {
    private static ViewAnimator instance;
    private Context context;

    private ViewAnimator(Context context) {
        this.context = context;
    }

    public static ViewAnimator getInstance() {
        if (instance == null) {
            instance = new ViewAnimator(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Starts an endlessly repeating full rotation of the view; returns null when the view is null.
     */
    public ObjectAnimator rotate(View v, boolean clockwise) {
        ObjectAnimator objectAnimator = null;
        if (v != null) {
            int rotation = clockwise ? 360 : -360;

            // Any running view animation is cleared first so it does not run on top of the
            // rotation.
            v.clearAnimation();

            objectAnimator = ObjectAnimator.ofFloat(v, "rotation", new float[]{0, rotation}).setDuration(2000L);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            // A null interpolator gives linear timing, so the spin speed stays constant through
            // each turn.
            objectAnimator.setInterpolator(null);
            // This later call replaces the 2000 ms set above, so each full turn takes 1000 ms;
            // with RESTART it jumps from 360 back to 0 degrees, which looks the same.
            objectAnimator.setDuration(1000L);
            objectAnimator.start();
        }
        return objectAnimator;
    }

    public void playAnimationRes(View target, int animationRes) {
        Animation animation = AnimationUtils.loadAnimation(context, animationRes);
        playAnimation(target, animation);
    }

    public void playAnimation(View target, Animation animation) {

        // A null target or animation is ignored, including a null target passed through
        // playAnimationRes.
        if (target != null && animation != null) {
            target.startAnimation(animation);
        }

    }

}
