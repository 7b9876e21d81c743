package com.melsabex.app.hearfun.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.util.FileReaders;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

/**
 * @Description: 应用程序证书文件
 */
public class CopyRightActivity extends CommonTitleActivity {

	public static void start(boolean finishOldTop){
		ActivityStack.getInstance().start(CopyRightActivity.class, finishOldTop);
	}

	TextView contentText;

	private void showContent() {
		// Needs contentText to be found first, which initData does just before calling this.
		contentText.setText(FileReaders.readCopyrightText());
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_copyright_layout;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_copyright_activity);
		setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
		contentText = findView(contentText, R.id.content_tv);
		// The text is read once at creation; it is not reloaded on resume.
		showContent();
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {

	}
}
