/*
 * Builds the personal menu page. One click handler routes taps by view id to listen history,
 * download management, saved items, the remote notification dialog, or the coin-earning screen.
 * The notification text is read from RemoteConfig both when the view is built and when the dialog
 * opens. The coin-earning entry's visibility is recalculated on every resume from two checks on
 * MyApplication.
 */
package com.melsabex.app.hearfun.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.assist.DownloadManagerActivity;
import com.melsabex.app.hearfun.activity.assist.ListenHistoryActivity;
import com.melsabex.app.hearfun.activity.assist.MakeCoinActivity;
import com.melsabex.app.hearfun.activity.assist.StoreupActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.mfday.but.persist.hearfun.R;

public class MyFragment extends BaseFragment implements View.OnClickListener {
	public static MyFragment newInstance(Bundle bundle) {
		MyFragment fragment = new MyFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	private TextView notificationView;
	private View makeCoinLayout;
	
	@Override
	protected void loadData() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_my_layout, container, false);
		
		// These three entries are only wired for clicks and are not stored. The notification and
		// coin views are kept in fields because they are used again later.
		view.findViewById(R.id.listen_history_tv).setOnClickListener(this);
		view.findViewById(R.id.download_manager_tv).setOnClickListener(this);
		view.findViewById(R.id.storeup_tv).setOnClickListener(this);
		
		notificationView = findOrKeepView(notificationView, view, R.id.notification_tv);
		notificationView.setOnClickListener(this);
		// RemoteConfig.getNotification() is dereferenced directly, so it must not return null when
		// the view is built.
		notificationView.setText(RemoteConfig.getNotification().getMessage());
		
		makeCoinLayout = findOrKeepView(makeCoinLayout, view, R.id.wall_manager_layout);
		makeCoinLayout.setOnClickListener(this);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Unmatched ids fall through all the checks and do nothing.
		if(R.id.listen_history_tv == id) {
			ListenHistoryActivity.start(false);
		} else if(R.id.download_manager_tv == id) {
			DownloadManagerActivity.launch(false);
		} else if(R.id.storeup_tv == id) {
			StoreupActivity.launch(false);
		} else if(R.id.notification_tv == id) {
			// The dialog has a single button and no listener, so pressing it only dismisses the
			// dialog.
			this.getMyActivity().showDialog("通知", RemoteConfig.getNotification().getMessage(), new String[]{"确定"}, null);
		} else if(R.id.wall_manager_layout == v.getId()) {
			MakeCoinActivity.launch(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The entry is hidden if checkUsageLimit(false) is true or isRuleTwoBlocked() is false. It
		// appears only when the limit check is false and rule two is blocked. It relies on
		// onCreateView having already assigned makeCoinLayout.
		if(MyApplication.getInstance().checkUsageLimit(false) || !MyApplication.getInstance().isRuleTwoBlocked()) {
			makeCoinLayout.setVisibility(View.GONE);
		} else {
			makeCoinLayout.setVisibility(View.VISIBLE);
		}
	}
}
