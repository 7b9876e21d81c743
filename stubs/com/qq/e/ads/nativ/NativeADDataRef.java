// Stand-in for Tencent GDT ads' com.qq.e.ads.nativ.NativeADDataRef (no ad is ever served, so
// nothing implements it).
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {

    String getImgUrl();

    String getIconUrl();

    int getAPPStatus();

    String getTitle();

    String getDesc();

    void onClicked(View view);

    void onExposured(View view);
}
