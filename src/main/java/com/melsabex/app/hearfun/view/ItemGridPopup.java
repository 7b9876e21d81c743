/*
 * Shows a list of menu items as a dark grid inside a popup that drops down below an anchor view,
 * and reports the tapped item to one listener. The items list is created once and passed to
 * ListAdapter2, so addItems appends to that same list and then notifies the adapter. Nothing
 * removes items. A tap dismisses the popup before the listener runs.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.viewholder.MenuViewHolder;
import com.melsabex.app.hearfun.viewitem.MenuViewItem;
import com.melsabex.assistant.dadapter.adapter.LegacyItem;
import com.melsabex.assistant.dadapter.adapter.ListAdapter2;
import com.mfday.but.persist.hearfun.R;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.util.ScreenUtils;

public class ItemGridPopup {
    private Context context;

    private PopupWindow popup;

    private GridView grid;

    private List<MenuViewItem> items;

    private ListAdapter2 adapter;

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(LegacyItem item, int position);
    }

    public ItemGridPopup(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable, focusable and a non-null background together let a touch outside the
        // popup or the back key close it.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());

        GridView grid = new GridView(context);
        grid.setSelector(R.drawable.transparent);
        // Mostly opaque black, with alpha 0xd5 out of 0xff.
        grid.setBackgroundColor(0xd5000000);
        int padding = ScreenUtils.dpToPx(MyApplication.getInstance(), 2.0F);
        grid.setPadding(padding, padding, padding, padding);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        items = new ArrayList<MenuViewItem>();
        // MenuViewHolder is registered under key 0 for the adapter.
        SparseArray registeredViewHolders = new SparseArray<>();
        registeredViewHolders.put(0, MenuViewHolder.class);
        adapter = new ListAdapter2(context, items, registeredViewHolders, null);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (itemClickListener != null) {
                    // position indexes the same list the adapter shows, so the listener gets the
                    // item that was drawn there.
                    itemClickListener.onItemClick(items.get(position), position);
                }
            }
        });
        popup.setContentView(grid);
        this.grid = grid;
    }


    public void setColumnCount(final int count) {
        grid.setNumColumns(count);
        // columns is a static field, so the value set here applies to every MenuViewHolder, not
        // just this popup's.
        MenuViewHolder.columns = count;
    }

    public void showAt(View view) {
        // The popup is anchored just below the given view.
        popup.showAsDropDown(view);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void addItems(List<? extends MenuViewItem> items) {
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

}
