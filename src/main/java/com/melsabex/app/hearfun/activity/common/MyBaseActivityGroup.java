/*
 * Base for activity groups, with the same lifecycle bookkeeping as MyBaseActivity but no layout or
 * dialog logic. It enables hardware acceleration and pushes itself on ActivityStack in onCreate,
 * removes itself in onDestroy, reports pause and resume to the analytics agent, and records the
 * usable screen height on focus change. The dialog and click callbacks are empty, so subclasses
 * override the ones they use.
 */
package com.melsabex.app.hearfun.activity.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.assistant.mvcs.common.BaseActivityGroup;
import com.umeng.analytics.MobclickAgent;

import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.util.ScreenUtils;

public class MyBaseActivityGroup extends BaseActivityGroup  implements
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        EasyDialog.DialogCallback {
	@Override
	public void onTask(Task task) {
		super.onTask(task);
	}

	@Override
	public void onPositiveClick(EasyDialog dialog, Object tag, Object data,
			int index) {
	}

	/**
	 * Return true to re-measure the usable height on every focus change.
	 */
	protected boolean forceMeasureHeight() {
		return false;
	}

	@Override
	public void onNegativeClick(EasyDialog dialog, Object tag, Object data,
			int resId) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	@Override
	public void onClick(View view) {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the window is accelerated from the start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().push(this);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().remove(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Shares the ScreenUtils value with MyBaseActivity, so whichever screen first gains focus
		// while it is 0 sets it.
		if (ScreenUtils.getInstance(MyApplication.getInstance()).usableHeight == 0 || forceMeasureHeight()) {
			ScreenUtils.getInstance(MyApplication.getInstance()).usableHeight = getWindow()
					.findViewById(android.R.id.content)
					.getHeight();
		}
		super.onWindowFocusChanged(hasFocus);
	}


}
