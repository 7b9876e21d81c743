/*
 * Shows one listening-history row for a Book: initView sets up the cover view with its info text
 * hidden and the default cover centered, and bind writes the name and the downloaded chapter
 * count, then starts a cover load.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

/**
 * 收听历史
 */
public class ListenHistoryViewHolder extends BaseViewHolder {

    TextView titleTv;
    TextView subTitleTv;
    BookView coverBookView;

    @Override
    protected View createItemView() {
        return null;
    }

    @Override
    protected void initView(View itemView) {
        coverBookView = (BookView) itemView.findViewById(R.id.book_img_bv);
        coverBookView.setBookInfoTvVisible(View.GONE);
        // The centered default cover is set once here, before any bind starts a load.
        coverBookView.getBookImgIv().setScaleType(ImageView.ScaleType.CENTER);
        coverBookView.getBookImgIv().setImageResource(R.drawable.ic_def_bookview);
        titleTv = (TextView) itemView.findViewById(R.id.book_title_tv);
        subTitleTv = (TextView) itemView.findViewById(R.id.book_sub_title_tv);
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data != null && data instanceof Book) {
            Book book = (Book) data;
            titleTv.setText(book.getName());
            int chapterCount = book.getChapterCount();
            // The count is shown inside 【】 brackets; for example, 12 chapters gives 已下载【12】章.
            subTitleTv.setText("已下载【" + chapterCount + "】章");
            // Unlike the other rows, the image url argument is null, the book's detail url is
            // passed third, and the last flag is false.
            coverBookView.loadImage(getTag() == null ? null : getTag().toString(),
                    null, book.getDetailUrl(), false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_listen_history_listview;
    }
}
