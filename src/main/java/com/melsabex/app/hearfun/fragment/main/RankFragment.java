/*
 * Shows a ranked book list with pinned section headers. onCreateView finds the views and installs
 * the pinned header view. onActivityCreated then calls initView to build the SectionAdapter and
 * the pull-to-refresh handling. loadData and a pull-down both call requestRankList, which sends a
 * spider task with action code 155. onTaskResult ends the refresh and replaces the books whenever
 * a non-null collection arrives.
 */
package com.melsabex.app.hearfun.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.adapter.SectionAdapter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.viewholder.RankBookViewHolder;
import com.melsabex.app.hearfun.viewholder.SectionViewHolder;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.view.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RankFragment extends BaseFragment {

	public static RankFragment newInstance(Bundle bundle) {
		RankFragment fragment = new RankFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	private TextView labelView;
	private PullToRefreshView refreshView;
	private PinnedHeaderListView listView;
	private ListAdapter2 adapter;
	private List<Book> books;
	private EmptyView emptyView;
	
	/**
	 * The empty state is shown only when there are no books, and the list is redrawn in every
	 * case.
	 */
	private void updateView() {
		if(books.size() == 0) {
			emptyView.showEmpty();
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initView() {
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.list_view_selector);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes books directly, the same way configurePinnedHeader uses
				// sectionId.
				Book book = books.get(position);
				BookDetailActivity.start(book.getDetailUrl(), book.getName());
			}
		});
		
		refreshView.bindTargetView(null, listView);
		
		books = new ArrayList<Book>();
		
		// Two view types are registered: 0 for RankBookViewHolder rows and 1 for SectionViewHolder
		// rows.
		SparseArray viewHolderModels = new SparseArray();
		viewHolderModels.put(0, RankBookViewHolder.class);
		viewHolderModels.put(1, SectionViewHolder.class);
		
		adapter = new SectionAdapter(MyApplication.getInstance(), books, viewHolderModels, null) {
			
			// shows the section title of the given row in the pinned header
			@Override
			public void configurePinnedHeader(View view, int sectionId, int alpha) {
				// The pinned view comes from pinned_listview_section_text_simple and must have a
				// background. Only that background takes the alpha; the title text stays fully
				// opaque.
				Book item = RankFragment.this.books.get(sectionId);
				if(view != null) {
					TextView titleView = (TextView) view.findViewById(R.id.title_tv);
					view.getBackground().setAlpha(alpha);
					titleView.setText(item.section);
				}
			}
		};
		
		listView.setAdapter(adapter);
		
		emptyView = new EmptyView(getHostActivity(this));
		emptyView.attachTo(listView);
		
		refreshView.setPullRefreshType(PullToRefreshView.PULL_DOWN);
		refreshView.setScrollListener(new PullToRefreshView.ScrollListener() {
			
			@Override
			public void onRelease(PullToRefreshView view, int whichDirection) {
			}
			
			@Override
			public void onRefresh(PullToRefreshView view, int state) {
				if(PullToRefreshView.REFRESH_HEADER == state) {
					// REFRESH_HEADER reloads, the same value BookCityFragment checks.
					requestRankList();
				}
			}
		});
	}
	
	private void requestRankList() {
		// Uses the same task key and leading arguments as BookCityFragment, but action code 155
		// and the rank list method.
		this.getMyActivity().requestTask(AppConstants.ActionKeys.TaskKeys.spiderTask, 17, 1, 155, 
				AppConstants.ApiConstants.ApiHosts.homeUrl, AppConstants.ApiConstants.ApiMethods.getRankBookListMethod);
	}
	
	@Override
	protected void loadData() {
		requestRankList();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initView runs after super here, unlike BookCategoryFragment. Each call recreates books
		// and the adapter.
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_rank_layout, container, false);
		labelView = findOrKeepView(labelView, view, R.id.today_hot_book_label);
		refreshView = findOrKeepView(refreshView, view, R.id.refreshView);
		
		listView = findOrKeepView(listView, view, R.id.today_hot_book_lv);
		
		// The section view is inflated with listView as its parent only for layout parameters;
		// passing false keeps it out of the list's children.
		View sectionView = LayoutInflater.from(getHostActivity(this)).inflate(R.layout.pinned_listview_section_text_simple, listView, false);
		
		listView.setPinnedHeaderView(sectionView);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}

	@Override
	public void onTaskResult(Task task) {
		super.onTaskResult(task);
		if(AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey())) {
			if(155 == task.getActionCode()) {
				// The refresh indicator is finished for every result with this action code.
				refreshView.setRefreshComplete(11);
				if(1 == task.getResultCode()) {
					@SuppressWarnings("unchecked")
					Collection<Book> books = (Collection<Book>)task.result;
					// Unlike BookCityFragment, an empty but non-null collection still replaces the
					// list, which clears the old rows and can show the empty state.
					if(books != null) {
						this.books.clear();
						this.books.addAll(books);
						updateView();
					} else {
						updateView();
					}
				} else {
					updateView();
				}
			}
		}
	}
}
