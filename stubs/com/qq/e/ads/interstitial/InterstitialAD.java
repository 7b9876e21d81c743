// Stand-in for Tencent GDT ads' com.qq.e.ads.interstitial.InterstitialAD: every load answers onNoAD
// on the main thread, so there is never anything to show.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {
    private static final int NO_AD = -1;
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub, loadAD only posts onNoAD(-1) to any listener set, while GDT requests an
     * interstitial ad.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(NO_AD);
                }
            }
        });
    }

    public void show() {
    }

    public void closePopupWindow() {
    }
}
