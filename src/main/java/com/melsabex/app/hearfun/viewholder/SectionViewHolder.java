/*
 * Shows the section heading of a pinned list: bind copies the Book's section field into the single
 * title view found by initView.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

public class SectionViewHolder extends BaseViewHolder {

	private TextView titleView;

	@Override
	protected View createItemView() {
		return null;
	}

	@Override
	public void bind(AdapterItem data, int position, int count, Object... params) {
		super.bind(data, position, count);

		// Null data or data of another type leaves the previous heading on screen.
		if (data != null && data instanceof Book) {
			Book book = (Book) data;
			titleView.setText(book.section);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.pinned_listview_section_text_simple;
	}

	@Override
	protected void initView(View root) {
		titleView = (TextView) itemView.findViewById(R.id.title_tv);
	}
}
