/*
 * Binds a native ad to a row. The ad's title and description fill two text views, the image is
 * loaded through ImageHelper using the item's tag, and the ad is told it has been shown. The image
 * width depends on whether there is any text beside it.
 */
package com.melsabex.app.hearfun.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.image.ImageHelper;
import com.melsabex.app.hearfun.viewitem.AdViewItem;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.mfday.but.persist.hearfun.R;
import org.ixrotor.util.ScreenUtils;

public class NativeAdsViewHolder extends BaseViewHolder {

	private ImageView imageView;
	private TextView titleView;
	private TextView descView;

	@Override
	public void bind(AdapterItem data, int index, int count, Object... params) {
		super.bind(data, index, count);

		// instanceof is false for null, so null data is skipped. Exposure below is reported each
		// time the row is bound, passing the whole row view.
		if (data instanceof AdViewItem) {
			AdViewItem adItem = (AdViewItem) data;

			// True only when both title and description are empty; the image then takes its
			// natural width, otherwise it is fixed at 80dp to leave room for the text.
			boolean noTitle = TextUtils.isEmpty(adItem.getAd().getTitle()) && TextUtils.isEmpty(adItem.getAd().getDesc());

			if (noTitle) {
				imageView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			} else {
				imageView.getLayoutParams().width = ScreenUtils.dpToPx(MyApplication.getInstance(), 80.0F);
			}
			titleView.setText(adItem.getAd().getTitle());
			descView.setText(adItem.getAd().getDesc());

			ImageHelper.getInstance(MyApplication.getInstance()).display(null, adItem.getTag(), imageView);

			// 广告显示
			adItem.getAd().onExposured(itemView);
		}
	}

	@Override
	protected View createItemView() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.viewholder_native_ads;
	}

	@Override
	protected void initView(View root) {
		imageView = (ImageView) root.findViewById(R.id.ads_img_iv);
		titleView = (TextView) root.findViewById(R.id.ads_title_tv);
		descView = (TextView) root.findViewById(R.id.ads_sub_tv);
	}
}
