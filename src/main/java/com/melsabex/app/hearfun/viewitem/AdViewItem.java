package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * List entry carrying one native ad, the largest reward its tap can give, and a tag for the adapter.
 */
public class AdViewItem extends AdapterItem {
	private NativeADDataRef ad;
	private int maxReward;
	private String tag;

	public NativeADDataRef getAd() {
		return ad;
	}

	public void setMaxReward(int maxReward) {
		this.maxReward = maxReward;
	}

	public void setAd(NativeADDataRef ad) {
		this.ad = ad;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
