/*
 * Implemented by AudioView, which holds start, pause and seekTo calls made during preparation
 * until the source is ready.
 */
package io.vov.vitamio.widget;

/**
 * What a controller may ask of the player; times are in milliseconds.
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void seekTo(long pos);

    int getBufferPercentage();
}
