package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * List entry carrying one native ad, a position and a tag for the adapter.
 */
public class AdViewItem extends AdapterItem {
	private NativeADDataRef ad;
	private int position;
	private String tag;

	public NativeADDataRef getAd() {
		return ad;
	}

	public void setPosition(int position) {
		this.position = position;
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
