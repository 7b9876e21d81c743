/*
 * Shows one book row on the category detail screen in one of two styles, chosen by the static
 * displayMode. initView adds extra line spacing for the category style. bind either shows the
 * author line and the profile (week recommend) or hides the author view and packs author, speaker,
 * category and status into the profile text (category). The mode is read again on every bind, so a
 * change affects rows bound later, while the line spacing keeps what was set when the holder was
 * created.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

/**
 * 分类详细
 */
public class CategoryDetailViewHolder extends BaseViewHolder {

    BookView bookImg;
    TextView nameTv;
    TextView authorTv;
    TextView profileTv;

    /**
     * This is static, so one mode applies to every instance, and initView reads it only once per
     * holder, so set it before holders are created.
     */
    public static int displayMode = CategoryDetailActivity.MODE_WEEK_RECOMMEND;

    @Override
    protected View createItemView() {
        return null;
    }

    @Override
    protected void initView(View itemView) {
        bookImg = (BookView) itemView.findViewById(R.id.book_img_iv);
        nameTv = (TextView) itemView.findViewById(R.id.book_name_tv);
        authorTv = (TextView) itemView.findViewById(R.id.book_author_tv);
        profileTv = (TextView) itemView.findViewById(R.id.book_profile_tv);
        if (displayMode == CategoryDetailActivity.MODE_CATEGORY) {
            // setLineSpacing(3, 1.2f) adds 3 pixels on top of 1.2 times the normal line height,
            // giving the multi-line profile text more room.
            profileTv.setLineSpacing(3, 1.2f);
        }
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data != null && data instanceof Book) {
            Book book = (Book) data;
            String pageName = getTag() == null ? null : getTag().toString();
            // Only these two mode values render anything; any other displayMode leaves the views
            // as they were.
            if (displayMode == CategoryDetailActivity.MODE_WEEK_RECOMMEND) {
                // Visibility is restored here because a holder bound earlier in category mode may
                // have hidden authorTv.
                authorTv.setVisibility(View.VISIBLE);
                bookImg.loadImage(pageName, book.getImgUrl(), null, true);
                nameTv.setText(book.getName());
                authorTv.setText("作者：" + book.getAuthor());
                profileTv.setText(book.getProfile());
            } else if (displayMode == CategoryDetailActivity.MODE_CATEGORY) {
                bookImg.loadImage(pageName, book.getImgUrl(), null, true);
                nameTv.setText(book.getName());
                authorTv.setVisibility(View.GONE);
                String author = book.getAuthor();
                String speaker = book.getSpeaker();
                String category = book.getCategory();
                String status = book.getStatus();
                // For example, author A, speaker B, category C and status S give "A<tab>B", then
                // "C", then "状态：S" on three lines.
                profileTv.setText(author + "\t" + speaker + "\n" + category + "\n状态：" + status);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_category_detail_listview;
    }
}
