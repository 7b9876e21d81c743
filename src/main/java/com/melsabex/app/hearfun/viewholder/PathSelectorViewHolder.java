/*
 * Shows a path choice as an icon and a name taken from a LabelViewItem: initView finds both views,
 * and bind copies item.icon and item.text into them.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.viewitem.LabelViewItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

public class PathSelectorViewHolder extends BaseViewHolder {

	private ImageView iconView;
	private TextView nameView;

	@Override
	public void bind(AdapterItem data, int index, int count, Object... params) {
		super.bind(data, index, count);

		if (data != null) {
			// Any non-null data is cast without a type check, so this holder must only be bound to
			// LabelViewItem rows.
			LabelViewItem item = (LabelViewItem) data;

			iconView.setImageResource(item.icon);
			nameView.setText(item.text);
		}
	}

	@Override
	protected View createItemView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_path_selector_listview;
	}

	@Override
	protected void initView(View root) {
		iconView = (ImageView) itemView.findViewById(R.id.element_icon);
		nameView = (TextView) itemView.findViewById(R.id.element_name);
	}
}
