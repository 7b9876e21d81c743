/*
 * Shows three fixed rows and opens the matching screen for a tap; the back icon closes it.
 * initData looks up the rows and makes this activity their click listener. onClick routes a tap by
 * comparing the clicked view with those three fields, so the fields must be set before any click
 * arrives.
 */
package com.melsabex.app.hearfun.activity.more;

import android.os.Bundle;
import android.view.View;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;

/**
 * The "more" menu behind the home title's right button: the way to Settings, About and Copyright.
 */
public class MoreActivity extends CommonTitleActivity {

    private View settingItem;
    private View aboutItem;
    private View copyrightItem;

    /**
     * Goes through the shared ActivityStack rather than building an Intent here; finishOldTop is
     * passed through unchanged.
     */
    public static void start(boolean finishOldTop) {
        ActivityStack.getInstance().startActivityOnTop(MoreActivity.class, finishOldTop, null);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_more_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleText("更多");
        setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
        settingItem = findView(settingItem, R.id.more_setting_layout);
        aboutItem = findView(aboutItem, R.id.more_about_layout);
        copyrightItem = findView(copyrightItem, R.id.more_copyright_layout);
        settingItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        copyrightItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (settingItem == view) {
            SettingActivity.start(false);
        } else if (aboutItem == view) {
            AboutActivity.start(false);
        } else if (copyrightItem == view) {
            CopyRightActivity.start(false);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
    }
}
