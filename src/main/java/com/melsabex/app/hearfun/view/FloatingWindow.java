/*
 * Keeps one view at a time attached to the window manager as a translucent, non-focusable overlay
 * anchored at the bottom-left, which the user can drag. One LayoutParams object is shared by show,
 * setSize, moveTo and the drag listener, so changes to size or position made while hidden take
 * effect at the next show. The attached flag records whether the view is currently added, and each
 * update path checks it before calling updateViewLayout.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melsabex.app.hearfun.util.Logger;

/**
 * Floating draggable window used in the application.
 */
public class FloatingWindow {

    private View view;

    private Context context;

    private WindowManager.LayoutParams params;

    private WindowManager windowManager;

    private boolean attached = false;

    public FloatingWindow(Context context) {
        this.context = context;
        this.params = new WindowManager.LayoutParams();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Logger.debug("mWindowManager--->" + windowManager);
        // A TYPE_PHONE window is a system overlay above other apps, and adding it needs the
        // system-alert-window permission.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.token = null;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.alpha = 0.7f;
        // With bottom gravity, y is the distance up from the bottom edge, which is why dragging
        // subtracts the vertical delta.
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void enableDrag() {
        view.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen position of the previous event, so each move applies only the step taken
            // since then.
            int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dX = (int) event.getRawX() - lastX;
                        int dY = (int) event.getRawY() - lastY;
                        params.x += dX;
                        // A finger moving down 30 px gives dY = 30, so y drops by 30 and the
                        // window moves down with the finger.
                        params.y -= dY;
                        windowManager.updateViewLayout(view, params);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                }
                // Consuming every event means the view's own click handling never sees touches.
                return true;
            }
        });
    }

    public void hide() {
        if (null != view && attached) {
            windowManager.removeView(view);
            attached = false;
        }
    }

    public void setSize(int width, int height) {
        params.width = width;
        params.height = height;
        if (view != null && attached) {
            windowManager.updateViewLayout(view, params);
        }
    }

    public void moveTo(int x, int y, boolean xRelative, boolean yRelative) {
        if (xRelative) {
            // Relative mode adds an offset: with x = 10 and params.x = 50, the result is 60.
            params.x += x;
        } else {
            params.x = x;
        }
        if (yRelative) {
            params.y += y;
        } else {
            params.y = y;
        }
        if (view != null && attached) {
            windowManager.updateViewLayout(view, params);
        }
    }

    public void show(View view) {
        // Showing the view that is already attached does nothing; showing a different one removes
        // the old view first.
        if (attached) {
            if (this.view == view) {
                return;
            } else {
                hide();
            }
        }
        windowManager.addView(view, params);
        this.view = view;
        // The drag listener is set on each newly shown view and replaces any touch listener it
        // had.
        enableDrag();
        attached = true;
    }

    public void showWithSize(View view, int width, int height) {
        // The size is set before show so that addView uses it.
        params.width = width;
        params.height = height;
        show(view);
    }
}
