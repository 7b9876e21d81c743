/*
 * Abstract plain-Activity base that registers itself with MVCSManager as a TaskObserver after
 * super.onCreate and unregisters before super.onDestroy, so it receives tasks only between those
 * two points. Subclasses must supply onTask, getType and getTag.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.melsabex.assistant.mvcs.action.MVCSManager;

/**
 * 提供接收Task的通用方法特化容器， 用于UI中的Activity执行相应的Handler生成的Result.
 */
@Deprecated
public abstract class BaseActivity extends Activity implements View.OnClickListener, TaskObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MVCSManager.of(AppSupport.getInstance()).register(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        MVCSManager.of(AppSupport.getInstance()).unregister(this);
        super.onDestroy();
    }
}
