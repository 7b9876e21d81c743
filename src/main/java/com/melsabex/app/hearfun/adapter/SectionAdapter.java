/*
 * Base for list adapters whose items can be section headers, telling a pinned-header list view how
 * the header should look at each position.
 */
package com.melsabex.app.hearfun.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.view.widget.pinnedheaderlistview.PinnedHeaderListView;

import java.util.List;

public abstract class SectionAdapter extends ListAdapter2 implements PinnedHeaderListView.PinnedHeaderAdapter {

	public SectionAdapter(Context context, List<? extends AdapterItem> datas, SparseArray<Class<? extends BaseViewHolder>> types, BaseViewHolder.OnItemClickListener onItemClickListener) {
		super(context, datas, types, onItemClickListener);
	}

	// 0: no header, 1: header shown, 2: header pushed up by the next section
	@Override
	public int getPinnedHeaderState(int position) {
		int state = 1;
		if (position <= 0) {
			state = 0;
		} else if (getCount() == 1) {
			AdapterItem item = getAdapterItem(position);
			if (!item.isSection()) {
				state = 0;
			}
		} else {
			AdapterItem item = getAdapterItem(position);
			boolean isSection = item.isSection();
			AdapterItem nextItem = getAdapterItem(position + 1);
			boolean nextIsSection = nextItem != null && nextItem.isSection();
			// State 2 only when a plain item is directly followed by a section. In S, a, b, S, c,
			// position 2 gives 2 and position 1 gives 1; a null next item at the end counts as no
			// section.
			if (!isSection && nextIsSection) {
				state = 2;
			}
		}
		return state;
	}
}
