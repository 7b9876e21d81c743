/*
 * Shows one book's detail screen. A list header holds the cover, the info lines with bold labels,
 * the profile, up to three related books and a favorite checkbox, and the list below it holds the
 * ranked books. loadData sends a spider task carrying the detailUrl read from the arguments.
 * onTaskResult unpacks the result into showBook, showRelatedBooks and setRankBooks, then refreshes
 * the adapter, which reads the same books list that gets mutated in place. Clicking the checkbox
 * adds or removes the book in FavoriteBookManager, then sends a play-message task whose result
 * sets the checkbox again from the manager.
 */
package com.melsabex.app.hearfun.fragment.book;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.view.BookView;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.MyListView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewholder.BookRankViewHolder;
import com.melsabex.app.hearfun.viewholder.SectionViewHolder;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

public class BookDetailFragment extends BaseFragment implements View.OnClickListener {
    private View headerView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private EmptyView emptyView;

    private BookView bookImageView;
    private TextView relatedBookText;
    private View relatedBookLayout;
    private TextView bookInfoText;
    private TextView profileText;
    private BookView relatedBook1;
    private BookView relatedBook2;
    private BookView relatedBook3;
    private CheckBox storeUpCheckBox;

    private ListAdapter2 adapter;

    /**
     * Backing list handed to the adapter in initListView; it is cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing the same instance.
     */
    private List<Book> books;
    private String detailUrl;

    /**
     * Last book passed to showBook; stays null until a load returns a non-null book, and onClick
     * relies on it for favorites.
     */
    private Book book;

