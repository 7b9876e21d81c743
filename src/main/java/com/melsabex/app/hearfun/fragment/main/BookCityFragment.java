/*
 * Shows the home recommendations: an ad slide show used as the list header above a list of book
 * groups. onCreateView builds and fills the slide show, then initView creates the list in code,
 * binds it to the pull-to-refresh view and sets up the adapter and empty view. loadData, which a
 * pull-down also triggers, sends a spider task with action code 153. onTaskResult ends the refresh
 * and replaces the groups only when a non-empty list arrives. The slide show is resumed, paused
 * and released alongside the fragment's own resume, pause and destroy.
 */
package com.melsabex.app.hearfun.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsabex.app.hearfun.activity.assist.WebActivity;
import com.melsabex.app.hearfun.activity.book.BookDetailActivity;
import com.melsabex.app.hearfun.activity.main.MainActivity;
import com.melsabex.app.hearfun.helper.analytics.AnalyticsEvents;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.app.hearfun.viewholder.CategoryRecommendViewHolder;
import com.melsabex.app.hearfun.viewholder.WeekRecommendViewHolder;
import com.melsabex.app.hearfun.view.EmptyView;
import com.melsabex.app.hearfun.view.MyListView;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.app.hearfun.view.SlideShowView;
import com.melsabex.app.hearfun.viewitem.BookGroupViewItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.util.ParseUtils;
import org.ixrotor.util.ScreenUtils;

