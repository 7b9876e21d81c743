/*
 * Shows a tag label as a bare TextView built in code, so initView has nothing to look up and
 * getLayoutId returns -1. bind sets the text from a KeyedViewItem's key and switches the rounded
 * background between the main-color one for a selected item and the white one otherwise.
 */
package com.melsabex.app.hearfun.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.viewitem.KeyedViewItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;
import org.ixrotor.util.ScreenUtils;

/**
 * tag label
 */
public class TagViewHolder extends BaseViewHolder {

    @Override
    protected View createItemView() {
        Context context = MyApplication.getInstance();
        TextView tv = new TextView(context);
        tv.setBackgroundResource(R.drawable.white_alpha_roundcorner_bg);
        int hPadding = ScreenUtils.dpToPx(MyApplication.getInstance(), 5);
        int vPadding = ScreenUtils.dpToPx(MyApplication.getInstance(), 5);
        tv.setPadding(hPadding, vPadding, hPadding, vPadding);
        tv.setGravity(Gravity.CENTER);
        // A maximum of four ems on a single line keeps long keys from widening the tag, and longer
        // text is cut with an ellipsis at the end.
        tv.setMaxEms(4);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(context.getResources().getColor(R.color.main_text_color_light_black));
        // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels; the
        // default unit would scale the value a second time as sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.main_text_size_xsmall));
        return tv;
    }

    @Override
    protected void initView(View itemView) {

    }

    @Override
    public void bind(AdapterItem data, int position, int count, Object... payload) {
        super.bind(data, position, count);
        if (data != null && data instanceof KeyedViewItem) {
            KeyedViewItem groupItem = (KeyedViewItem) data;
            TextView tv = (TextView) itemView;
            tv.setText(groupItem.key);
            // Both branches set a background, so a recycled tag never keeps the selection look of
            // its previous item.
            if (groupItem.selected) {
                tv.setBackgroundResource(R.drawable.main_color_roundcorner_bg);
            } else {
                tv.setBackgroundResource(R.drawable.white_alpha_roundcorner_bg);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }
}
