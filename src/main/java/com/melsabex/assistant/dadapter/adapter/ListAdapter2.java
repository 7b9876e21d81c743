/*
 * Adapts a list of AdapterItem objects to ListView through BaseAdapter, passing counts, ids, view
 * types and enabled state on to an AdapterDelegate. getView builds rows from holder classes
 * registered per view type. The delegate creates a ViewHolderWrapper, and the row view carries
 * that wrapper as its tag so later calls can rebind it. When ListView hands back a view whose
 * holder class differs from the one the position needs, that view is parked in a pool keyed by
 * class name. A matching view is then taken from the pool or newly created.
 */
package com.melsabex.assistant.dadapter.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsabex.assistant.dadapter.core.AdapterDelegate;
import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.dadapter.core.ViewHolderProvider;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 基于BaseAdapter类实现兼容性较强的通用ListAdapter，
 * 实际实现逻辑为{@link AdapterDelegate}的逻辑实现，本类的使用方式与单viewType的使用方式类似，
 * {@link #recycledViews}的使用是为了从一个复用池获取不同样式的View
 *
 */
public class ListAdapter2 extends BaseAdapter {
    /**
     * Every query and every holder creation is forwarded here; this adapter keeps only the
     * recycling pool.
     */
    private AdapterDelegate delegate;

    /**
     * Returns the list held by the delegate, which is the list passed to the constructor, not a
     * copy.
     */
    public List<?extends AdapterItem> getItems() {
        return delegate.getItems();
    }

    public void setTag(Object tag) {
        delegate.setTag(tag);
    }

    /**
     * @param context 上下文
     * @param items 数据列表
     */
    public ListAdapter2(Context context, List<?extends AdapterItem> items,
                        SparseArray viewTypes,
                        BaseViewHolder.OnItemClickListener itemClickListener) {
        // viewTypes maps each item view type to the BaseViewHolder class that renders it; the
        // delegate instantiates those classes by reflection.
        delegate=new AdapterDelegate(context, items, viewTypes,itemClickListener);
    }

    public AdapterItem getAdapterItem(int position) {
        return delegate.getItem(position);
    }

    protected ViewHolderWrapper createWrapper(int itemViewType) {
        // 1 对应ListView类型的ViewHolder
        ViewHolderProvider holderProvider = delegate.createViewHolder( 1,itemViewType);
        // Yields null when the delegate could not instantiate a holder for this view type, which
        // happens for an unregistered type or a failed constructor.
        return holderProvider instanceof ViewHolderWrapper?(ViewHolderWrapper) holderProvider:null;
    }

    /**
     * 按ViewHolder的类名缓存的可复用视图
     */
    protected Map<String, Queue<View>> recycledViews = new HashMap<String, Queue<View>>();

    @Override
    public int getCount() {
        return delegate.getCount();
    }


    @Override
    public Object getItem(int position) {
        return getAdapterItem(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // ListView expects each value returned here to lie between 0 and getViewTypeCount() minus
        // 1.
        return delegate.getItemViewType(position);
    }


    @Override
    public int getViewTypeCount() {
        // Equals the number of registered holder classes, not the number of distinct types used by
        // the items.
        return delegate.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return delegate.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        BaseViewHolder viewHolder = null;
        ViewHolderWrapper viewHolderWrapper = null;
        AdapterItem listItem = getAdapterItem(position);


        View convert = convertView;
        // No view to reuse, so a new wrapper is built, its holder is bound, and the wrapper is
        // stored as the tag. If creation fails, convert stays null and null is returned.
        if (convert == null) {
            viewHolderWrapper = createWrapper(viewType);
            if (viewHolderWrapper != null) {
                convert = viewHolderWrapper.getItemView();
                viewHolder = viewHolderWrapper.getViewHolder();
                viewHolder.bind(listItem, position, getCount());
                convert.setTag(viewHolderWrapper);
            }
        } else {
            // The cast relies on every view this adapter returns carrying a ViewHolderWrapper tag,
            // set at 136 or 161.
            viewHolderWrapper = (ViewHolderWrapper) convert.getTag();
            String type = viewHolderWrapper.getViewHolder().getClass().getName();
            // Reuse is decided by comparing holder class names. If the recycled view already
            // belongs to the holder class needed here, it is simply rebound.
            if (type.equals(delegate.getViewHolderClass(viewType).getName())) {
                viewHolderWrapper.getViewHolder().bind(listItem, position, getCount());
            } else {
                Queue<View> queue = recycledViews.get(type);
                if (queue == null) {
                    queue = new LinkedList<View>();
                    recycledViews.put(type, queue);
                }
                // The mismatched view is kept for a later position of its own class. For example,
                // a view holding class A, offered for a position that needs class B, goes into the
                // A queue, and the B queue is polled.
                queue.offer(convertView);
                Queue<View> cachedConvertView = recycledViews.get(delegate.getViewHolderClass(viewType).getName());
                if (cachedConvertView != null&&cachedConvertView.size()>0) {
                    // Views taken from the pool already carry their wrapper tag, so only binding
                    // is needed.
                    convert = cachedConvertView.poll();
                    viewHolderWrapper = (ViewHolderWrapper) convert.getTag();
                    viewHolderWrapper.getViewHolder().bind(listItem, position, getCount());
                } else {
                    viewHolderWrapper = createWrapper(viewType);
                    if (viewHolderWrapper != null) {
                        convert = viewHolderWrapper.getItemView();
                        viewHolder = viewHolderWrapper.getViewHolder();
                        viewHolder.bind(listItem, position, getCount());
                        convert.setTag(viewHolderWrapper);
                    }
                }
            }
        }
        return convert;
    }
}
