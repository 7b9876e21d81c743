/*
 * Shows a category recommendation block: a title, two featured book covers and a catalogue list of
 * further titles, all filled from a BookGroupViewItem in bind. Each cover stores its Book as its
 * view tag, so onClick reads the Book back and opens its detail page through
 * BookDetailActivity.start, as onItemClick does for catalogue entries. The more link instead opens
 * CategoryDetailActivity in category mode with the group's title and url. initView must run before
 * bind, because bind writes straight into the cached views.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.CatalogueView;
import com.melsabex.app.hearfun.viewitem.BookGroupViewItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

/**
 * 分类推荐
 */
public class CategoryRecommendViewHolder extends BaseViewHolder implements View.OnClickListener, CatalogueView.ItemClickListener {

    private TextView categoryLabel;
    private BookView bookItem1;
    private BookView bookItem2;
    private CatalogueView catalogueView;

    @Override
    protected View createItemView() {
        return null;
    }

    @Override
    protected void initView(View itemView) {
        categoryLabel = (TextView) itemView.findViewById(R.id.category_label_tv);
        bookItem1 = (BookView) itemView.findViewById(R.id.book_item_1);
        bookItem2 = (BookView) itemView.findViewById(R.id.book_item_2);
        catalogueView = (CatalogueView) itemView.findViewById(R.id.book_item_3);
        // The catalogue has six entries, filled in bind from the books at index 2 onward.
        catalogueView.setItemCount(6);
        // This holder listens to the catalogue entries, both covers and the more link, so one
        // onClick routes by view id and then by tag.
        catalogueView.setItemClickListener(this);
        bookItem1.setOnClickListener(this);
        bookItem2.setOnClickListener(this);
        itemView.findViewById(R.id.book_city_categoryrecommend_more_tv).setOnClickListener(this);
    }

    @Override
    public void onItemClick(View catalogueItem, Object data) {
        // Only Book data opens a detail page; anything else is ignored.
        if (data != null && data instanceof Book) {
            Book book = (Book) data;
            BookDetailActivity.start(book.getDetailUrl(), book.getName());
        }
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data == null || !(data instanceof BookGroupViewItem)) {
            return;
        }
        BookGroupViewItem bookGroup = (BookGroupViewItem) data;
        categoryLabel.setText(bookGroup.title);
        if (bookGroup.books != null) {
            int size = bookGroup.books.size();
            // The two covers are filled only when there are at least two books. With a single book
            // neither cover is updated, so a recycled row keeps its earlier covers.
            if (size >= 2) {
                // Setting the Book as the view tag is what lets onClick find which book was
                // tapped.
                bookItem1.setTag(bookGroup.books.get(0));
                bookItem1.setBookInfo(bookGroup.books.get(0).getName());
                bookItem1.loadImage(getTag() == null ? null : getTag().toString(),
                        bookGroup.books.get(0).getImgUrl(), null, true);
                bookItem2.setTag(bookGroup.books.get(1));
                bookItem2.setBookInfo(bookGroup.books.get(1).getName());
                bookItem2.loadImage(getTag() == null ? null : getTag().toString(),
                        bookGroup.books.get(1).getImgUrl(), null, true);
            }

            if (size > 2) {
                // The book at index i goes to catalogue entry i - 2; for example, with 5 books,
                // entries 0, 1 and 2 get books 2, 3 and 4.
                for (int i = 2; i < size; i++) {
                    Book book = bookGroup.books.get(i);
                    catalogueView.setItemData(i - 2, book, book.getName());
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_bookcity_category_rec;
    }

    @Override
    public void onClick(View v) {
        if (R.id.book_city_categoryrecommend_more_tv == v.getId()) {
            BookGroupViewItem group = (BookGroupViewItem) item;
            // Opens the category detail screen for this group with false, MODE_CATEGORY and the
            // group's title and url.
            CategoryDetailActivity.launchCategory(false, CategoryDetailActivity.MODE_CATEGORY, group.title, group.url);
        } else {
            // Other clicks come from the two covers, whose tags were set to their Books in bind; a
            // view without a Book tag does nothing.
            Object obj = v.getTag();
            if (obj != null && obj instanceof Book) {
                Book book = (Book) obj;
                BookDetailActivity.start(book.getDetailUrl(), book.getName());
            }
        }
    }
}
