/*
 * Loads native ads for each ad id in RemoteConfig, lists them, and credits a random points reward
 * through CoinManager when a row is tapped. Each ad is keyed by its image URL, or its icon URL
 * when there is no image, and a key already in the config cache is skipped, so an ad is listed
 * only the first time it is seen. A tapped ad is taken out of the list before its click is
 * forwarded, and the empty view appears once the last one is gone.
 */
package com.melsabex.app.hearfun.activity.assist;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsabex.app.hearfun.ads.CoinManager;
import com.melsabex.app.hearfun.activity.common.CommonTitleActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.toast.ToastUtil;
import com.melsabex.app.hearfun.viewholder.NativeAdsViewHolder;
import com.melsabex.app.hearfun.viewitem.AdViewItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

public class GuangDianTongAdsActivity extends CommonTitleActivity {

	private ListView listView;
	private EmptyView emptyView;
	private TextView descriptionView;
	private ListAdapter2 adapter;
	private List<AdViewItem> adsList;

	/**
	 * Highest reward shown in the description and stored on each item; Math.max makes it at least
	 * 3, e.g. a remote setting of 1 gives 3 and a setting of 10 gives 10.
	 */
	private int pointsReward;

	public static void start(boolean finishOldTop) {
		ActivityStack.getInstance().launch(
				GuangDianTongAdsActivity.class, finishOldTop);
	}

	@Override
	public void initData(Bundle bundle) {
		// 标题栏
		setTitleText("快速获取积分");
		setLeftIcon(R.drawable.back_btn_bg, View.VISIBLE);
		descriptionView = findView(descriptionView, R.id.ads_des_tv);
		pointsReward = Math.max(3, RemoteConfig.getIntegerSetting());
		descriptionView.setText(buildDescription(pointsReward));
		// initList
		this.initList();
		// load adViews
		loadAds(RemoteConfig.getAdIdList());
	}

	private String buildDescription(int pointsReward) {
		return "点击下面的广告即可获得积分~每次点击看人品高低最高获得 " + pointsReward
				+ " 积分奖励";
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_guangdiantong_ads;
	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void onLeftClick() {
		this.finish();
	}

	private void initList() {
		// init view
		this.listView = findView(listView,
				R.id.ads_lv);
		emptyView = new EmptyView(this);
		adsList = new ArrayList<AdViewItem>();
		SparseArray poolMap = new SparseArray();
		poolMap.put(0, NativeAdsViewHolder.class);
		// No item listener is passed, since taps are handled by the list's own item click
		// listener.
		adapter = new ListAdapter2(MyApplication.getInstance(), adsList,
				poolMap, null);
		listView.setAdapter(adapter);
		emptyView.attachTo(listView);
		listView.setSelector(R.drawable.list_view_selector);
		listView.setVerticalFadingEdgeEnabled(false);
		// set click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is removed by position before the reward is added and the click is
				// forwarded, so each listed ad can be rewarded only once; the amount comes from
				// randomScale applied to pointsReward.
				AdViewItem item = adsList.remove(position);
				float reward = randomScale(pointsReward);
				CoinManager.getInstance().addMoney(reward, true);
				ToastUtil.showToast("已获得 " + reward + " 积分奖励~");
				item.getAd().onClicked(view);
				if (adsList.size() <= 0) {
					emptyView.showEmpty();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadAds(String[] idList) {
		// A null or empty id list loads nothing, so the list stays empty.
		if (idList != null && idList.length > 0) {
			for (String idStr : idList) {
				// One loader is created per id, and each loaded callback appends on its own, so
				// ads from several ids collect in adsList in the order they arrive; a missing ad
				// or a status change is only logged and errors are ignored.
				NativeAD nativeAD = new NativeAD(MyApplication.getInstance(),
						RemoteConfig.getAdPublisherId(), idStr,
						new NativeAD.NativeAdListener() {
							@Override
							public void onADLoaded(List<NativeADDataRef> ads) {
								GuangDianTongAdsActivity.this.onAdsLoaded(ads);
							}

							@Override
							public void onNoAD(int code) {
								Logger.debug("onNoAD=" + code);
							}

							@Override
							public void onADStatusChanged(NativeADDataRef ads) {
								Logger.debug("onADStatusChanged=" + ads);
							}

							@Override
							public void onADError(NativeADDataRef ads, int code) {

							}
						});
				nativeAD.loadAD(30);
			}
		}
	}

	private void onAdsLoaded(List<NativeADDataRef> ads) {
		if (ads != null && ads.size() > 0) {
			for (int i = 0; i < ads.size(); i++) {
				NativeADDataRef adDataRef = ads.get(i);
				String tag;
				// The image URL is preferred as the key; an ad with neither URL is dropped.
				if (!TextUtils.isEmpty(adDataRef.getImgUrl())) {
					tag = adDataRef.getImgUrl();
				} else {
					tag = adDataRef.getIconUrl();
				}
				if (TextUtils.isEmpty(tag)) {
					continue;
				}
				// check weather this had been reported before
				boolean markStatus = markAdIfNew(tag);
				if (markStatus) {
					// skip ads whose app status is 8
					if (8 != adDataRef.getAPPStatus()) {
						AdViewItem item = new AdViewItem();
						item.setMaxReward(pointsReward);
						item.setAd(adDataRef);
						item.setTag(tag);
						adsList.add(item);
					}
				}
			}
			// update
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Looks the key up in the config cache with a default of false, and returns true and stores
	 * true only when the key was absent, so the first call for a key gives true and every later
	 * call gives false.
	 */
	private boolean markAdIfNew(String originKey) {
		boolean flag = false;
		boolean has = RemoteConfig.ConfigCache.getInstance().getOrTake(
				originKey, false, false);
		if (!has) {
			RemoteConfig.ConfigCache.getInstance().put(originKey, true);
			flag = true;
		}
		return flag;
	}

}
