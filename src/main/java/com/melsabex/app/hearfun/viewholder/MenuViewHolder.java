/*
 * Draws one cell of a menu grid and hides its divider lines on the grid's right and bottom edges.
 * It does this from the shared static column count together with the position and count passed to
 * bind.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.viewitem.MenuViewItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

public class MenuViewHolder extends BaseViewHolder {
	/**
	 * Static, so every MenuViewHolder uses the same value; it must be set to the grid's column
	 * count before binding.
	 */
	public static int columns = 1;

	TextView menuView;

	View rightLineView;

	View bottomLineView;

	@Override
	protected View createItemView() {
		return null;
	}

	@Override
	protected void initView(View root) {
		menuView = (TextView) itemView.findViewById(R.id.menu_tv);
		rightLineView = itemView.findViewById(R.id.right_line);
		bottomLineView = itemView.findViewById(R.id.bottom_line);
	}

	@Override
	public void bind(AdapterItem data, int position, int count, Object... args) {
		super.bind(data, position, count);
		if (data != null && data instanceof MenuViewItem) {
			MenuViewItem item = (MenuViewItem) data;
			menuView.setText(item.getMenu());
			if (columns == 1) {
				rightLineView.setVisibility(View.INVISIBLE);
			} else if ((position + 1) % columns == 0) {
				rightLineView.setVisibility(View.INVISIBLE);
			} else {
				rightLineView.setVisibility(View.VISIBLE);
			}

			int lastRowCount = count % columns;
			// Index of the first cell in the last row: 7 items in 3 columns leave 1 in the last
			// row, so bottom is 6, while 6 items give 6 - 3 = 3.
			int bottom = lastRowCount == 0 ? count - columns : count - lastRowCount;
			if (position >= bottom) {
				bottomLineView.setVisibility(View.INVISIBLE);
			} else {
				bottomLineView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_menu_view;
	}
}
