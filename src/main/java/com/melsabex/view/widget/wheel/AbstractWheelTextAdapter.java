/*
 * Builds wheel item views whose text comes from getItemText. Item and empty-item views are made
 * from resource ids. For an inflated layout, itemTextResource names the TextView to fill, or 0
 * means the root itself is that TextView. A recycled convertView is filled again instead of
 * creating a new view.
 */
package com.melsabex.view.widget.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    protected int itemResource;
    protected int itemTextResource;
    protected int emptyItemResource;
    /**
     * Opaque near-black in ARGB.
     */
    private int textColor = 0xFF101010;
    /**
     * The one-argument setTextSize reads this as scaled pixels.
     */
    private int textSize = 16;
    protected LayoutInflater inflater;
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        // -1 selects the plain TextView item, and the text field id 0 then means the item itself.
        this(context, -1);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int resId, int resFieldId) {
        this.context = context;
        itemResource = resId;
        itemTextResource = resFieldId;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // -1 creates a plain TextView, 0 creates no view, anything else is inflated as a layout
    private View createView(int res, ViewGroup parent) {
        View item = null;
        switch (res) {
            case -1:
                TextView text = new TextView(context);
                item = text;
                // Long text is cut with an ellipsis at the end.
                text.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 0:
                item = null;
                break;
            default:
                item = inflater.inflate(res, parent, false);
                break;
        }
        return item;
    }

    private TextView getTextView(View view, int resField) {
        TextView text = null;
        try {
            // With resField 0, a root that is not a TextView gives null and the item stays
            // unfilled. A nonzero id whose view is not a TextView fails the cast and is rethrown
            // as IllegalStateException.
            if (resField == 0 && (view instanceof TextView))
                text = (TextView)view;
            else if (resField != 0)
                text = (TextView)view.findViewById(resField);
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    "AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
        return text;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View view = null;
        // Indexes outside 0..getItemCount()-1 return null instead of a view.
        if (index >= 0 && index < getItemCount()) {
            if (convertView == null) {
                convertView = createView(itemResource, parent);
            }
            TextView text = getTextView(convertView, itemTextResource);
            if (text != null) {
                CharSequence itemText = getItemText(index);
                if (itemText == null)
                    itemText = "";
                text.setText(itemText);
                // Only the built-in TextView gets the default styling; inflated layouts keep their
                // own.
                if (itemResource == -1)
                    configureTextView(text);
            }
            view = convertView;
        }
        return view;
    }

    @Override
    public View getEmptyView(View convertView, ViewGroup parent) {
        View view;
        if (convertView == null)
            view = createView(emptyItemResource, parent);
        else
            view = convertView;
        // emptyItemResource starts at 0, so without a convertView the empty view is null.
        if (emptyItemResource == -1 && (view instanceof TextView))
            configureTextView((TextView)view);
        return view;
    }

    protected abstract CharSequence getItemText(int i);

    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.LEFT);
        view.setTextSize(textSize);
        // Pixel padding: 20 left and right, 10 top and bottom.
        view.setPadding(20, 10, 20, 10);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
