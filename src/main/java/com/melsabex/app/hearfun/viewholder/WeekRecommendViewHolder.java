/*
 * Shows the weekly recommendation block: a title bar, a more link and six book covers kept in an
 * array in layout order, filled from a BookGroupViewItem. Each shown cover carries its Book as a
 * tag, so the shared onClick opens that book's detail page. The more link opens the category
 * detail screen in week recommend mode, with no title or url.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.viewitem.BookGroupViewItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

/**
 * 本周推荐
 */
public class WeekRecommendViewHolder extends BaseViewHolder implements View.OnClickListener {

    TextView titleBarLabel;
    /**
     * Array indices 0 to 5 map to book_item_11, 12, 13, 21, 22 and 23, and bind assigns books in
     * the same order.
     */
    private BookView[] bookViews = new BookView[6];

    @Override
    protected View createItemView() {
        return null;
    }

    @Override
    protected void initView(View itemView) {
        titleBarLabel = (TextView) itemView.findViewById(R.id.title_bar_label_tv);
        bookViews[0] = (BookView) itemView.findViewById(R.id.book_item_11);
        bookViews[1] = (BookView) itemView.findViewById(R.id.book_item_12);
        bookViews[2] = (BookView) itemView.findViewById(R.id.book_item_13);
        bookViews[3] = (BookView) itemView.findViewById(R.id.book_item_21);
        bookViews[4] = (BookView) itemView.findViewById(R.id.book_item_22);
        bookViews[5] = (BookView) itemView.findViewById(R.id.book_item_23);
        itemView.findViewById(R.id.book_city_weekrecommend_more_tv).setOnClickListener(this);
        // Every cover shares this onClick, which tells covers apart by tag rather than by id.
        for (int i = 0; i < bookViews.length; i++) {
            bookViews[i].setOnClickListener(this);
        }
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data != null && data instanceof BookGroupViewItem) {
            BookGroupViewItem bookGroup = (BookGroupViewItem) data;
            titleBarLabel.setText(bookGroup.title);
            // A null book list leaves all six covers as they were last bound.
            if (bookGroup.books != null) {
                // At most six books are shown and extra books are dropped; with 4 books, slots 4
                // and 5 are hidden, so a recycled row shows no book of the group it held before.
                int min = Math.min(bookViews.length, bookGroup.books.size());
                for (int i = min; i < bookViews.length; i++) {
                    bookViews[i].setVisibility(View.INVISIBLE);
                }
                for (int i = 0; i < min; i++) {
                    bookViews[i].setVisibility(View.VISIBLE);
                    // The tag set here is the Book that onClick reads back on a tap.
                    bookViews[i].setTag(bookGroup.books.get(i));
                    bookViews[i].setBookInfo(bookGroup.books.get(i).getName());
                    bookViews[i].loadImage(getTag() == null ? null : getTag().toString(),
                            bookGroup.books.get(i).getImgUrl(), null, true);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_bookcity_week_rec;
    }

    @Override
    public void onClick(View v) {
        if (R.id.book_city_weekrecommend_more_tv == v.getId()) {
            // Week recommend mode is launched with null for both the title and the url.
            CategoryDetailActivity.launchCategory(false, CategoryDetailActivity.MODE_WEEK_RECOMMEND, null, null);
        } else {
            Object obj = v.getTag();
            // A click on a cover whose tag is not a Book, such as one never bound, does nothing.
            if (obj != null && obj instanceof Book) {
                Book book = (Book) obj;
                BookDetailActivity.start(book.getDetailUrl(), book.getName());
            }
        }
    }
}
