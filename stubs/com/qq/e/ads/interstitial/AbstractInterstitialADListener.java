// Stand-in for Tencent GDT ads' com.qq.e.ads.interstitial.AbstractInterstitialADListener (no ad is
// ever served).
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(int errorCode);

    public void onADClicked() {
    }
}
