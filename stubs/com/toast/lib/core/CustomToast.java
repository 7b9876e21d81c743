// Stand-in for the toast library's com.toast.lib.core.CustomToast: shows through android.widget.Toast.
package com.toast.lib.core;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class CustomToast implements IToast {
    private final Toast toast;

    public CustomToast(Context context) {
        toast = new Toast(context);
    }

    @Override
    public IToast setDuration(int duration) {
        toast.setDuration(duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return this;
    }

    @Override
    public IToast setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public void show() {
        // Android's Toast throws here unless setView was called first.
        toast.show();
    }
}
