/*
 * An abstract AdapterItem that also stores one BaseViewHolder through a plain getter and setter;
 * it adds no other behavior.
 */
package com.melsabex.assistant.dadapter.adapter;

import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;

/**
 *
 * @deprecated 现Adapter完全无需使用此类组织数据结构
 */
@Deprecated
public abstract class LegacyItem extends AdapterItem {
    protected BaseViewHolder viewHolder;

    protected LegacyItem(  ) {
        super(  );
    }

    public BaseViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(BaseViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
