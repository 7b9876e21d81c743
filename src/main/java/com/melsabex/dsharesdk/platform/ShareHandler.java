/*
 * Delivers platform results to a ShareListener on the thread of this handler's Looper by unpacking
 * the Object array that each Platform notify method builds.
 */
package com.melsabex.dsharesdk.platform;

import android.os.Handler;
import android.os.Message;

public class ShareHandler extends Handler{
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // what 1 carries the listener at index 0 and the platform at 1, for onSuccess.
            case 1: {
                Object[] arr = (Object[]) msg.obj;
                ShareListener listener = (ShareListener) arr[0];
                Platform platform = (Platform) arr[1];
                listener.onSuccess(platform);
                break;
            }
            case 2: {
                Object[] arr = (Object[]) msg.obj;
                ShareListener listener = (ShareListener) arr[0];
                Platform platform = (Platform) arr[1];
                // Index 2 holds the ShareError built by notifyError.
                listener.onError(platform, (ShareError) arr[2]);
                break;
            }
            case 3: {
                Object[] arr = (Object[]) msg.obj;
                ShareListener listener = (ShareListener) arr[0];
                Platform platform = (Platform) arr[1];
                // Unboxes the Integer from notifyResult; a what value other than 1, 2 or 3 matches
                // no case and is ignored.
                int result = (Integer) arr[2];
                String info = (String) arr[3];
                UserInfo userInfo = (UserInfo) arr[4];
                listener.onResult(platform, result, info, userInfo);
                break;
            }
        }
    }
}
