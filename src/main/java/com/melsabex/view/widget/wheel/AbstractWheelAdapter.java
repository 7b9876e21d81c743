/*
 * Base for wheel adapters. It keeps registered data-set observers in a list that is created on
 * first registration, and returns no empty view by default.
 */
package com.melsabex.view.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractWheelAdapter implements WheelAdapter {
    private List<DataSetObserver> observers;

    @Override
    public View getEmptyView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null){
            observers = new LinkedList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            // Unregistering before any registration does nothing.
            observers.remove(observer);
        }
    }
}
