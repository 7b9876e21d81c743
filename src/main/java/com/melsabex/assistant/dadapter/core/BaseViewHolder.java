package com.melsabex.assistant.dadapter.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * <p>用于管理视图和绑定视图的类，定位于进行视图控件缓存和和数据绑定时使用的方法</p>
 *
 * @param <T> ListItem的实现Item,必须是该类的子类
 */
public abstract class BaseViewHolder<T extends AdapterItem> implements
        View.OnClickListener, View.OnLongClickListener {
    protected Context context;
    protected View itemView = null;
    protected T item;
    protected int position;
    protected OnItemClickListener itemClickListener;
    private Object tag;

    /**
     * ViewHolder中的单击监听
     */
    public interface OnItemClickListener<T extends AdapterItem> {
        /**
         * 条目上的单击
         *
         * @param v        单击的条目的视图
         * @param listItem 单击的条目的ListItemView的实现子类
         * @param position 单击的条目的位置
         * @return
         */
        boolean onItemClick(View v, T listItem, int position);
    }

    /**
     * 创建条目的视图，返回null时使用{@link #getLayoutId()}的布局创建
     *
     * @return 创建好的条目视图
     */
    protected abstract View createItemView();

    /**
     * 用来初始化视图的方法，这一方法只回被执行一次
     * 在初始化方法中把需要通过findviewById()的视图缓存
     *
     * @param convertView 条目的视图
     */
    protected abstract void initView(View convertView);

    /**
     * 获取该类的视图，首次调用时创建并初始化
     *
     * @return 该类的视图
     */
    public View getItemView(LayoutInflater mInflater) {
        // The view is cached once non-null, so createItemView and initView run only once per
        // holder.
        if (itemView != null) {
            return itemView;
        }
        View view = createItemView();
        int layoutId = getLayoutId();
        // Inflated without a parent, so the layout root's XML layout parameters are not applied.
        // With no inflater and no custom view, initView receives null.
        if (mInflater != null && view == null) {
            view = mInflater.inflate(layoutId, null);
        }
        itemView = view;
        initView(itemView);

        return itemView;
    }

    /**
     * 设置Item的上下文
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 数据绑定的方法，记录绑定的条目及其位置
     *
     * @param listItem 界面展示条目的数据源
     * @param position 条目的位置---注意，RecyclerView可能会出现多次回调同一item
     * @param count 当前列表拥有的总项数
     * @param payloads 因局部更新而造成的bindViewHolder的回调
     */
    public void bind(T listItem, int position, int count,  Object... payloads) {
        // Subclasses that override bind should call this, because onClick reports the item and
        // position stored here.
        this.item = listItem;
        this.position = position;
    }

    /**
     * 设置item点击事件的监听器
     *
     * @param listener 监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置Tag 提供给使用者，用于内部通过tag标记Item或ViewHolder
     * @param tag
     */
    public void setTag(Object tag) {
        this.tag=tag;
    }

    /**
     * 获取各Layout XML 的布局ID的方法
     *
     * @return 布局Id
     */
    protected abstract int getLayoutId();

    /**
     * 获得单击监听器
     *
     * @return内部持有的单击监听器
     */
    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * 获取tag 一般在监听器中使用
     * @return
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 获取该ViewHolder中的ListItem（即绑定到本类的item）
     *
     * @return
     */
    public AdapterItem getItem() {
        return item;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // Reports the item and position from the latest bind. The listener's return value is
            // ignored.
            itemClickListener.onItemClick(v, item, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so long clicks are not consumed.
        return false;
    }
}
