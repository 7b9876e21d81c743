/*
 * Shows one row of a book ranking list: initView looks up the rank and name text views once, and
 * bind fills them from a Book, coloring the rank badge by its rank. Items that are not a Book
 * leave the row unchanged.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

/**
 * 书籍排行榜单元项
 */

public class BookRankViewHolder extends BaseViewHolder {

    TextView rankTv;
    TextView bookNameTv;

    @Override
    protected View createItemView() {
        return null;
    }

    @Override
    protected void initView(View itemView) {
        rankTv = (TextView) itemView.findViewById(R.id.book_rank_tv);
        bookNameTv = (TextView) itemView.findViewById(R.id.book_name_tv);
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        // Items that are not a Book return without touching the views, so a recycled row would
        // keep the text and color it showed before.
        if (data != null && data instanceof Book) {
            Book book = (Book) data;
            bookNameTv.setText(book.getName());
            int rank = book.getRank();
            // Ranks 1, 2 and 3 each get their own color resource, and every other value, including
            // 0 or a negative rank, falls to top_other_color; for example, rank 7 shows "7" on
            // that color.
            if (1 == rank) {
                rankTv.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_1_color));
            } else if (2 == rank) {
                rankTv.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_2_color));
            } else if (3 == rank) {
                rankTv.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_3_color));
            } else {
                rankTv.setBackgroundColor(MyApplication.getInstance().getResources().getColor(R.color.top_other_color));
            }
            // String.valueOf is needed because setText(int) would treat the rank as a string
            // resource id, not as text.
            rankTv.setText(String.valueOf(rank));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_book_detail_listview;
    }
}
