/*
 * Lists the books whose downloads have finished. It copies them from the ChapterDownloadManager
 * singleton into a local list that feeds a RemovableAdapter. The fragment registers as a download
 * listener in onCreate and unregisters in onDestroy, so callbacks can arrive before onCreateView
 * has built the adapter; each callback that uses the adapter checks it for null first. The list
 * contents are replaced only when a client message task with action code 210 arrives. Status
 * updates and resumes just redraw.
 */
package com.melsabex.app.hearfun.fragment.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melsabex.app.hearfun.activity.assist.DownloadedChapterActivity;
import com.melsabex.app.hearfun.adapter.RemovableAdapter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.viewholder.ListenHistoryViewHolder;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFragment extends BaseFragment implements ChapterDownloadManager.DownloadListener {

	public static DownloadedFragment newInstance() {
		return new DownloadedFragment();
	}
	
	private SlideListView listView;
	private ListAdapter2 adapter;
	private List<Book> books;
	private EmptyView emptyView;

	/**
	 * Must run after onCreateView has assigned listView. It is the only place that creates books,
	 * adapter and emptyView, so those stay null until the first view is built.
	 */
	private void initView() {
		listView.setSlideDelEnable(false);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.list_view_selector);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the row position is passed on, so it only identifies a book relative to the
				// order ChapterDownloadManager.getBooks() produced.
				DownloadedChapterActivity.start(false, position);
			}
		});
		
		// Later reloads clear and refill this same list instead of assigning a new one, so the
		// list handed to the adapter below stays the one that changes.
		books = new ArrayList<Book>();
		books.addAll(ChapterDownloadManager.getInstance().getBooks());
		
		// A single view type, key 0, is registered, so every row is drawn with
		// ListenHistoryViewHolder.
		SparseArray viewHolderModels = new SparseArray();
		viewHolderModels.put(0, ListenHistoryViewHolder.class);
		
		// The same class name is used as the adapter tag and as the key the host activity's scroll
		// listener is looked up by.
		String cls = this.getClass().getName();
		adapter = new RemovableAdapter(MyApplication.getInstance(), books, viewHolderModels, null);
		adapter.setTag(cls);
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this.getMyActivity().getScrollListener(cls, adapter));
		
		// The empty view is prepared here and attached again in onActivityCreated once the
		// activity exists.
		emptyView = new EmptyView(getHostActivity(this));
		emptyView.showEmpty();
		emptyView.attachTo(listView);
	}
	
	@Override
	protected void loadData() {
		
	}

	@Override
	public void onItemUpdated(ChapterDownloadListViewItem item,
			int downloadStatus, int taskStatus) {
		// Only a change to STATUS_DOWNLOADED triggers a redraw. The book list is not refetched
		// here; new books appear only through the action code 210 message below.
		if(ChapterDownloadListViewItem.STATUS_DOWNLOADED == downloadStatus && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskResult(Task task) {
		// reload the downloaded books when the download list changes
		if(AppConstants.ActionKeys.TaskKeys.clientMessageTask.equals(task.getTaskKey())) {
			// Both the task key and action code 210 must match, and the adapter null check guards
			// messages that arrive before initView has run.
			if(210 == task.getActionCode()) {
				if(adapter != null) {
					books.clear();
					books.addAll(ChapterDownloadManager.getInstance().getBooks());
					adapter.notifyDataSetChanged();
				}
			}
		}
		// The base class still sees every task after this fragment's own handling.
		super.onTaskResult(task);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(emptyView != null && listView != null) {
			emptyView.attachTo(listView);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChapterDownloadManager.getInstance().addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.layout_common_single_listview, container, false);
		listView = (SlideListView) view.findViewById(R.id.single_lv);
		
		initView();
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ChapterDownloadManager.getInstance().removeListener(this);
	}

	@Override
	public void onStatusChanged(ChapterDownloadListViewItem item,
			int downloadStatus, int download) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume redraws the rows so they pick up changes made while another screen was showing.
		// Before the first view is built the adapter is null and this is skipped.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
