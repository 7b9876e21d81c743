/*
 * Keeps a header view that is never added as a child and measures and lays it out by hand. After
 * the rows are drawn, it asks the adapter for the header state of the first visible position and
 * draws the header on top of them. setPinnedHeaderView and setAdapter supply the two inputs.
 * onMeasure stores the header size that onLayout and configureHeaderView reuse.
 * configureHeaderView sets headerVisible, which dispatchDraw reads right after calling it.
 */
package com.melsabex.view.widget.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws a section header pinned over its top edge. The adapter decides per first
 * visible position whether the header is gone, shown, or pushed up by the next section.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter pinnedAdapter;
	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		// The header is drawn over the list, so the list must not fade under it.
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without the interface leaves pinnedAdapter null, so configureHeaderView keeps
		// the header hidden.
		pinnedAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// Measured with the list's own specs, so the header can span the list's width; the
			// size is kept for every later layout.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Shows, hides or pushes up the header for the given first visible position.
	 */
	public void configureHeaderView(int position) {
		// With no rows there is no first child to measure the push against, so the header stays
		// hidden.
		if (headerView == null || pinnedAdapter == null || getChildCount() == 0) {
			headerVisible = false;
			return;
		}
		switch (pinnedAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			pinnedAdapter.configurePinnedHeader(headerView, position, 255);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The bottom edge of the first visible row is where the next section starts pushing.
			int bottom = getChildAt(0).getBottom();
			int y = 0;
			int alpha = 255;
			if (bottom < headerHeight) {
				// Example: headerHeight 40 and bottom 30 give y = -10 and alpha 255 * 30 / 40 =
				// 191, so the header slides up 10 px and fades. With bottom at 40 or more, it
				// stays at 0 and opaque.
				y = bottom - headerHeight;
				alpha = 255 * (headerHeight + y) / headerHeight;
			}
			pinnedAdapter.configurePinnedHeader(headerView, position, alpha);
			// This runs on every draw, so layout is called only when the header's top actually has
			// to move.
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		default:
			headerVisible = false;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Called each frame, so the header follows scrolling without a scroll listener; drawing it
		// after the rows makes it cover them.
		configureHeaderView(getFirstVisiblePosition());
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
