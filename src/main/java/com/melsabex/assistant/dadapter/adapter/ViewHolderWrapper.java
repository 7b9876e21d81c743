/*
 * Pairs an inflated row view with the BaseViewHolder that built it. ListAdapter2 stores the pair
 * as the view's tag and reads the holder back when ListView recycles the view.
 */
package com.melsabex.assistant.dadapter.adapter;

import android.view.View;

import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.dadapter.core.ViewHolderProvider;

/**
 * <p>{@link ListAdapter2}中缓存{@link #viewHolder}与{@link #itemView}的视图包装类</p>
 */
public class ViewHolderWrapper implements ViewHolderProvider {
    private BaseViewHolder viewHolder;

    private View itemView;

    public ViewHolderWrapper( View view, BaseViewHolder viewHolder) {
        itemView = view;
        this.viewHolder = viewHolder;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return viewHolder;
    }

    public View getItemView(){
        return itemView;
    }
}
