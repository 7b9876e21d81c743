/*
 * Shows the chapters that are still downloading and keeps each visible row's progress current.
 * Rows come from ChapterDownloadManager.getDownloadingItems() and are copied into a local list
 * backing a RemovableAdapter. Per-item progress callbacks update only that item's view holder,
 * found through the item itself, and do not rebuild the list. A full reload happens on a client
 * message with action code 212, and after a deletion chosen from the long-press bottom dialog. The
 * long-pressed item is kept in selectedItem until the dialog reports back through onClickItem.
 */
package com.melsabex.app.hearfun.fragment.download;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.adapter.RemovableAdapter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.manager.ChapterDownloadManager;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.viewholder.DownloadingViewHolder;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.app.hearfun.view.toast.BottomListDialog;
import com.melsabex.app.hearfun.viewitem.ChapterDownloadListViewItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.net.DownloadTask;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends BaseFragment implements ChapterDownloadManager.DownloadListener, BottomListDialog.OnClickItemListener {
	public static DownloadingFragment newInstance() {
		return new DownloadingFragment();
	}
	
	private SlideListView listView;
	private ListAdapter2 adapter;
	/**
	 * Long-press, tap and deletion all index this list by row position, so it must stay in the
	 * adapter's row order.
	 */
	private List<ChapterDownloadListViewItem> items;
	private EmptyView emptyView;
	
	private void initView() {
		listView.setSlideDelEnable(false);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.list_view_selector);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice is reported later through onClickItem, which receives only an option
				// index and a tag. That is why the pressed item is stored in a field here.
				selectedItem = items.get(position);
				// The "del" tag comes back as tag in onClickItem. That is how the callback
				// tells this dialog apart.
				BottomListDialog.showBottomList(new String[]{"删除"}, "取消", DownloadingFragment.this, "del", -1);
				return true;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap opens the detail page of the chapter's book, not the chapter itself.
				ChapterDownloadListViewItem item = items.get(position);
				BookDetailActivity.start(item.getBookUrl(), item.getBookName());
			}
		});
		
		items = new ArrayList<ChapterDownloadListViewItem>();
		items.addAll(ChapterDownloadManager.getInstance().getDownloadingItems());
		
		// The only view type is key 0, so every row uses DownloadingViewHolder.
		SparseArray viewHolderModels = new SparseArray();
		viewHolderModels.put(0, DownloadingViewHolder.class);
		
		adapter = new RemovableAdapter(MyApplication.getInstance(), items, viewHolderModels, null);
		adapter.setTag(this.getClass().getName());
		
		listView.setAdapter(adapter);
		
		// The empty view is created here but attached only in onActivityCreated.
		emptyView = new EmptyView(getHostActivity(this));
		emptyView.showEmpty();
	}
	
	/**
	 * Dereferences items and adapter without checks, so it must only be called after initView has
	 * run.
	 */
	private void reloadItems() {
		items.clear();
		items.addAll(ChapterDownloadManager.getInstance().getDownloadingItems());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	public void onItemUpdated(ChapterDownloadListViewItem item,
			int downloadStatus, int taskStatus) {
		// Only the row currently showing this item is touched, instead of calling
		// notifyDataSetChanged for the whole list.
		DownloadingViewHolder viewHolder = findViewHolder(item);
		if(viewHolder != null) {
			DownloadTask downloadTask = item.getDownloadTask();
			// Sizes are cast to int. With no DownloadTask, 0 downloaded and -1 total are passed. A
			// task at 3000000 of 10000000 bytes passes 3000000 and 10000000.
			viewHolder.updateDownloadState(downloadStatus, taskStatus,
					downloadTask == null ? 0 : (int) downloadTask.getDownloadedSize(),
					downloadTask == null ? -1 : (int) downloadTask.getTotalSize());
		}
	}

	@Override
	public void onTaskResult(Task task) {
		// reload the downloading chapters when the download list changes
		if(AppConstants.ActionKeys.TaskKeys.clientMessageTask.equals(task.getTaskKey())) {
			// This fragment listens for 212, while DownloadedFragment reloads on 210 under the
			// same task key.
			if(212 == task.getActionCode()) {
				reloadItems();
			}
		}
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
	public void onStatusChanged(ChapterDownloadListViewItem item, int downloadStatus, int download) {
		// Uses the same lookup as onItemUpdated, so a recycled row never receives progress for
		// another chapter.
		DownloadingViewHolder viewHolder = findViewHolder(item);
		if(viewHolder != null) {
			viewHolder.showProgress(download, downloadStatus);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	// the view holder is only returned while it still shows the given item
	private DownloadingViewHolder findViewHolder(ChapterDownloadListViewItem item) {
		// A null item yields null without touching a holder.
		DownloadingViewHolder viewHolder = null;
		if(item != null) {
			viewHolder = (DownloadingViewHolder) item.getViewHolder();
			// Holders are reused for other rows as the list scrolls. The identity check drops a
			// holder that now belongs to a different item, even though this item still references
			// it.
			if(viewHolder != null && viewHolder.getItem() != item) {
				viewHolder = null;
			}
		}
		return viewHolder;
	}
	
	/**
	 * Set on each long-press and never cleared, so it always refers to the most recently
	 * long-pressed item.
	 */
	private ChapterDownloadListViewItem selectedItem;
	@Override
	public void onClickItem(View v, int index, Object tag) {
		// Index 0 is the dialog's single option, and the "del" tag marks this dialog. Any other
		// index or tag, such as the cancel button, is ignored. The reload afterwards refetches the
		// list because the manager's downloading items have changed.
		if("del".equals(tag) && 0 == index) {
			ChapterDownloadManager.getInstance().deleteDownload(selectedItem);
			reloadItems();
		}
	}
}
