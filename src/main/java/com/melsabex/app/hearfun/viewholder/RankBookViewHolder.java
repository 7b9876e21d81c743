/*
 * Shows one entry of a book ranking: the rank number on a colored badge, the title, and either a
 * hot figure or a date. bind reads the Book's rank, picks the badge color and fills the three
 * texts that initView looked up.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

public class RankBookViewHolder extends BaseViewHolder {

	TextView titleView;
	TextView hotView;
	TextView rankView;

	@Override
	protected View createItemView() {
		return null;
	}

	@Override
	public void bind(AdapterItem data, int position, int count, Object... args) {
		super.bind(data, position, count);
		if (data != null && data instanceof Book) {
			Book book = (Book) data;
			// Ranks 1, 2 and 3 each get their own color; any other value, including 0 or a
			// negative one, gets top_other_color.
			int rank = book.getRank();
			if (1 == rank) {
				rankView.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_1_color));
			} else if (2 == rank) {
				rankView.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_2_color));
			} else if (3 == rank) {
				rankView.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_3_color));
			} else {
				rankView.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_other_color));
			}
			rankView.setText(String.valueOf(rank));
			titleView.setText(book.getName());
			// Falls back to the date only when getHot() is null; an empty hot string is still
			// shown.
			hotView.setText(book.getHot() == null ? book.getDate() : book.getHot());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_rankbook_listview;
	}

	@Override
	protected void initView(View root) {
		rankView = (TextView) itemView.findViewById(R.id.book_rank_tv);
		titleView = (TextView) itemView.findViewById(R.id.book_title_tv);
		hotView = (TextView) itemView.findViewById(R.id.book_hot_tv);
	}
}
