/*
 * Contract between a wheel and its data: an item count, a view per index with an optional recycled
 * view, an empty view, and data-set observer registration.
 */
package com.melsabex.view.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter {
    int getItemCount();

    View getEmptyView(View convertView, ViewGroup parent);

    View getView(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver dataSetObserver);

    void unregisterDataSetObserver(DataSetObserver dataSetObserver);
}
