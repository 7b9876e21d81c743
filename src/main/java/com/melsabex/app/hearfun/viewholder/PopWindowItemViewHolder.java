/*
 * Styles one option row of a pop-up list from an OptionItem. bind sets the text when there is some
 * and picks a background either from the item or from the row's place in the list. It then shows,
 * colors or hides the icons. A value of -1 in any resource field marks that field as not set.
 */
package com.melsabex.app.hearfun.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.viewitem.OptionItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;

public class PopWindowItemViewHolder extends BaseViewHolder {

	ImageView leftIconView;

	TextView textView;

	ImageView rightIconView;

	LinearLayout backgroundLayout;

	@Override
	protected View createItemView() {
		return null;
	}

	@Override
	protected void initView(View root) {
		leftIconView = (ImageView) itemView.findViewById(R.id.pop_iv_left);
		rightIconView = (ImageView) itemView.findViewById(R.id.pop_iv_right);
		textView = (TextView) itemView.findViewById(R.id.pop_tv);
		backgroundLayout = (LinearLayout) itemView.findViewById(R.id.pop_window_item_bg);

	}

	@Override
	public void bind(AdapterItem data, int index, int count, Object... params) {
		super.bind(data, index, count);
		if (data != null && data instanceof OptionItem) {
			OptionItem item = (OptionItem) data;

			// Empty text leaves whatever text the view already had.
			if (StringUtils2.hasText(item.text)) {
				textView.setText(item.text);
			}

			if (-1 != item.bottomIcon) {
				backgroundLayout.setBackgroundResource(item.bottomIcon);
			}else {
				// Without an explicit background the row's shape follows its position: a lone row
				// uses the single style, and with 3 rows index 0 gets top, 1 middle and 2 bottom.
				if (count==1) {
					backgroundLayout.setBackgroundResource(R.drawable.popwindow_ios_style_item_single_selector);
				}else if (index==0) {
					backgroundLayout.setBackgroundResource(R.drawable.popwindow_item_top_selector);
				}else if (count-1==index) {
					backgroundLayout.setBackgroundResource(R.drawable.popwindow_item_bottom_selector);
				}else {
					backgroundLayout.setBackgroundResource(R.drawable.popwindow_item_midle_selector);
				}
			}


			if (-1 != item.topIcon) {
				leftIconView.setImageResource(item.topIcon);
				leftIconView.setVisibility(View.VISIBLE);

			} else {
				leftIconView.setVisibility(View.GONE);
			}

			// leftIcon holds a color resource for the text; with -1 the text keeps its current
			// color.
			if (-1 != item.leftIcon) {
				textView.setTextColor(MyApplication.getInstance().getResources().getColor(item.leftIcon));
			}

			if (-1 != item.rightIcon) {
				rightIconView.setImageResource(item.rightIcon);
				rightIconView.setVisibility(View.VISIBLE);
			} else {
				rightIconView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popwindow_common_bottom_up_items;
	}
}
