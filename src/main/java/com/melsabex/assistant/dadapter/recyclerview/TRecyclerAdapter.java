package com.melsabex.assistant.dadapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.melsabex.assistant.dadapter.core.AdapterDelegate;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;

import java.util.List;

/**
 * RecyclerView counterpart of ListAdapter2: the same {@link AdapterDelegate} builds and binds the
 * holders.
 */
public class TRecyclerAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private AdapterDelegate delegate;

    public TRecyclerAdapter(Context context, List<? extends AdapterItem> items,
                            SparseArray<Class<? extends BaseViewHolder>> viewTypes,
                            BaseViewHolder.OnItemClickListener itemClickListener) {
        delegate = new AdapterDelegate(context, items, viewTypes, itemClickListener);
    }

    /**
     * The item shown at this position, or null out of range.
     */
    public AdapterItem getViewHolder(int position) {
        return delegate.getItem(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 2 对应RecyclerView类型的ViewHolder
        return (ItemViewHolder) delegate.createViewHolder(2, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.getViewHolder().bind(delegate.getItem(position), position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return delegate.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }
}
