/*
 * Callbacks AudioView sends its controller, each after updating its own state, so the controller
 * can query MediaPlayerControl from inside them.
 */
package io.vov.vitamio.widget;

import io.vov.vitamio.MediaPlayer;

/**
 * Player events an AudioView hands to its controller.
 */
public interface MediaControllerInterface {

    /** The source is prepared and playback has started. */
    void onReady();

    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);

    /** A percent from 0 to 99 while buffering, negative when unknown, 100 when buffering ended. */
    void onBufferingUpdate(MediaPlayer mp, int percent);
}
