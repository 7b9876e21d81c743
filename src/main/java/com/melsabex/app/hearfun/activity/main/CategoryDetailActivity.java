/*
 * Shows a paged book list either for one category fetched from its URL or for the week's
 * recommendations read from DataCache, chosen by the mode int in the launching intent.
 * launchCategory packs mode, title and URL into a bundle. initViews reads them back and checks
 * them, setupListView builds the list, and applyMode then either copies the cached books once with
 * pulling turned off or sends the first category request. Replies arrive in onTask, which stores
 * the next-page URL and replaces or appends books according to isReloading. In category mode the
 * title opens a category popup, and picking a different category reloads the list from that
 * category's URL.
 */
package com.melsabex.app.hearfun.activity.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.common.MyBaseActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.manager.DataCache;
import com.melsabex.app.hearfun.view.ClickImageView;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.ItemGridPopup;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewholder.CategoryDetailViewHolder;
import com.melsabex.assistant.dadapter.adapter.LegacyItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailActivity extends MyBaseActivity {

    public static int requestCode = CategoryDetailActivity.class.hashCode();
    /**
     * Values of the extraData intent extra; applyMode also copies the chosen one into
     * CategoryDetailViewHolder.displayMode.
     */
    public static int MODE_CATEGORY = 1;
    public static int MODE_WEEK_RECOMMEND = 2;

    private View titleView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private ClickImageView backButton;
    private ClickImageView searchButton;
    private TextView titleLabel;
    private ListAdapter2 adapter;
    private List<Book> books;
    private ViewGroup bannerContainer;
    private EmptyView emptyView;

    /**
     * Next-page URL from the last successful reply's data; a category switch resets it to an empty
     * string.
     */
    private String nextPageUrl;
    private String categoryUrl;
    private String categoryName;
    /**
     * URL last passed to loadBooks, compared with nextPageUrl to detect the last page.
     */
    private String requestedUrl;
    private int mode;//MODE_WEEK_RECOMMEND,MODE_CATEGORY
    private ItemGridPopup categoryPopup;
    /**
     * True when the next reply should replace books (header pull or category switch). The first
     * load sets it false because books is still empty then.
     */
    private boolean isReloading;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleView = findView(titleView, R.id.title_view);
        refreshView = findView(refreshView, R.id.refreshView);
        listView = findView(listView, R.id.category_lv);
        titleLabel = findView(titleLabel, R.id.TitleTv);
        backButton = findView(backButton, R.id.TitleLeftBtn);
        searchButton = findView(searchButton, R.id.TitleMidBtn);
        bannerContainer = findView(bannerContainer, R.id.bannerContainer);

        // A missing mode extra defaults to week-recommend mode.
        mode = getIntent().getIntExtra(AppConstants.IntentKeys.extraData, MODE_WEEK_RECOMMEND);
        categoryName = getIntent().getStringExtra(AppConstants.IntentKeys.extraData1);
        categoryUrl = getIntent().getStringExtra(AppConstants.IntentKeys.extraData2);
        if (MODE_WEEK_RECOMMEND == mode) {
            // Week mode ignores the passed title, shows a fixed label and drops the arrow
            // drawable. No title click listener is set, so the category popup cannot open.
            categoryName = getResources().getString(R.string.hom_page_book_city_week_recommend_book_label);
            titleLabel.setCompoundDrawables(null, null, null, null);
        } else if (MODE_CATEGORY == mode) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_category_menu_collapse);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            titleLabel.setCompoundDrawables(null, null, drawable, null);
            titleLabel.setOnClickListener(this);
            // Category mode cannot load without a URL, so the screen is closed with an
            // invalid-argument toast; any other mode value is closed the same way.
            if (StringUtils2.isEmpty(categoryUrl)) {
                ToastUtil.showToast("参数非法");
                finish();
            }
        } else {
            ToastUtil.showToast("参数非法");
            finish();
        }
        titleLabel.setText(categoryName);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // setupListView must come before applyMode, which adds to books and notifies the adapter
        // that setupListView creates.
        setupListView();
        applyMode();
        showBanner(bannerContainer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_category_detail_layout;
    }

    @Override
    public void onClick(View v) {
        if (backButton == v) {
            finish();
        } else if (searchButton == v) {
            // Opens the search screen without finishing this one.
            BookSearchActivity.launchSearch(false);
        } else if (titleLabel == v) {
            showCategoryMenu(titleView);
        }
    }

    private void showCategoryMenu(View anchor) {
        // The popup is built on the first tap and reused, so the category list from RemoteConfig
        // is read only once.
        if (categoryPopup == null) {
            categoryPopup = new ItemGridPopup(this);
            categoryPopup.setColumnCount(4);
            categoryPopup.addItems(RemoteConfig.getBookCategories());
            categoryPopup.setItemClickListener(new ItemGridPopup.ItemClickListener() {
                @Override
                public void onItemClick(LegacyItem item, int position) {
                    if (item != null && item instanceof Category) {
                        Category category = (Category) item;
                        // Categories are compared by name; picking the one already shown does
                        // nothing.
                        if (!categoryName.equals(category.getName())) {
                            // The switch marks a reload and resets nextPageUrl, so the reply
                            // replaces books. The title and categoryName change at once, before
                            // the reply arrives.
                            isReloading = true;
                            categoryUrl = category.getUrl();
                            nextPageUrl = "";
                            showProgressDialog(getString(R.string.common_alert_dialog_content_loading), true, null);
                            setTitleText(category.getName());
                            loadBooks(categoryUrl);
                        }
                    }
                }
            });
            categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing restores the collapse arrow that showCategoryMenu swapped for the
                    // expand arrow.
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_category_menu_collapse);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    titleLabel.setCompoundDrawables(null, null, drawable, null);
                }
            });
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_category_menu_expand);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleLabel.setCompoundDrawables(null, null, drawable, null);
        categoryPopup.showAt(anchor);
    }

    private void setTitleText(String text) {
        titleLabel.setText(text);
        // Keeping categoryName in step with the label lets the popup's same-category check compare
        // against what is shown.
        categoryName = text;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 跳转到分类详情界面的调用接口
     */
    public static void launchCategory(boolean finishOldTop, int mode, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppConstants.IntentKeys.extraData, mode);
        bundle.putString(AppConstants.IntentKeys.extraData1, title);
        bundle.putString(AppConstants.IntentKeys.extraData2, url);
        ActivityStack.getInstance().startActivity(CategoryDetailActivity.class, finishOldTop, bundle, new int[]{});
    }

    private void loadBooks(String url) {
        // Requests use task id 154 and the category-list method; onTask matches replies on the
        // same service key and id.
        sendTask(AppConstants.ActionKeys.TaskKeys.spiderTask, 17, 1, 154,
                url, AppConstants.ApiConstants.ApiMethods.getCategoryBookListMethod);
        requestedUrl = url;
    }

    private void updateList() {
        if (books.size() == 0) {
            emptyView.showEmpty();
        }
        adapter.notifyDataSetChanged();
    }

    private void applyMode() {
        if (MODE_WEEK_RECOMMEND == mode) {
            // displayMode is a static on the view holder, so it is set here for all rows before
            // the list is filled.
            CategoryDetailViewHolder.displayMode = CategoryDetailActivity.MODE_WEEK_RECOMMEND;
            refreshView.setPullRefreshType(PullToRefreshView.PULL_NONE);
            //获取本周推荐
            List<Book> bookCityBooks = (List<Book>) DataCache.getInstance().get(AppConstants.RecommendKeys.weekRecommendBookListKey, null, false);
            if (bookCityBooks != null) {
                books.addAll(bookCityBooks);
                adapter.notifyDataSetChanged();
            }
        } else if (MODE_CATEGORY == mode) {
            CategoryDetailViewHolder.displayMode = CategoryDetailActivity.MODE_CATEGORY;
            refreshView.setPullRefreshType(PullToRefreshView.PULL_BOTH);
            // The first category page appends into the still-empty list.
            isReloading = false;
            loadBooks(categoryUrl);
        }
    }

    private void setupListView() {
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.list_view_selector);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes books directly; the field is read at click time, so
                // creating the list further down is fine.
                Book book = books.get(position);
                BookDetailActivity.start(book.getDetailUrl(), book.getName());
            }
        });
        refreshView.bindTargetView(null, listView);

        // books is handed to the adapter here and afterwards only changed in place, so the adapter
        // and the click listener see the same list.
        books = new ArrayList<Book>();
        SparseArray<Class<?>> viewHolders = new SparseArray<Class<?>>();
        viewHolders.put(0, CategoryDetailViewHolder.class);
        adapter = new ListAdapter2(MyApplication.getInstance(), books, viewHolders, null);
        adapter.setTag(getClass().getName());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(getScrollListener(getClass().getName(), adapter));

        emptyView = new EmptyView(this);
        // The placeholder is attached but shown only when updateList finds no books.
        emptyView.attachTo(listView);

        // applyMode later sets the pull type again for each mode, turning pulling off in week
        // mode.
        refreshView.setPullRefreshType(PullToRefreshView.PULL_BOTH);
        refreshView.setScrollListener(new PullToRefreshView.ScrollListener() {
            @Override
            public void onRefresh(PullToRefreshView view, int state) {
                // In state REFRESH_HEADER the current category is reloaded from its first page. Other states
                // load the next page unless the end is reached.
                if (PullToRefreshView.REFRESH_HEADER == state) {
                    isReloading = true;
                    loadBooks(categoryUrl);
                } else if (requestedUrl.equals(nextPageUrl)) {
                    //分页网址相同，没有加载更多网址
                    refreshView.setRefreshComplete(11);
                    ToastUtil.showToast(R.string.toast_no_more_data);
                } else {
                    isReloading = false;
                    loadBooks(nextPageUrl);
                }
            }

            @Override
            public void onStateChanged(PullToRefreshView view, int state) {
            }
        });
    }

    @Override
    public void onTask(Task result) {
        if (AppConstants.ActionKeys.TaskKeys.spiderTask.equals(result.getServiceKey()) && 154 == result.getTaskId()) {
            dismissDialog();
            refreshView.setRefreshComplete(11);
            if (1 == result.getStatus()) {
                nextPageUrl = result.getData();
                if (result.result != null) {
                    List<Book> tempBooks = (List<Book>) result.result;
                    // A reload replaces books only when the reply has at least one book. Example:
                    // a reload that returns 0 books leaves the previous 20 on screen, while a
                    // next-page reply with 0 books adds nothing.
                    if (isReloading && tempBooks.size() > 0) {
                        books.clear();
                        books.addAll(tempBooks);
                    } else {
                        books.addAll(tempBooks);
                    }
                }
            }
            // Runs after failed replies too, which here show no toast and leave the list
            // unchanged.
            updateList();
        }
        super.onTask(result);
    }
}
