// Stand-in for the toast library's com.toast.lib.core.IToast.
package com.toast.lib.core;

import android.view.View;

public interface IToast {

    /** 0 short, 1 long. */
    IToast setDuration(int duration);

    IToast setView(View view);

    void show();
}
