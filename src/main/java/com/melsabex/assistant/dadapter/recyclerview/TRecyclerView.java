/*
 * A fast-scroll RecyclerView that swaps itself with an optional empty view whenever its adapter's
 * data changes. An internal observer moves from the old adapter to the new one in setAdapter. It
 * judges emptiness from the item count or, for a TRecyclerAdapter, from whether any item's view
 * holder reports itself visible. setAdapter and setEmptyView both rerun the check at once, so
 * visibility is right before the next data change.
 */
package com.melsabex.assistant.dadapter.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.melsabex.assistant.dadapter.log.ErrorLogger;
import com.l4digital.fastscroll.FastScrollRecyclerView;

public class TRecyclerView extends FastScrollRecyclerView {

    private View emptyView;

    /**
     * Only the full-change, insert and remove callbacks are overridden, so moves and in-place
     * range changes do not recheck emptiness.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            RecyclerView.Adapter<?> adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0 || isAdapterEmpty(adapter)) {
                    emptyView.setVisibility(View.VISIBLE);
                    TRecyclerView.this.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    TRecyclerView.this.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public TRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // An adapter counts as empty when none of its items is visible
    private boolean isAdapterEmpty(RecyclerView.Adapter<?> adapter) {
        // Other adapter types are never counted as empty here, so for them only getItemCount
        // decides.
        if (adapter instanceof TRecyclerAdapter) {
            TRecyclerAdapter provider = (TRecyclerAdapter) adapter;
            int size = provider.getItemCount();
            boolean result = true;
            for (int i = 0; i < size; i++) {
                // Returns at the first visible item; with zero items the loop does not run and the
                // result stays true.
                result &= !provider.getViewHolder(i).isVisible();
                if (!result) {
                    return result;
                }
            }
            return result;
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
        } catch (Exception e) {
            ErrorLogger.log(e);
            setFastScrollEnabled(false);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer is taken off the previous adapter first so that adapter's later changes no
        // longer toggle this view.
        RecyclerView.Adapter<?> oldAdapter = getAdapter();
        if (oldAdapter != null && dataObserver != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        dataObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        dataObserver.onChanged();
    }

}
