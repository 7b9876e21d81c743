/*
 * Binds a NadsItem to one list row inflated from a layout resource. initView looks up the icon,
 * title, description and reward views once, and bind fills them each time the row is shown. An
 * item of any other type leaves the views with whatever they last displayed.
 */
package com.melsabex.app.hearfun.nads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.image.ImageHelper;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

public class NadsViewHolder extends BaseViewHolder {

    ImageView iconView;
    TextView titleView;
    TextView descView;
    TextView rewardView;

    @Override
    protected int getLayoutId() {
        return R.layout.viewholder_nads_list;
    }

    @Override
    protected View createItemView() {
        return null;
    }

    @Override
    protected void initView(View view) {
        iconView = (ImageView) view.findViewById(R.id.ads_img_iv);
        titleView = (TextView) view.findViewById(R.id.ads_title_tv);
        descView = (TextView) view.findViewById(R.id.ads_des_tv);
        rewardView = (TextView) view.findViewById(R.id.ads_reward_tv);
    }

    @Override
    public void bind(AdapterItem item, int position, int resId, Object... objects) {
        // The extra objects are not forwarded to the base class.
        super.bind(item, position, resId);
        if (item != null && item instanceof NadsItem) {
            NadsItem nadsItem = (NadsItem) item;
            ImageHelper.getInstance(MyApplication.getInstance()).display(null, nadsItem.getIconUrl(), iconView);
            titleView.setText(nadsItem.getName());
            descView.setText(nadsItem.getDescription());
            // The reward value goes on the first line and a fixed label on the second.
            rewardView.setText(nadsItem.getReward() + "\n积分");
        }
    }
}
