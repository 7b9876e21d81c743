package com.melsabex.assistant.dadapter.core;

import android.view.View;

/**
 * Listeners a list host implements for a row's own buttons. A holder reports the click through
 * {@link BaseViewHolder.OnItemClickListener#onItemClick}, which reaches the host's method.
 */
public class ItemListeners {

    /**
     * The row's delete button was clicked; the host confirms and removes the row.
     */
    public interface OnItemDeleteListener extends BaseViewHolder.OnItemClickListener<AdapterItem> {
        boolean onItemDeleteRequested(View v, AdapterItem item, int position);

        @Override
        default boolean onItemClick(View v, AdapterItem item, int position) {
            return onItemDeleteRequested(v, item, position);
        }
    }

    /**
     * The row's action button was clicked (e.g. remove from favourites).
     */
    public interface OnItemLongClickListener extends BaseViewHolder.OnItemClickListener<AdapterItem> {
        boolean onItemLongClick(View v, AdapterItem item, int position);

        @Override
        default boolean onItemClick(View v, AdapterItem item, int position) {
            return onItemLongClick(v, item, position);
        }
    }
}
