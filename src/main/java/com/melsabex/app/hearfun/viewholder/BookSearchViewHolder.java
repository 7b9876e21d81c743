/*
 * Shows one search-result row for a Book: initView caches the cover and three text views, and bind
 * loads the cover image, then writes the name, a combined author line and the profile. The
 * holder's tag, when set, is passed as a string as the first argument of the image load.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

/**
 * 搜索结果项
 */
public class BookSearchViewHolder extends BaseViewHolder {

    BookView bookImg;
    TextView nameTv;
    TextView authorTv;
    TextView profileTv;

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
    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data != null && data instanceof Book) {
            Book book = (Book) data;
            // getTag() is turned into a string only when present, so an untagged holder passes
            // null as the first argument.
            bookImg.loadImage(getTag() == null ? null : getTag().toString(), book.getImgUrl(), null, true);
            nameTv.setText(book.getName());
            String author = book.getAuthor();
            String speaker = book.getSpeaker();
            String status = book.getStatus();
            // The author, speaker and status fields are joined into one tab-separated line with
            // fixed labels, and string concatenation prints a null field as the text "null".
            authorTv.setText("作者：" + author + "\t播讲：" + speaker + "\t状态：" + status);
            profileTv.setText(book.getProfile());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_book_search_listview;
    }
}
