/*
 * Holds the item list and the table from view type to holder class, shared by the ListView and
 * RecyclerView adapters. It answers count, item, id, view type and enabled queries with range
 * checks. createViewHolder instantiates the registered BaseViewHolder class by reflection and
 * gives it the click listener, tag and context. It then inflates the holder's item view and wraps
 * it as a ViewHolderWrapper for adapter type 1 or an ItemViewHolder for type 2.
 */
package com.melsabex.assistant.dadapter.core;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.melsabex.assistant.dadapter.adapter.ViewHolderWrapper;
import com.melsabex.assistant.dadapter.log.ErrorLogger;
import com.melsabex.assistant.dadapter.recyclerview.ItemViewHolder;

import java.util.List;

/**
 * <p>适配器实现代理，被{@link android.widget.ListAdapter}和{@link android.support.v7.widget.RecyclerView.Adapter}委托进行实现。</p>
 *
 */
public class AdapterDelegate{
    private List<? extends AdapterItem> items;

    private Context context;

    private LayoutInflater inflater;

    /**
     * Keys are the values returned by AdapterItem.getViewType; each class needs an accessible
     * no-argument constructor for newInstance.
     */
    private SparseArray<Class<? extends BaseViewHolder>> viewHolderTypes;

    private BaseViewHolder.OnItemClickListener itemClickListener;

    /**
     * Copied into a holder only when it is created, so a later setTag reaches only holders created
     * afterwards.
     */
    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public AdapterDelegate(Context context,
                           List<? extends AdapterItem> items,
                           SparseArray<Class<? extends BaseViewHolder>> viewHolderTypes,
                           BaseViewHolder.OnItemClickListener itemClickListener){
        this.items=items;
        this.context=context;
        this.viewHolderTypes=viewHolderTypes;
        this.itemClickListener= itemClickListener;
        inflater=LayoutInflater.from(context);
    }

    public List<? extends AdapterItem> getItems(){
        return items;
    }

    /**
     * 根据adapter的itemViewType来获取ViewHolder类型
     * @param itemViewType
     * @return
     */
    public Class<? extends BaseViewHolder> getViewHolderClass(int itemViewType){
        // Returns null for a view type that has no registered class.
        return viewHolderTypes.get(itemViewType );
    }

    /**
     * 根据holder的itemViewType和adapter的itemViewType来获取ViewHolder
     * @param adapterType
     * @param itemViewType
     * @return
     * @throws IllegalArgumentException 如果adapterType不是1或者2的时候，抛出这个异常
     */
    public ViewHolderProvider createViewHolder( int adapterType, int itemViewType ) {
        return createViewHolder(viewHolderTypes,adapterType, itemViewType);
    }

    /**
     * 根据holder的itemViewType和adapter的itemViewType来获取ViewHolder
     * @param adapterType
     * @param itemViewType
     * @return
     * @throws IllegalArgumentException 如果adapterType不是1或者2的时候，抛出这个异常
     */
    public ViewHolderProvider createViewHolder(SparseArray<Class<? extends BaseViewHolder>> viewTypes, int adapterType, int itemViewType) {
        ViewHolderProvider viewHolderProvider = null;

        BaseViewHolder viewHolder=null;
        try {
          // An unregistered type makes get return null, and the resulting NullPointerException is
          // caught here like any constructor failure. Every such failure is logged and ends in a
          // null return.
          viewHolder= viewTypes.get( itemViewType ).newInstance();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        if(null!=viewHolder){
            // The listener, tag and context are set before getItemView runs below, so the holder's
            // initView can already use the context.
            viewHolder.setOnItemClickListener(itemClickListener );
            viewHolder.setTag(tag);
            viewHolder.setContext(context);
        }else {
            return null;
        }

        // The holder is instantiated and its view inflated before adapterType is checked, so an
        // unsupported type throws only after that work.
        if(1 ==adapterType){
            // ListView
            viewHolderProvider= new ViewHolderWrapper(viewHolder.getItemView(inflater), viewHolder);
        }else if(2 ==adapterType){
            // RecyclerView
            viewHolderProvider= new ItemViewHolder( viewHolder.getItemView(inflater),viewHolder);
        }else{
            throw new IllegalArgumentException("the ViewHolder type is not support.[type="
                    +adapterType +",should be in{1,2}]");
        }

        return viewHolderProvider;
    }


    public int getCount() {
        // A null list counts as empty, which keeps every range check below safe.
        return items==null?0:items.size();
    }


    public AdapterItem getItem(int position) {
        return position<0||getCount()<=position?null:items.get(position);
    }


    public long getItemId(int position) {
        // Out of range, the position itself is returned as the id; for example, position 5 in a
        // three-item list gives id 5.
        return position<0||getCount()<=position?position:items.get(position).getViewId();
    }

    public int getItemViewType(int position) {
        // Out of range gives view type 0.
        return position<0||getCount()<=position?0:items.get(position).getViewType();
    }

    public int getViewTypeCount() {
        return viewHolderTypes ==null?0: viewHolderTypes.size();
    }


    public boolean isEnabled(int position) {
        // Out-of-range positions are reported as disabled; in-range ones follow the item's
        // clickable flag.
        return position < 0 || position >= getCount() ? false : items.get(position).isClickable();
    }

}
