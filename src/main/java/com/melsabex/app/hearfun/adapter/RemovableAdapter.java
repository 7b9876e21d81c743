/*
 * List adapter that adds removal of one item by position and refreshes the list afterwards.
 */
package com.melsabex.app.hearfun.adapter;

import android.content.Context;
import android.util.SparseArray;

import com.melsabex.assistant.dadapter.core.AdapterItem;
import com.melsabex.assistant.dadapter.core.BaseViewHolder;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;

import java.util.List;

public class RemovableAdapter extends ListAdapter2 {

    public RemovableAdapter(Context context, List<? extends AdapterItem> datas, SparseArray<Class<? extends BaseViewHolder>> types, BaseViewHolder.OnItemClickListener onItemClickListener) {
        super(context, datas, types, onItemClickListener);
    }

    public void removeItem(int position) {
        // A null item list, or a position outside 0 to getCount()-1, is ignored rather than
        // thrown.
        if (null == getItems()) {
            return;
        }
        if (position < 0 || position >= getCount()) {
            return;
        }
        getItems().remove(position);
        notifyDataSetChanged();
    }
}
