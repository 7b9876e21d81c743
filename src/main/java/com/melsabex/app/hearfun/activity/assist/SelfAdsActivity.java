/*
 * Title-bar activity skeleton whose layout id is 0 and whose data setup and left and right title
 * clicks do nothing.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;

import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;

public class SelfAdsActivity extends CommonTitleActivity {

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onLeftClick() {

    }

}
