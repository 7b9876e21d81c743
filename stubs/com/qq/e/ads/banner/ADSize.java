// Stand-in for Tencent GDT ads' com.qq.e.ads.banner.ADSize (no ad is ever served).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
