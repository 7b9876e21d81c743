/*
 * Shows the book categories from RemoteConfig in a grid. Tapping a cell opens
 * CategoryDetailActivity in category mode with that category's name and URL. onCreateView only
 * finds the views and turns pulling off. The adapter is built in onActivityCreated, and loadData
 * does nothing, so the grid reflects whatever RemoteConfig held when the adapter was built.
 */
package com.melsabex.app.hearfun.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melsabex.app.hearfun.activity.main.CategoryDetailActivity;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.books.Category;
import com.melsabex.app.hearfun.fragment.common.BaseFragment;
import com.melsabex.app.hearfun.viewholder.CategoryGridViewHolder;
import com.melsabex.app.hearfun.view.PullToRefreshView;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

public class BookCategoryFragment extends BaseFragment {

	public static BookCategoryFragment newInstance(Bundle bundle) {
		BookCategoryFragment fragment = new BookCategoryFragment();
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	private PullToRefreshView refreshView;
	private GridView gridView;
	private ListAdapter2 adapter;
	private List<Category> categories;
	
	/**
	 * Each call creates a fresh list and adapter. A null result from RemoteConfig leaves the grid
	 * empty rather than failing.
	 */
	private void setupGridView() {
		categories = new ArrayList<Category>();
		List<Category> cs = RemoteConfig.getBookCategories();
		if(cs != null) {
			categories.addAll(cs);
		}
		
		SparseArray viewHolderModels = new SparseArray();
		viewHolderModels.put(0, CategoryGridViewHolder.class);
		
		// The only view type is key 0, so every cell is a CategoryGridViewHolder.
		adapter = new ListAdapter2(MyApplication.getInstance(), categories, viewHolderModels, null);
		adapter.setTag(this.getClass().getName());
		
		gridView.setAdapter(adapter);
		gridView.setSelector(R.drawable.list_view_selector);
		gridView.setVerticalFadingEdgeEnabled(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The grid has no header, so the position indexes categories directly.
				Category category = categories.get(position);
				CategoryDetailActivity.launchCategory(false, CategoryDetailActivity.MODE_CATEGORY, category.getName(), category.getUrl());
			}
		});
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// The grid and its adapter are set up before the base class's onActivityCreated runs.
		// gridView must therefore already have been found in onCreateView.
		setupGridView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_book_category_layout, container, false);
		refreshView = findOrKeepView(refreshView, view, R.id.refreshView);
		// PULL_NONE keeps the refresh container from starting a pull on this page.
		refreshView.setPullRefreshType(PullToRefreshView.PULL_NONE);
		gridView = findOrKeepView(gridView, view, R.id.category_gv);
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until onActivityCreated, so a resume before that skips the redraw.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
}
