/*
 * Compact round player control: a play/pause button over a circular cover image that spins while
 * playing, with a round progress bar. The button's touch listener makes the control both a drag
 * handle and a tap target. After a long press, or while the button is disabled, moves are sent as
 * moveWindow events with pixel deltas. Any release whose last recorded point falls in the middle
 * ninth of the screen sends toBigPlayer. This controller gives the base class no time or info text
 * views.
 */
package com.melsabex.app.hearfun.view.mediacontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.helper.ImageLoaderHelper;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.view.CircularView;
import com.melsabex.view.widget.progress.RoundProgressBar;
import com.mfday.but.persist.hearfun.R;

import io.vov.vitamio.widget.TAudioController;

import org.ixrotor.util.ScreenUtils;

public class SmallMediaController extends TAudioController {

    private ImageButton playPauseButton;

    private View root;

    private RoundProgressBar progressBar;

    private CircularView circleView;

    private View.OnTouchListener touchListener;

    /**
     * Set by the long-click listener and cleared on release or cancel; the touch listener reads it
     * to decide whether moves drag the window and whether events are consumed.
     */
    private boolean touchMoveMode = false;

    /**
     * Tracks whether the animator is running, so start and cancel are called only when the state
     * changes.
     */
    private boolean rotating = false;

    public SmallMediaController(Context context) {
        super(context);
    }

    /**
     * The listener is built once and reused, so its last-position fields persist across gestures.
     */
    private View.OnTouchListener getTouchListener() {
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {
                int lastX, lastY;

                int deltaX, deltaY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Logger.debug("inTouchMoveModle=" + touchMoveMode);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Clearing the mode before returning makes this release return false,
                            // so the button's own handling also sees it.
                            touchMoveMode = false;
                            // This passes the last recorded point from the DOWN or latest MOVE
                            // event, not the position of the release itself.
                            handleTouchUp(lastX, lastY);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            deltaX = (int) event.getRawX() - lastX;
                            deltaY = (int) event.getRawY() - lastY;
                            // While the button is disabled, any drag moves the window without
                            // waiting for a long press.
                            if (touchMoveMode || !playPauseButton.isEnabled()) {
                                onEvent(
                                        AppConstants.IntCodes.moveWindow, deltaX, deltaY);
                            }
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                            break;
                    }
                    // Events are not consumed until the long press sets touchMoveMode, so the
                    // button's own handling, which detects the long press and clicks, keeps
                    // receiving them; after that, moves are consumed.
                    return touchMoveMode;
                }
            };
        }
        return touchListener;
    }

    private void handleTouchUp(int x, int y) {
        int screenWidth = ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth;
        int screenHeight = ScreenUtils.getInstance(MyApplication.getInstance()).screenHeight;
        // Both bounds are strict: with a screen width of 1080, x must lie between 360 and 720,
        // exclusive, and y is checked the same way against the height.
        boolean isXMiddle = x > screenWidth / 3 && x < screenWidth * 2 / 3;
        boolean isYMiddle = y > screenHeight / 3 && y < screenHeight * 2 / 3;
        if (isXMiddle && isYMiddle) {
            /*Only the middle area triggers this.*/
            onEvent(AppConstants.IntCodes.toBigPlayer);
        }
    }


    /**
     * Created lazily on the first setRotating call and reused for every later start and cancel.
     */
    private ObjectAnimator rotateAnimator;

    private void setRotating(boolean rotate) {
        if (rotateAnimator == null) {
            // One full turn takes 2000 ms; this needs circleView, so initView must have run first.
            ObjectAnimator animator = ObjectAnimator.ofFloat(circleView.getImageView(), "rotation", new float[]{0f, 360f}).setDuration(2000L);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.RESTART);
            // A null interpolator gives linear timing, so the spin keeps a constant speed across
            // repeats.
            animator.setInterpolator(null);
            rotateAnimator = animator;
        }
        if (rotate) {
            if (!rotating) {
                rotating = true;
                rotateAnimator.start();
            }
        } else {
            if (rotating) {
                rotating = false;
                rotateAnimator.cancel();
            }
        }
    }

    public void loadCover(String tag, String url, String fileName) {
        // Before initView, circleView is null and loading the cover does nothing.
        if (circleView != null) {
            ImageLoaderHelper.displayImage(
                    tag,
                    circleView.getImageView(), url, fileName, false);
        }
    }

    @Override
    public TextView getCurrentTimeTv() {
        // No current-time, total-time or info views exist in this layout, so these getters always
        // return null.
        return null;
    }

    @Override
    public View getPlayControllView() {
        return playPauseButton;
    }

    @Override
    public TextView getPlayInfoTv() {
        return null;
    }

    @Override
    public View getPlayView() {
        return root;
    }

    @Override
    protected View getProgressView() {
        return progressBar;
    }

    @Override
    public TextView getTotalTimeTv() {
        return null;
    }

    @Override
    public void initView() {
        this.root = LayoutInflater.from(mContext).inflate(R.layout.mediacontroller_small, null);
        circleView = (CircularView) root.findViewById(R.id.root_circle_view);
        playPauseButton = (ImageButton) root.findViewById(R.id.mediacontroller_play_pause);
        progressBar = (RoundProgressBar) root.findViewById(R.id.play_progress_bar);
        progressBar.setProgress(0);
        // Progress values given to updateProgress are measured against a maximum of 1000.
        progressBar.setMax(1000);
        playPauseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                touchMoveMode = true;
                return true;
            }
        });
        // The same button carries both the long-click listener that enables dragging and the touch
        // listener that performs it.
        playPauseButton.setOnTouchListener(getTouchListener());
    }

    @Override
    protected void updateProgress(int progress, int bufferPercentage) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void updatePlayStatus(boolean play) {
        // The play state is reported through onEvent before the null check, as in the big
        // controller.
        onEvent(AppConstants.IntCodes.playStateChanged, play);
        if (playPauseButton != null) {
            if (play) {
                // The cover spins while playing and stops when paused, with the icon switched to
                // match.
                setRotating(true);
                playPauseButton.setImageResource(mContext
                    .getResources().getIdentifier(
                            "mediacontroller_pause", "drawable",
                            mContext.getPackageName()));
            } else {
                setRotating(false);
                playPauseButton.setImageResource(mContext
                        .getResources()
                        .getIdentifier("mediacontroller_play", "drawable",
                                mContext.getPackageName()));
            }
        }
    }
}