    /**
     * The detail URL is stored under extraData; onCreate reads it back into detailUrl.
     */
    public static BookDetailFragment newInstance(String detailUrl) {
        BookDetailFragment fragment = new BookDetailFragment();
        Bundle args = new Bundle();
        args.putString(AppConstants.IntentKeys.extraData, detailUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null book or a book without a name goes to showLoadError, which closes the host activity
     * instead of showing a partial page.
     */
    private void showBook(Book book) {
        if (book != null) {
            this.book = book;
            if (book.getName() == null) {
                showLoadError();
            } else {
                bookImageView.loadImage(getMyActivity().getPageName(), book.getImgUrl(), detailUrl, false);
                // Five label/value lines; each label below is found with indexOf and made bold,
                // leaving the values in normal weight.
                String bookInfoStr = "作者：" + book.getAuthor()
                        + "\n播讲：" + book.getSpeaker()
                        + "\n类别：" + book.getCategory()
                        + "\n状态：" + book.getStatus()
                        + "\n更新时间：" + book.getDate();
                SpannableString sp = new SpannableString(bookInfoStr);
                //author
                int startIndex = bookInfoStr.indexOf("作者：");
                // The span covers only the label, e.g. the first label starts at 0 and is 3
                // characters long, so the bold span is 0..3.
                int endIndex = startIndex + "作者：".length();
                StyleSpan span = new StyleSpan(Typeface.BOLD);
                sp.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //narrator
                startIndex = bookInfoStr.indexOf("播讲：");
                endIndex = startIndex + "播讲：".length();
                span = new StyleSpan(Typeface.BOLD);
                sp.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //category
                startIndex = bookInfoStr.indexOf("类别：");
                endIndex = startIndex + "类别：".length();
                span = new StyleSpan(Typeface.BOLD);
                sp.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //status
                startIndex = bookInfoStr.indexOf("状态：");
                endIndex = startIndex + "状态：".length();
                span = new StyleSpan(Typeface.BOLD);
                sp.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //update time
                startIndex = bookInfoStr.indexOf("更新时间：");
                endIndex = startIndex + "更新时间：".length();
                span = new StyleSpan(Typeface.BOLD);
                sp.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bookInfoText.setText(sp);
                // Two tab characters indent the first line of the profile text.
                profileText.setText("\t\t" + book.getProfile());
            }
        } else {
            showLoadError();
        }
    }

    /**
     * Reads the book name from this.book, so showBook has to run first in the same result
     * handling.
     */
    private void showRelatedBooks(List<Book> books) {
        if (books != null) {
            if (StringUtils2.isNotEmpty(book.getName())) {
                String wholeStr = "听过“" + book.getName() + "”的用户还听过";
                // The prefix before the name is 3 characters, so for a 4-character name the
                // colored span runs from 3 to 7 and covers exactly the name.
                int endIndex = 3 + book.getName().length();
                SpannableString sp = new SpannableString(wholeStr);
                ForegroundColorSpan span = new ForegroundColorSpan(MyApplication.getInstance().getResources().getColor(R.color.main_color));
                sp.setSpan(span, 3, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                relatedBookText.setText(sp);
            }
            int relatedBookNum = books.size();
            // Unused slots are set INVISIBLE rather than GONE, so the filled ones keep their
            // positions; each slot's tag holds its Book for onClick.
            if (relatedBookNum == 1) {
                relatedBook2.setVisibility(View.INVISIBLE);
                relatedBook3.setVisibility(View.INVISIBLE);
                relatedBook1.loadImage(getMyActivity().getPageName(), books.get(0).getImgUrl(), null, true);
                relatedBook1.setBookInfo(books.get(0).getName());
                relatedBook1.setTag(books.get(0));
            } else if (relatedBookNum == 2) {
                relatedBook3.setVisibility(View.INVISIBLE);
                relatedBook1.loadImage(getMyActivity().getPageName(), books.get(0).getImgUrl(), null, true);
                relatedBook1.setBookInfo(books.get(0).getName());
                relatedBook1.setTag(books.get(0));
                relatedBook2.loadImage(getMyActivity().getPageName(), books.get(1).getImgUrl(), null, true);
                relatedBook2.setBookInfo(books.get(1).getName());
                relatedBook2.setTag(books.get(1));
            } else if (relatedBookNum >= 3) {
                relatedBook1.loadImage(getMyActivity().getPageName(), books.get(0).getImgUrl(), null, true);
                relatedBook1.setBookInfo(books.get(0).getName());
                relatedBook1.setTag(books.get(0));
                relatedBook2.loadImage(getMyActivity().getPageName(), books.get(1).getImgUrl(), null, true);
                relatedBook2.setBookInfo(books.get(1).getName());
                relatedBook2.setTag(books.get(1));
                relatedBook3.loadImage(getMyActivity().getPageName(), books.get(2).getImgUrl(), null, true);
                relatedBook3.setBookInfo(books.get(2).getName());
                relatedBook3.setTag(books.get(2));
            } else {
                relatedBookLayout.setVisibility(View.GONE);
                relatedBookText.setVisibility(View.GONE);
            }
        } else {
            relatedBookLayout.setVisibility(View.GONE);
            relatedBookText.setVisibility(View.GONE);
        }
    }

    /**
     * After setRankBooks has received a list, books holds at least its section row, so the empty
     * view shows only when no rank list has come in.
     */
    private void updateEmptyState() {
        if (books.size() == 0) {
            emptyView.showEmpty();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A null list leaves the previous rows untouched; otherwise the rows become one section row
     * followed by the given books.
     */
    private void setRankBooks(List<Book> books) {
        if (books != null) {
            this.books.clear();
            Book book = new Book();
            book.section = "本类热门排行";
            // View type 1 is the key mapped to SectionViewHolder in initListView.
            book.setViewType(1);
            book.setClickable(false);
            this.books.add(book);
            this.books.addAll(books);
        }
    }

    /**
     * Shows a long toast and finishes the host activity.
     */
    private void showLoadError() {
        ToastUtil.showLongToast("此书展示数据有问题，建议你在搜索中搜索此书播放~");
        getHostActivity(this).finish();
    }

    private void initListView() {
        listView = new MyListView(getHostActivity(this));
        listView.setCacheColorHint(0);
        listView.setFastScrollEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.transparent);
        // Added before setAdapter, so the header takes list position 0 and every data row is
        // shifted down by one.
        listView.addHeaderView(headerView);
        refreshView.bindTargetView(null, listView);
        refreshView.setScrollListener(new PullToRefreshView.ScrollListener() {
            @Override
            public void onStateChanged(PullToRefreshView pullToRefreshView, int state) {
                // REFRESH_HEADER requests a refresh
                if (PullToRefreshView.REFRESH_HEADER == state) {
                    // Pull-down refresh repeats the same detail request as the first load.
                    loadData();
                }
            }

            @Override
            public void onScrolled(PullToRefreshView pullToRefreshView, int distance) {

            }
        });
        emptyView = new EmptyView(getHostActivity(this));
        //Adapter
        books = new ArrayList<>();
        // Keys are the view types set on rows, 0 to BookRankViewHolder and 1 to SectionViewHolder.
        SparseArray viewHolders = new SparseArray();
        viewHolders.put(0, BookRankViewHolder.class);
        viewHolders.put(1, SectionViewHolder.class);
        adapter = new ListAdapter2(MyApplication.getInstance(), books, viewHolders, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Because we add headerView. A tap on the header itself (position 0) opens nothing.
                if (position > 0) {
                    // Subtract one for the header, e.g. list position 2 maps to books index 1.
                    Book book = books.get(position - 1);
                    BookDetailActivity.start(book.getDetailUrl(), book.getName(), new int[0]);
                }
            }
        });
        emptyView.attachTo(listView);
    }

    @Override
    protected void loadData() {
        // The reply comes back through onTaskResult under the same task key with code 157.
        getMyActivity().sendTask(AppConstants.ActionKeys.TaskKeys.spiderTask, 17,
                1, 157,
                detailUrl, AppConstants.ApiConstants.ApiMethods.getBookDetailPageDataMethod);
    }

    @Override
    public void onTaskResult(Task task) {
        if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey())) {
            if (157 == task.getCode()) {
                // Called before the result code is checked, so the refresh indicator stops on
                // failure as well as success.
                refreshView.setRefreshComplete(11);
                if (1 == task.getResultCode()) {
                    if (task.result != null) {
                        // The result array holds the book, the related books and the ranked books
                        // in that order; showBook runs first because showRelatedBooks reads the
                        // book it stores.
                        Object[] params = (Object[]) task.result;
                        showBook(params[0] == null ? null : (Book) params[0]);
                        showRelatedBooks(params[1] == null ? null : (List<Book>) params[1]);
                        setRankBooks(params[2] == null ? null : (List<Book>) params[2]);
                    }
                }
                // Runs whatever the result code, so a failed load can still show the empty view.
                updateEmptyState();
            }
        } else if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey())) {
            if (202 == task.getCode()) {
                // Reply to the task sent from onClick; the checkbox is set from the manager's
                // stored state rather than left as the user clicked it.
                storeUpCheckBox.setChecked(FavoriteBookManager.getInstance().containsBook(detailUrl));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is set only for slots filled by showRelatedBooks, so a click on a slot that was
        // never filled opens nothing.
        if (v == relatedBook1 || v == relatedBook2 || v == relatedBook3) {
            if (v.getTag() != null) {
                Book book = (Book) v.getTag();
                BookDetailActivity.start(book.getDetailUrl(), book.getName(), new int[0]);
            }
        } else if (R.id.store_up_cb == v.getId()) {
            // By the time the click arrives the checkbox has already toggled, so a checked box
            // means add. Storing detailUrl on the book lets removeBook and containsBook find it by
            // the same key.
            if (storeUpCheckBox.isChecked() && book != null) {
                book.setDetailUrl(detailUrl);
                FavoriteBookManager.getInstance().addBook(book);
                ToastUtil.showToast("您已经收藏《" + book.getName() + "》");
            } else {
                // If no book has loaded, nothing is stored or removed, but the task below is still
                // sent and its reply resets the checkbox.
                if (book != null) {
                    FavoriteBookManager.getInstance().removeBook(detailUrl);
                    ToastUtil.showToast("您已经取消收藏《" + book.getName() + "》");
                }
            }
            getMyActivity().sendTask(AppConstants.ActionKeys.TaskKeys.playMessageTask,
                    17, 1,
                    202, MyApplication.sAppName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Falls back to an empty string when the fragment was created without arguments.
        detailUrl = bundle != null ? bundle.getString(AppConstants.IntentKeys.extraData) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_detail_layout, container, false);
        // findOrKeepView looks a view up only while its field is still null; an already assigned
        // field is returned as it is.
        refreshView = findOrKeepView(refreshView, view, R.id.refreshView);
        refreshView.setPullRefreshType(PullToRefreshView.PULL_DOWN);
        headerView = inflater.inflate(R.layout.listview_header_book_detail_fragment, null);
        // All views below come from the inflated list header, not from the fragment layout.
        bookImageView = findOrKeepView(bookImageView, headerView, R.id.book_detail_book_img_bv);
        bookImageView.setDuplicateParentStateEnabled(false);
        relatedBookText = findOrKeepView(relatedBookText, headerView, R.id.book_detail_book_relative_book_tv);
        relatedBookLayout = findOrKeepView(relatedBookLayout, headerView, R.id.book_detail_book_relative_book_layout);
        relatedBook1 = findOrKeepView(relatedBook1, headerView, R.id.book_detail_relative_book1);
        relatedBook2 = findOrKeepView(relatedBook2, headerView, R.id.book_detail_relative_book2);
        relatedBook3 = findOrKeepView(relatedBook3, headerView, R.id.book_detail_relative_book3);
        bookInfoText = findOrKeepView(bookInfoText, headerView, R.id.book_detail_book_info_tv);
        profileText = findOrKeepView(profileText, headerView, R.id.book_detail_book_profile_tv);
        storeUpCheckBox = findOrKeepView(storeUpCheckBox, headerView, R.id.store_up_cb);
        // Initial checkbox state comes from the stored favorites, before any load finishes.
        storeUpCheckBox.setChecked(FavoriteBookManager.getInstance().containsBook(detailUrl));
        relatedBook1.setOnClickListener(this);
        relatedBook2.setOnClickListener(this);
        relatedBook3.setOnClickListener(this);
        storeUpCheckBox.setOnClickListener(this);
        // Needs headerView and refreshView to be set already, so it has to come after the lookups
        // above.
        initListView();
        // The base call marks the view as created so lazyLoad can call loadData; its returned view
        // is ignored.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
}
