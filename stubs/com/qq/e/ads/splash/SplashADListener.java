// Stand-in for Tencent GDT ads' com.qq.e.ads.splash.SplashADListener.
package com.qq.e.ads.splash;

public interface SplashADListener {

    void onADClicked();

    void onADDismissed();

    void onADPresent();

    void onADTick(long millisLeft);

    void onNoAD(int errorCode);
}
