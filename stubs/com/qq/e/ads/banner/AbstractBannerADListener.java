// Stand-in for Tencent GDT ads' com.qq.e.ads.banner.AbstractBannerADListener (no ad is ever served).
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();

    public void onADClosed() {
    }

    public void onADClicked() {
    }
}
