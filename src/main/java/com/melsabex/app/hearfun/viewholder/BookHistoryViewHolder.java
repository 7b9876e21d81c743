/*
 * Renders a book in a listening-history row whose content sits inside a swipeable SlideView with a
 * delete view. createItemView builds that wrapper and sends the delete view's clicks to onClick.
 * initView finds the cover, title and subtitle inside it, and bind fills them and stores the
 * SlideView on the Book. onClick then hands that stored SlideView, the item and the position to
 * the item click listener, so bind must have run for the current item first.
 */
package com.melsabex.app.hearfun.viewholder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.SlideView;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

public class BookHistoryViewHolder extends BaseViewHolder implements OnClickListener {
	TextView titleView;
	TextView subTitleView;
	BookView bookView;

	@SuppressLint("InflateParams")
	@Override
	protected View createItemView() {
		MyApplication application = MyApplication.getInstance();
		// Same listen-history layout, wrapped in a SlideView that becomes itemView, which bind
		// casts back.
		View contentView = LayoutInflater.from(application).inflate(R.layout.viewholder_listen_history_listview, null);
		SlideView slideView = new SlideView(application);
		slideView.setContentView(contentView);
		slideView.getDelView().setOnClickListener(this);
		return slideView;
	}

	@Override
	protected void initView(View root) {
		// The cover starts with its info text hidden and a centered default drawable, which stays
		// until loadImage replaces it.
		bookView = (BookView) itemView.findViewById(R.id.book_img_bv);
		bookView.setBookInfoTvVisible(View.GONE);
		bookView.getBookImgIv().setScaleType(ImageView.ScaleType.CENTER);
		bookView.getBookImgIv().setImageResource(R.drawable.ic_def_bookview);
		titleView = (TextView) itemView.findViewById(R.id.book_title_tv);
		subTitleView = (TextView) itemView.findViewById(R.id.book_sub_title_tv);
	}

	@Override
	public void bind(AdapterItem data, int position, int count, Object... args) {
		super.bind(data, position, count);
		if (data != null && data instanceof Book) {
			Book book = (Book) data;
			book.slideView = (SlideView) itemView;
			titleView.setText(book.getName());
			// Cleared on every bind so a row bound again does not keep an earlier subtitle.
			subTitleView.setText("");
			bookView.loadImage(
					getTag() == null ? null : getTag().toString(),
					null,
					book.getDetailUrl(),
					false);
		}
	}

	@Override
	protected int getLayoutId() {
		// No layout id: createItemView builds the row.
		return -1;
	}

	@Override
	public void onClick(View v) {
		if (getOnItemClickListener() != null) {
			// Uses the slide view stored by bind.
			Book book = (Book) item;
			getOnItemClickListener().onItemClick(book.slideView, item, position);
		}
	}

}
