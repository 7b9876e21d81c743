/*
 * Fills a coin-earning list row with the title and subtitle of a MakeCoinItem. initView looks up
 * the two text views of the row layout, and bind copies the item's texts into them, leaving the
 * views as they were for null or other item types.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.domain.others.MakeCoinItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

public class MakeCoinViewHolder extends BaseViewHolder {

	private TextView coinView;
	private TextView coinSubView;

	@Override
	public void bind(AdapterItem data, int index, int count, Object... params) {
		super.bind(data, index, count);

		if (data != null && data instanceof MakeCoinItem) {
			MakeCoinItem item = (MakeCoinItem) data;

			coinView.setText(item.getTitle());
			coinSubView.setText(item.getSubTitle());
		}
	}

	@Override
	protected View createItemView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_make_coin_listview;
	}

	@Override
	protected void initView(View root) {
		coinView = (TextView) itemView.findViewById(R.id.make_coin_tv);
		coinSubView = (TextView) itemView.findViewById(R.id.make_coin_sub_tv);
	}
}
