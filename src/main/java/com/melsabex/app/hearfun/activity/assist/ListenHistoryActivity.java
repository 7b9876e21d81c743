/*
 * Shows listening history read with the "listen_history.getAll" query, where each row holds a
 * PlayEntity as JSON under PlayEntity.DATA. Tapping a row plays that entity. A slide delete opens
 * a dialog, and a yes answer unpersists the entity and slides its row out. The list is reloaded
 * when a play message with code 201 arrives and redrawn on resume.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.adapter.RemovableAdapter;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.manager.PlayCommands;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.SlideListView;
import com.melsabex.app.hearfun.viewholder.PlayHistoryViewHolder;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.ItemListeners;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.assistant.sqlmap.ServiceException;
import com.mfday.but.persist.hearfun.R;
import org.dorlerio.android.dialog.EasyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListenHistoryActivity extends CommonTitleActivity implements ItemListeners.OnItemDeleteListener {

	private SlideListView listView;
	private ViewGroup bannerContainer;
	private RemovableAdapter adapter;
	private EmptyView emptyView;
	private List<PlayEntity> histories;
	
	/**
	 * The entity whose delete dialog is open, kept until onPositiveClick reads the answer.
	 */
	private PlayEntity pendingDelete;

	/**
	 * Refills the list it is given instead of replacing it, so the list instance handed to the
	 * adapter stays the one shown, and a new list is made only on the first call, when the
	 * argument is null. Inserting at 0 reverses the query order, e.g. rows A, B, C become C, B, A.
	 * Null rows and rows that fail to decode are skipped. On ServiceException the list keeps
	 * whatever was added before the failure and the stack trace prints only in debug mode.
	 */
	private List<PlayEntity> loadHistory(List<PlayEntity> data) {
		if (data == null) {
			data = new ArrayList<PlayEntity>();
		} else {
			data.clear();
		}
		try {
			Object raw = ServiceHolder.getService().queryForList("listen_history.getAll");
			if (raw != null) {
				PlayEntity item;
				@SuppressWarnings("unchecked")
				List<Map<String, String>> history = (List<Map<String, String>>) raw;
				for (Map<String, String> map : history) {
					if (map != null) {
						item = GsonHolder.getInstance().fromJsonClass(
										map.get(PlayEntity.DATA),
										PlayEntity.class);
						if (item != null) {
							data.add(0, item);
						}
					}
				}
			}
		} catch (ServiceException e) {
			if (Logger.isDebug) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	public static void start(boolean finishOldTop){
		ActivityStack.getInstance().launch(ListenHistoryActivity.class, finishOldTop);
	}

	private void initList() {
		this.listView.setDividerHeight(0);
		listView.setSelector(R.drawable.list_view_selector);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as the index into histories.
				PlayCommands.play(histories.get(position));
			}

		});
		histories = loadHistory(histories);
		SparseArray poolMap = new SparseArray();
		poolMap.put(0, PlayHistoryViewHolder.class);
		this.adapter = new RemovableAdapter(MyApplication.getInstance(),
				histories, poolMap, this);
		// The class name is used both as the adapter tag and as the scroll listener key.
		this.adapter
				.setTag(getClass().getName());
		listView.setAdapter(this.adapter);
		listView.setOnScrollListener(this.getScrollListener(this.getClass()
				.getName(), this.adapter));
		emptyView = new EmptyView(this);
		emptyView.showEmpty();
		emptyView.attachTo(listView);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.layout_common_single_slidelistview;
	}
	@Override
	public void initData(Bundle bundle) {
		// 标题栏
		setTitleText("播放历史");
		setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
		listView=findView(listView, R.id.single_slv);
		bannerContainer = findView(bannerContainer, R.id.bannerContainer);
		initList();
		showBanner(bannerContainer);
	}
	
	@Override
	public void onTask(Task task) {
		if (AppConstants.ActionKeys.TaskKeys.playMessageTask.equals(task.getTaskKey())) {
			// Code 201 reloads into the same list and redraws it; other play messages are only
			// passed on to super.
			if (201 == task.getCode()) {
				histories = this.loadHistory(histories);
				adapter.notifyDataSetChanged();
			}
		}
		super.onTask(task);
	}
	
	public void onPositiveClick(EasyDialog dialog, Object tag, Object data, int realPosition) {
		super.onPositiveClick(dialog, tag, data, realPosition);
		if ("delete_confirm".equals(tag)) {
			// realPosition 0 is the yes button, and a null pendingDelete is treated like a cancel,
			// closing the slide; the field is not cleared afterwards.
			if (realPosition == 0 && pendingDelete != null) {
				// need delete
				pendingDelete.unPersist();
				listView.slideOutCurrent(true, true);
			} else {
				listView.closeSlide();
			}
		}
	};

	@Override
	public boolean onItemDeleteRequested(View v, AdapterItem data, int position) {
		// A null item opens no dialog, and the method returns false in every case.
		if (data != null) {
			// need confirm
			pendingDelete = (PlayEntity) data;
			String dialogContent = String.format(
					getString(R.string.common_alert_dialog_content_listen_history_delete_warning_text),
					pendingDelete.getCurBookName());
			showDialog(
					getString(R.string.common_alert_dialog_title),
					dialogContent,
					new String[] {
							getString(R.string.common_alert_dialog_yes_tip),
							getString(R.string.common_alert_dialog_cancel_tip) },
					"delete_confirm");
		}
		return false;
	}

	@Override
	public void onLeftClick() {
		this.finish();
	}

	@Override
	public void onRightClick() {
		
	}
	
	protected void onResume() {
		super.onResume();
		// Redraws rows on return to the screen; the null check covers a resume before initList has
		// made the adapter.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	};
}
