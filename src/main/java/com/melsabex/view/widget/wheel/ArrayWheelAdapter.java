/*
 * Wheel text adapter over an array, using the default plain TextView items; a CharSequence element
 * is shown as itself, any other element as its toString().
 */
package com.melsabex.view.widget.wheel;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private T[] items;

    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int i) {
        CharSequence text = null;
        // An out-of-range index yields null text.
        if (i >= 0 && i < items.length) {
            T item = items[i];
            if (item instanceof CharSequence)
                text = (CharSequence)item;
            else
                text = item.toString();
        }
        return text;
    }
}
