/*
 * Shows the about screen with a title, a back icon that finishes it, and one text view filled with
 * the user group value from RemoteConfig.
 */
package com.melsabex.app.hearfun.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

public class AboutActivity extends CommonTitleActivity {
    private TextView infoText;

    public static void start(boolean finishOldTop) {
        ActivityStack.getInstance().start(AboutActivity.class, finishOldTop);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_about_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_about_activity);
        setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        infoText = findView(infoText, R.id.extra_info_tv);
        // The text comes from remote config at creation and is not refreshed while the screen
        // stays open.
        infoText.setText(RemoteConfig.getUserQqGroup());
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }
}
