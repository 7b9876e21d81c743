// Stand-in for the fastscroll library's com.l4digital.fastscroll.FastScrollRecyclerView: a plain
// RecyclerView that keeps the fast-scroll switch but draws no scroller.
package com.l4digital.fastscroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FastScrollRecyclerView extends RecyclerView {
    private boolean fastScrollEnabled = true;

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the flag; the library's view also shows or hides its scroller.
     */
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
    }
}
