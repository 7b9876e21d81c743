/*
 * Drives an audio playback panel on top of a MediaPlayerControl. Subclasses supply the views: a
 * progress view, a play button, time labels and an info label. This class wires listeners into
 * those views, mirrors the player's state and turns seek-bar drags into seeks. A weakly referenced
 * Handler polls the player about once a second while observing is on. Each poll pushes position,
 * duration and buffer level into the views and caches them in mCurPosition and mDuration.
 * onCompletion uses the cached values to tell a real end of track from a premature stop; on a
 * premature stop it steps back by a growing gap and retries.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.utils.StringUtils;

import java.lang.ref.WeakReference;

public abstract class TAudioController implements MediaControllerInterface {
    /**
     * Message code for the repeating progress poll; startObserve, stopObserve, the seek listener
     * and MyHandler all key on it.
     */
    private static final int SHOW_PROGRESS =2;
    protected String mCurPlayBookDetailUrl;
    protected MediaPlayerControl mPlayer;
    private TAudioControllerEventCallBack mEventListener;
    /**
     * Gates the play-button click listener; set through setEnabled.
     */
    private boolean mEnable;
    private String mPlayInfo;
    /**
     * True while a SHOW_PROGRESS chain is queued, so startObserve cannot start a second chain that
     * would poll twice per period.
     */
    private boolean isObserveIsStart;
    /**
     * Set when playback ends or retries give up, so doPauseResume and doResume restart from 0
     * through repeat instead of calling start; cleared again on every poll.
     */
    private boolean isComplete;
    /**
     * Position of the last premature completion that reset the gap; early stops within 3000 of it
     * grow mBackGap instead of resetting it.
     */
    private long mLastErrorProgress;
    /**
     * How far onCompletion seeks back before retrying; grows by 2000 per repeated failure and
     * gives up above 10000.
     */
    private int mBackGap;
    /**
     * Last position and duration read by setProgress; onCompletion and the drag handlers read
     * these instead of querying the player.
     */
    private long mCurPosition;
    private long mDuration;
    /**
     * True while the user holds the seek bar; setProgress then returns 0 without touching views,
     * and MyHandler stops rescheduling.
     */
    private boolean mDragging;
    /**
     * When true, seeks happen live during a drag and music is muted for it; otherwise a single
     * seek happens on release.
     */
    private boolean mInstantSeeking;
    private AudioManager mAM;
    private MyHandler mHandler;
    protected Context mContext;

    public static interface TAudioControllerEventCallBack {
        public void onEventHanppend(int event, Object... params);
    }

    /**
     * initView must run before setViewProperty, because the listeners are attached to whatever the
     * view getters return at that point. These abstract calls run before any subclass field
     * initializers.
     */
    public TAudioController(Context context) {
        this.mContext = context;
        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mHandler = new MyHandler(this);
        initValue();
        initView();
        setViewProperty();
    }

    private void initValue() {
        mEnable = true;

        isObserveIsStart = false;
        isComplete = false;
        mBackGap = 1000;
        mLastErrorProgress = 0;

    }

    public abstract void initView();

    /**
     * Only a SeekBar gets its thumb and secondary progress driven here; any non-null progress view
     * still receives updateProgress.
     */
    protected abstract View getProgressView();

    public abstract View getPlayControllView();

    public abstract TextView getPlayInfoTv();

    public abstract TextView getCurrentTimeTv();

    public abstract TextView getTotalTimeTv();

    public abstract View getPlayView();

    /**
     * Every seek through this helper also starts playback, so retries and repeat resume playing.
     */
    private void seekTo(long pos) {
        if (mPlayer != null) {
            mPlayer.seekTo(pos);
            mPlayer.start();
        }
    }

    /**
     * Reads the position and duration, scales them onto the views and caches them. It returns the
     * position so MyHandler can time the next poll. For position 30000, duration 120000 and a bar
     * max of 100, the thumb goes to 25 and updateProgress gets 250. It returns 0 with no player or
     * during a drag.
     */
    private long setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (getProgressView() != null) {
            if (getProgressView() instanceof SeekBar) {
                SeekBar seeker = (SeekBar) getProgressView();
                // The duration > 0 check avoids division by zero before the duration is known; the
                // multiply is done in long before the cast.
                int progress = duration > 0 ? (int) (position * seeker.getMax() / duration) : 0;

                Log.println("progress=" + progress);
                seeker.setProgress(progress);
                // Buffer percent is rescaled to the bar's max; for example 40% on a max of 1000
                // gives 400.
                seeker.setSecondaryProgress(mPlayer.getBufferPercentage() * seeker.getMax() / 100);
            }
            int bufferPercentage = mPlayer.getBufferPercentage();
            updateProgress(duration > 0 ? (int) (1000 * position / duration) : 0, bufferPercentage);
        }

        // Cached even when no progress view exists, because onCompletion and the drag math depend
        // on them.
        mCurPosition = position;
        mDuration = duration;

        if (getTotalTimeTv() != null) {
            getTotalTimeTv().setText(StringUtils.generateTime(mDuration));
        }
        if (getCurrentTimeTv() != null) {
            getCurrentTimeTv().setText(StringUtils.generateTime(position));
        }
        return position;

    }

    private void setViewProperty() {

        if (getPlayControllView() != null) {
            getPlayControllView().setOnClickListener(mPlayBtnListener);
        }
        if (getProgressView() != null && getProgressView() instanceof SeekBar) {
            SeekBar seeker = (SeekBar) getProgressView();
            seeker.setOnSeekBarChangeListener(mSeekListener);
        }
    }

    /**
     * The first poll is sent immediately and each poll schedules the next one.
     */
    private void startObserve() {
        if (isObserveIsStart == false) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            isObserveIsStart = true;
        }

    }

    private void stopObserve() {
        if (isObserveIsStart) {
            mHandler.removeMessages(SHOW_PROGRESS);
            isObserveIsStart = false;
        }
    }

    public boolean isProgressComplete() {
        return isComplete;
    }

    /**
     * Does nothing unless the player is actually playing, unlike doPauseResume, which toggles.
     */
    public void doPause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            stopObserve();
            updatePlayStatus();
        }
    }

    /**
     * Toggles playback; after completion, resuming restarts from 0 with a fresh retry state rather
     * than calling start at the end.
     */
    public void doPauseResume() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                stopObserve();
            } else {
                if (isComplete) {
                    repeat();
                } else {
                    mPlayer.start();
                    startObserve();
                }
            }

            updatePlayStatus();
        }
    }

    public void doResume() {
        if (mPlayer != null) {
            if (!mPlayer.isPlaying()) {
                if (isComplete) {
                    repeat();
                } else {
                    mPlayer.start();
                    startObserve();
                }
                updatePlayStatus();
            }

        }
    }

    /**
     * Polling begins here, once the player reports it is ready.
     */
    @Override
    public void onReady() {
        updatePlayStatus();
        startObserve();
    }

    /**
     * A completion more than 5000 from the cached duration counts as a premature stop. First stop
     * at 60000: gap 1000, mLastErrorProgress set to 60000, seek to 59000. Further stops within
     * 3000 of 60000 raise the gap to 3000, 5000, 7000 and 9000. The sixth such stop pushes it to
     * 11000, above 10000, so playback is marked complete instead.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (Math.abs(mCurPosition - mDuration) > 5000) {
            Log.println("error happened progress=" + mCurPosition);
            if (Math.abs(mCurPosition - mLastErrorProgress) <= 3000) {
                mBackGap += 2000;
            } else {
                mBackGap = 1000;
                mLastErrorProgress = mCurPosition;
            }
            if (mBackGap > 10000) {
                mLastErrorProgress=0;
                stop();
                isComplete = true;
            } else {
                // Clamped at 0 so a stop near the start does not seek to a negative position.
                mCurPosition = Math.max(mCurPosition - mBackGap, 0);
                seekTo(mCurPosition);
            }
        } else {
            // A normal end stops polling and marks completion without resetting the player, so
            // resuming goes through repeat.
            mLastErrorProgress=0;
            stop();
            isComplete = true;
        }
        updatePlayStatus();
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        // Passing the stored info back keeps the label's base text and appends a fixed hint after
        // it.
        setPlayInfo(mPlayInfo, "(请点击章节重新播放)");
    }

    /**
     * 0–99 shows a tip with the percentage, a negative value shows the tip without a number, and
     * 100 or above passes an empty tip, which restores the plain info text.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        String text = "";
        if (percent >= 0 && percent < 100) {
            text = "(正在缓冲" + percent + "%)";
        } else if (percent < 0) {
            text = "(正在缓冲)";
        }
        setPlayInfo(mPlayInfo, text);
    }

    /**
     * Updates the controller UI for the given play state.
     * @param isPlaying
     */
    public abstract void updatePlayStatus(boolean isPlaying);

    /**
     * Updates the controller UI for the player's current play state.
     */
    public void updatePlayStatus() {
        if (mPlayer != null) {
            updatePlayStatus(mPlayer.isPlaying());
        }
    }

    /**
     * @param progress progress in thousandths of the duration
     * @param bufferPercentage
     */
    protected abstract void updateProgress(int progress, int bufferPercentage);

    /**
     * Forwards to the registered listener and does nothing when none is set.
     */
    protected void onEvent(int event, Object... params) {
        if (mEventListener != null) {
            mEventListener.onEventHanppend(event, params);
        }
    }

    /**
     * this will not call the onReady() method.
     */
    public void repeat() {
        // Retry state is reset so a premature stop after restarting begins again at a 1000 gap.
        mBackGap = 1000;
        mLastErrorProgress = 0;
        isComplete = false;
        seekTo(0);
        startObserve();
    }

    /**
     * Only stops polling and refreshes the UI; the player itself is not paused here.
     */
    public void stop() {
        stopObserve();

        updatePlayStatus();
    }

    public void setEnabled(boolean enabled) {
        mEnable = enabled;
        if (getProgressView() != null) {
            getProgressView().setEnabled(enabled);
        }
        if (getPlayControllView() != null) {
        }
    }

    public void setEventListener(TAudioControllerEventCallBack eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Refreshes the play state at once, but polling waits for onReady or a resume.
     */
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;

        updatePlayStatus();
    }

    public void setCurPlayBookDetailUrl(String bookDetailUrl) {
        mCurPlayBookDetailUrl = bookDetailUrl;
    }

    /**
     * A view can have only one parent, so the play view is removed from its current ViewGroup
     * before being added.
     */
    public void setParentView(ViewGroup parentView) {
        View playview = getPlayView();
        if (parentView != null && playview != null) {

            ViewParent oldParent = playview.getParent();
            if (oldParent != null && oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(playview);
            }
            parentView.addView(playview);
        }
    }

    /**
     * A non-null basicInfo replaces the stored info, while null keeps the previous one. For
     * example, setPlayInfo(null, tip) shows the stored info plus tip. Text that is blank after
     * trimming leaves the label unchanged.
     */
    public void setPlayInfo(String basicInfo, String tips) {
        StringBuffer sb = new StringBuffer();
        if (basicInfo != null) {
            mPlayInfo = basicInfo;
        }
        if (mPlayInfo != null) {
            sb.append(mPlayInfo);
        }
        if (tips != null) {
            sb.append(tips);
        }
        String text = sb.toString();

        if (getPlayInfoTv() != null && text.trim().length() > 0) {
            getPlayInfoTv().setText(text);
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Polling is stopped so periodic updates do not move the thumb while the user drags
            // it.
            mDragging = true;
            stopObserve();
            if (mInstantSeeking) {
                mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Progress is treated as thousandths of mDuration, which matches setProgress only when
            // the bar's max is 1000. With duration 200000, progress 250 maps to 50000.
            long newposition = (mDuration * progress) / 1000;
            String time = StringUtils.generateTime(newposition);
            if (mInstantSeeking) {
                mPlayer.seekTo(newposition);
            }
            if (getCurrentTimeTv() != null) {
                getCurrentTimeTv().setText(time);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // A deferred seek happens here when instant seeking is off.
            int progress = bar.getProgress();
            if (!mInstantSeeking && mPlayer != null) {
                mPlayer.seekTo((mDuration * progress) / 1000);
            }

            // Any pending poll is dropped first so that the delayed one below is the only chain.
            mHandler.removeMessages(SHOW_PROGRESS);

            mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
            mDragging = false;
            // The one-second delay lets the seek settle before the bar is read again. The flag is
            // set directly because startObserve would send immediately.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            isObserveIsStart = true;
        }
    };
    private View.OnClickListener mPlayBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mEnable) {
                doPauseResume();
            }
        }
    };

    /**
     * Static with a weak reference, so queued messages do not keep the controller alive; messages
     * arriving after it is collected are ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<TAudioController> outerRef;

        public MyHandler(TAudioController outer) {
            this.outerRef = new WeakReference<TAudioController>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            if (outerRef == null || outerRef.get() == null) {
                return;
            }
            TAudioController outer = outerRef.get();
            switch (msg.what) {
                case SHOW_PROGRESS:
                    long pos = outer.setProgress();
                    outer.isComplete = false;
                    if (!outer.mDragging) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The next poll is aligned to the next whole second of position. At pos
                        // 12345 the delay is 655; at pos 0, including the dragging case, it is
                        // 1000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        outer.updatePlayStatus();
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
