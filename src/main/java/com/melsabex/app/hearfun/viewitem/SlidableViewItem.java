/*
 * Base list item that allows swipe-to-delete by default and keeps a reference to its SlideView.
 */
package com.melsabex.app.hearfun.viewitem;

import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.dadapter.adapter.LegacyItem;

/**
 * 可侧滑的条目
 */
public class SlidableViewItem extends LegacyItem {
	public boolean canSlideDel = true;
	public SlideView slideView;

	public SlidableViewItem() {
	}
}
