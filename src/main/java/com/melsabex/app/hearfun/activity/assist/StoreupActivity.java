/*
 * Lists the user's favourite books from FavoriteBookManager, opening a book's detail page on tap
 * and offering removal on long press. initList copies the manager's books into a local list that
 * the adapter reads. onTask reloads that same list when a playMessageTask with code 202 arrives.
 * Removal is confirmed in a dialog tagged cancel_storeup. Its positive button removes the book,
 * slides the row out and sends that same task.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter.RemovableAdapter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.manager.FavoriteBookManager;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.app.hearfun.viewholder.BookHistoryViewHolder;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.ItemListeners;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import org.dorlerio.android.dialog.EasyDialog;

import java.util.ArrayList;
import java.util.List;

public class StoreupActivity extends CommonTitleActivity implements
        ItemListeners.OnItemLongClickListener {

    private SlideListView listView;
    private List<Book> books;
    private RemovableAdapter adapter;
    private EmptyView emptyView;
    private ViewGroup bannerContainer;
    /**
     * Book chosen by the last long press; it is read when the confirm dialog returns.
     */
    private Book selectedBook;

    public static void launch(boolean finishOldTop) {
        ActivityStack.getInstance().open(StoreupActivity.class, finishOldTop);
    }

    private void initList() {
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.list_view_selector);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes books, the same list the adapter was built with.
                Book book = books.get(position);
                BookDetailActivity.start(book.getDetailUrl(), book.getName(), new int[0]);
            }
        });
        // A local copy that the adapter holds, so reloads clear and refill it in place rather than
        // replacing it.
        books = new ArrayList<Book>();
        books.addAll(FavoriteBookManager.getInstance().getBooks());
        SparseArray holders = new SparseArray();
        holders.put(0, BookHistoryViewHolder.class);
        adapter = new RemovableAdapter(MyApplication.getInstance(),
                books, holders, this);
        adapter.setTag(getClass().getName());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(getScrollListener(getClass().getName(),
                adapter));
        emptyView = new EmptyView(this);
        emptyView.showEmpty();
        emptyView.attachTo(listView);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_storeup_layout;
    }

    @Override
    public void initData(Bundle bundle) {
        setTitleText("我的收藏");
        setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        listView = findView(listView, R.id.storeup_lv);
        initList();
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);
        showBanner(bannerContainer);
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onTask(Task task) {
        if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey())) {
            // Code 202 is the one sent after a removal; other playMessageTask codes leave the list
            // as it is.
            if (202 == task.getCode()) {
                books.clear();
                books.addAll(FavoriteBookManager.getInstance().getBooks());
                adapter.notifyDataSetChanged();
            }
        }
        super.onTask(task);
    }

    @Override
    public void onPositiveClick(EasyDialog dialog,
                                Object tag, Object data, int which) {
        super.onPositiveClick(dialog, tag, data, which);
        if ("cancel_storeup".equals(tag)) {
            // which 0 is the first button, the yes label. Any other button, or no selected book,
            // only closes the open slide.
            if (0 == which && null != selectedBook) {
                FavoriteBookManager.getInstance().removeBook(
                        selectedBook.getDetailUrl());
                listView.slideOutCurrent(true, false);
                // Sends a playMessageTask carrying code 202, the code onTask listens for before it
                // reloads from FavoriteBookManager.
                sendTask(AppConstants.ActionKeys.TaskKeys.playMessageTask, 17, 1,
                        202, MyApplication.sAppName);
            } else {
                listView.closeSlide();
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, AdapterItem item, int position) {
        if (null != item) {
            // The adapter's items come from books, so the cast to Book holds.
            selectedBook = (Book) item;
            String warningText = String
                    .format(getString(R.string.common_alert_dialog_content_storeup_delete_warning_text),
                            selectedBook.getName());
            showDialog(
                    getString(R.string.common_alert_dialog_title),
                    warningText,
                    new String[]{
                            getString(R.string.common_alert_dialog_yes_tip),
                            getString(R.string.common_alert_dialog_cancel_tip)},
                    "cancel_storeup");
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows whenever the screen returns. The null check covers a resume before initList
        // has built the adapter.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }
}
