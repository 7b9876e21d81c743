package com.melsabex.app.hearfun.viewitem;

import com.melsabex.assistant.dadapter.adapter.LegacyItem;

/**
 * Plain holder of a label text and an icon resource id, without logic.
 */
public class LabelViewItem extends LegacyItem {
	public String text;
	public int icon;
}
