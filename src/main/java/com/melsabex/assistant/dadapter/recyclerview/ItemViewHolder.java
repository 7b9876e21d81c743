/*
 * Pairs a RecyclerView row view with the BaseViewHolder behind it, so adapter code can reach that
 * holder through ViewHolderProvider.
 */
package com.melsabex.assistant.dadapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.dadapter.core.ViewHolderProvider;

public class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderProvider {

    /**
     * Set once in the constructor and handed back as is by getViewHolder.
     */
    private BaseViewHolder item;

    public ItemViewHolder(View itemView, BaseViewHolder item) {
        super(itemView);
        this.item = item;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return item;
    }
    public View getItemView() {
        return itemView;
    }
}
