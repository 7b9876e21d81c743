/*
 * Wraps one MediaPlayer per source in a small state machine and answers MediaPlayerControl calls
 * from that state. setAudioPath releases the previous player and starts asynchronous preparation.
 * start, pause and seekTo calls that arrive during preparation are stored in mStartWhenPrepared
 * and mSeekWhenPrepared and applied by the prepared listener. Each inner listener updates mState
 * first, so the controller and outside listeners it then calls see the new state.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.Log;

/**
 * Holds the player for one source at a time and the controllers' play views. Player events go
 * first to the current controller, then to the listeners set here; a prepared source starts
 * playing at once, from the position asked for by an earlier seekTo.
 */
public class AudioView extends FrameLayout implements MediaPlayerControl {
    /**
     * mState records what this class last asked of the player; isInPlaybackState reads it to
     * decide whether player calls are allowed.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_COMPLETED = 4;

    private MediaPlayer mMediaPlayer;
    private int mState = STATE_IDLE;
    /**
     * Toggled by start and pause while preparing; onPrepared starts playback only when it is true.
     */
    private boolean mStartWhenPrepared;
    private long mSeekWhenPrepared;
    // Last position known, answered when no source is playable (after an error or destroy).
    private long mLastPosition;
    /**
     * mBufferPercentage starts at 100 for local sources and at 0 for streams, then follows the
     * player's buffering updates.
     */
    private int mBufferSize;
    private int mBufferPercentage;
    private TAudioController mController;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public AudioView(Context context) {
        super(context);
        setFocusable(true);
    }

    /**
     * Bytes to buffer for the next source; above 0 marks a network stream, whose buffering is
     * shown by the controller.
     */
    public void setBufferSize(int bufferSize) {
        mBufferSize = bufferSize;
    }

    /**
     * Drops the current source and starts preparing this one (a path, file:// URI or http(s) URL).
     */
    public void setAudioPath(String path) {
        // release saves the old player's position into mLastPosition, which is then reset just
        // below for the new source.
        release();
        mSeekWhenPrepared = 0;
        mLastPosition = 0;
        mStartWhenPrepared = true;
        // Example: with mBufferSize 0 the source counts as local and reports 100 at once; with
        // 512000 it starts at 0.
        mBufferPercentage = mBufferSize > 0 ? 0 : 100;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
            // Set only after both calls succeed; if either throws, the catch sends the error path,
            // which sets STATE_ERROR instead.
            mState = STATE_PREPARING;
            if (mBufferSize > 0 && mController != null) {
                // -1 tells the controller the buffering percent is not known yet.
                mController.onBufferingUpdate(mMediaPlayer, -1);
            }
        } catch (Exception e) {
            Log.println("unable to open " + path + ": " + e);
            // Open failures go through the same listener as player errors, so the controller and
            // outside listeners hear of both alike.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setAudioController(TAudioController controller) {
        mController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            // A controller taking over during playback starts its progress updates.
            if (isPlaying()) {
                // onReady is otherwise sent only from onPrepared, which a controller set later
                // would have missed.
                controller.onReady();
            }
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * True when the last source played to its end: no error, and the controller did not take the
     * completion for an early stop and resume.
     */
    public boolean isRealComplete() {
        return mState == STATE_COMPLETED && (mController == null || mController.isProgressComplete());
    }

    /**
     * Releases the player; getCurrentPosition keeps answering the position it had.
     */
    public void destroy() {
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            // Read while the state still allows asking the player, so the position outlives the
            // player.
            mLastPosition = getCurrentPosition();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // start, pause and seekTo are ignored from here until a new source is set.
        mState = STATE_IDLE;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && (mState == STATE_PLAYING || mState == STATE_PAUSED
                || mState == STATE_COMPLETED);
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mState = STATE_PLAYING;
        } else if (mState == STATE_PREPARING) {
            mStartWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        if (isInPlaybackState()) {
            // A player that is not playing is left alone, so a COMPLETED or PAUSED state is kept.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mState = STATE_PAUSED;
            }
        } else if (mState == STATE_PREPARING) {
            mStartWhenPrepared = false;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            // Each read is cached, so the position can still be answered after release or an
            // error.
            mLastPosition = mMediaPlayer.getCurrentPosition();
        } else if (mState == STATE_PREPARING) {
            // While preparing, the position asked for by seekTo is reported, so a seek bar does
            // not jump back to 0.
            return mSeekWhenPrepared;
        }
        return mLastPosition;
    }

    /**
     * 0 until the source is prepared.
     */
    @Override
    public long getDuration() {
        // Math.max turns any negative duration from the player into 0.
        return isInPlaybackState() ? Math.max(mMediaPlayer.getDuration(), 0) : 0;
    }

    /**
     * Before the source is prepared the position is kept and sought once it is.
     */
    @Override
    public void seekTo(long pos) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(pos);
        } else if (mState == STATE_PREPARING) {
            mSeekWhenPrepared = pos;
        }
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set to PAUSED first, so isInPlaybackState lets the seek and start below reach the
            // player.
            mState = STATE_PAUSED;
            if (mSeekWhenPrepared > 0) {
                // Only a positive stored position is sought.
                mp.seekTo(mSeekWhenPrepared);
            }
            // Cleared so getCurrentPosition stops reporting it once real positions are available.
            mSeekWhenPrepared = 0;
            if (mStartWhenPrepared) {
                start();
            }
            if (mController != null) {
                if (mBufferSize > 0) {
                    // 100 ends the buffering note that setAudioPath opened with -1.
                    mController.onBufferingUpdate(mp, 100);
                }
                mController.setEnabled(true);
                // Sent after start() above, so when mStartWhenPrepared was true the controller
                // sees playback already under way.
                mController.onReady();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Set before notifying, so isRealComplete can answer true inside the completion
            // callbacks.
            mState = STATE_COMPLETED;
            notifyCompletion(mp);
        }
    };

    /**
     * The error goes to the controller and then to the listener; when the listener does not handle
     * it, completion is reported too, with isRealComplete false.
     */
    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.println("error: " + what + "," + extra);
            if (mState == STATE_PREPARING) {
                // An error during preparation keeps the requested seek as the last position, so
                // getCurrentPosition still reports where playback was meant to start.
                mLastPosition = mSeekWhenPrepared;
            }
            mState = STATE_ERROR;
            if (mController != null) {
                mController.onError(mp, what, extra);
            }
            boolean handled = mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            if (!handled) {
                notifyCompletion(mp);
            }
            // Completion, if any, was reported here, not by the player.
            return true;
        }
    };

    private void notifyCompletion(MediaPlayer mp) {
        if (mController != null) {
            mController.onCompletion(mp);
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored as given; getBufferPercentage returns it unchanged.
            mBufferPercentage = percent;
        }
    };

    /**
     * A stall while playing shows the controller's buffering note until playback goes on.
     */
    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mController != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mController.onBufferingUpdate(mp, -1);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mController.onBufferingUpdate(mp, 100);
                }
            }
            // Returning true marks every info event as handled.
            return true;
        }
    };
}
