package com.melsabex.app.hearfun.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.melsabex.app.hearfun.manager.PlayCommands;
import com.melsabex.app.hearfun.util.Logger;

/**
 * Used to receive media button events.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Maps a released media key to a command; diff is how long the key was held, in ms. Returns
     * false for a key it does not handle.
     */
    public boolean handleMediaKey(int keyCode, long diff) {
    	Logger.debug("envent_time="+diff);
    	// A hold of more than 1000 ms counts as a long press; exactly 1000 is still short.
    	boolean isLongPress = diff>1000?true:false;
        switch (keyCode) {
	        case KeyEvent.KEYCODE_HEADSETHOOK:
	        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	        	if(!isLongPress) {
	        		PlayCommands.togglePause();
	        	} else {
	        		PlayCommands.onLongPress();
	        	}
	            break;

	        // Long presses on next and previous do nothing.
	        case KeyEvent.KEYCODE_MEDIA_NEXT:
	        	if(!isLongPress) {
	        		PlayCommands.skipNext();
	            }
	            break;

	        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
	            if(!isLongPress) {
	        		PlayCommands.skipPrevious();
	            }
	            break;

	        default:
	            return false;
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	Logger.debug("receive media action 1");
    	if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                // Only the up event is handled, so each press acts once and its hold time is
                // known.
                boolean up = event.getAction() == KeyEvent.ACTION_UP;
                if (up) {
                    // Stops lower-priority receivers of this ordered broadcast from also handling
                    // a key handled here.
                	if (handleMediaKey(event.getKeyCode(), event.getEventTime()-event.getDownTime())) {
                        abortBroadcast();
                    }
                }
            }
        }
    }
}