public class BookCityFragment extends BaseFragment implements SlideShowView.OnAdClickListener {
	public static BookCityFragment newInstance(Bundle bundle) {
		BookCityFragment fragment = new BookCityFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	private PullToRefreshView refreshView;
	private SlideShowView slideShow;
	private MyListView listView;
	private ListAdapter2 adapter;
	private List<BookGroupViewItem> items;
	private View headerView;
	private EmptyView emptyView;
	
	/**
	 * The empty state is shown only when there are no groups, and the list is redrawn in every
	 * case.
	 */
	private void refreshAdapter() {
		if(items.size() == 0) {
			emptyView.showEmpty();
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initView() {
		// The list is built in code rather than inflated, and bindTargetView below makes it the
		// content of the pull-to-refresh view.
		listView = new MyListView(getHostActivity(this));
		listView.setCacheColorHint(0);
		listView.setFastScrollEnabled(false);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDividerHeight(0);
		// The header is added before setAdapter, because a ListView on older platforms accepts
		// headers only before its adapter is set.
		listView.addHeaderView(headerView);
		
		listView.setOutMoveView(slideShow);
		
		refreshView.bindTargetView(null, listView);
		
		emptyView = new EmptyView(getHostActivity(this));
		
		refreshView.setScrollListener(new PullToRefreshView.ScrollListener() {
			
			@Override
			public void onRelease(PullToRefreshView view, int whichDirection) {
			}
			
			@Override
			public void onRefresh(PullToRefreshView view, int state) {
				// Only REFRESH_HEADER reloads. RankFragment checks the same value.
				if(PullToRefreshView.REFRESH_HEADER == state) {
					loadData();
				}
			}
		});
		
		// Two view types are registered: 0 for WeekRecommendViewHolder and 1 for
		// CategoryRecommendViewHolder.
		SparseArray viewHolderModels = new SparseArray();
		viewHolderModels.put(0, WeekRecommendViewHolder.class);
		viewHolderModels.put(1, CategoryRecommendViewHolder.class);
		
		items = new ArrayList<BookGroupViewItem>();
		adapter = new ListAdapter2(MyApplication.getInstance(), items, viewHolderModels, null);
		adapter.setTag(this.getClass().getName());
		
		listView.setAdapter(adapter);
		
		emptyView.attachTo(listView);
		
		listView.setOnScrollListener(this.getMyActivity().getScrollListener(this.getClass().getName(), adapter));
		
		// The slide show starts as soon as the view is built. onResume and onPause then resume and
		// pause it.
		slideShow.start(true);
	}
	
	@Override
	protected void loadData() {
		// Action code 153 is the value onTaskResult matches to recognise this request's result,
		// which arrives asynchronously.
		this.getMyActivity().requestTask(AppConstants.ActionKeys.TaskKeys.spiderTask, 17, 1, 153, 
				AppConstants.ApiConstants.ApiHosts.homeUrl, AppConstants.ApiConstants.ApiMethods.getHomePageRecommendBookListMethod);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_book_city_layout, container, false);
		refreshView = findOrKeepView(refreshView, view, R.id.refreshView);
		refreshView.setPullRefreshType(PullToRefreshView.PULL_DOWN);
		
		slideShow = new SlideShowView(this.getHostActivity(this));
		// The banner is half the screen width tall, so a 1080-pixel-wide screen gives a 540-pixel
		// banner.
		slideShow.setHeight(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth / 2);
		slideShow.setClickListener(this);
		slideShow.setStringTag(this.getHostActivity(this).getClass().getName());
		List<SlideShowView.SlideAds> ads = RemoteConfig.getSlideAds();
		// When the remote config has no ads, a single app-icon ad with parameter "0" is added, so
		// the slide show always has at least one slide.
		if(ads != null && ads.size() > 0) {
			slideShow.addAds(ads);
		} else {
			slideShow.addAd(R.drawable.ic_app, "0");
		}
		
		((MainActivity)this.getActivity()).getHomePager().addIgnoredView(0, slideShow);
		
		// Must be assigned before initView, which adds headerView to the list.
		headerView = slideShow;
		
		initView();
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}

	@Override
	public void onAdClick(View v, SlideShowView.SlideAds ads) {
		// Every click is reported, including ones whose open type matches no branch below.
		AnalyticsEvents.reportAds(ads.title, ads.des);
		
		if(SlideShowView.SlideAds.OPENTYPT_WEB == ads.openType) {
			WebActivity.launch(ads.params, ads.title, false);
		} else if(SlideShowView.SlideAds.OPENTYPT_BOOK == ads.openType) {
			// params: open type, book title, book url
			String params = ads.params;
			if(StringUtils2.isNotEmpty(params)) {
				String[] args = params.split(",");
				if(args.length > 0) {
					// A non-numeric open type parses to -1 and does nothing. Titles must not
					// contain commas, because the URL is read only from args[2].
					int openType = ParseUtils.parseInt(args[0], -1);
					// Fewer than three parts, for example "x,Title", is ignored. "x,Title,url"
					// with a matching open type opens that URL as the book detail page.
					if(SlideShowView.SlideAds.BOOK_OPEN_GENERAL == openType && args.length >= 3) {
						String bookTitle = args[1];
						String bookUrl = args[2];
						BookDetailActivity.start(bookUrl, bookTitle);
					}
				}
			}
		} else if(SlideShowView.SlideAds.OPENTYPT_SEARCH == ads.openType) {
			
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if(slideShow != null) {
			slideShow.resume();
		}
	}

	@Override
	public void onDestroy() {
		// The slide show is released before the base class tears the fragment down.
		if(slideShow != null) {
			slideShow.release();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The slide show is paused before the base class handles the pause.
		if(slideShow != null) {
			slideShow.pause();
		}
		super.onPause();
	}

	@Override
	public void onTaskResult(Task task) {
		super.onTaskResult(task);
		if(AppConstants.ActionKeys.TaskKeys.spiderTask.equals(task.getTaskKey())) {
			if(153 == task.getActionCode()) {
				// The refresh indicator is finished for every result with this action code,
				// whether it succeeded or not.
				refreshView.setRefreshComplete(11);
				if(1 == task.getResultCode()) {
					@SuppressWarnings("unchecked")
					List<BookGroupViewItem> books = (List<BookGroupViewItem>)task.result;
					if(books != null) {
						// A null or empty result keeps the groups already shown. The empty view
						// appears only if nothing had loaded before.
						if(books.size() > 0) {
							items.clear();
							items.addAll(books);
							refreshAdapter();
						} else {
							refreshAdapter();
						}
					} else {
						refreshAdapter();
					}
				} else {
					refreshAdapter();
				}
			}
		}
	}
}
