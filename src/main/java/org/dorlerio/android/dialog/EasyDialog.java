/*
 * A Dialog whose content is laid out and filled by a DialogController. The nested Builder collects
 * title, message, icon, buttons, items, custom view, layout and theme into DialogParams. build
 * creates the dialog with the chosen theme and applies those params to its controller. onCreate
 * has the controller show that content, and later setter calls are forwarded to the controller.
 */
package org.dorlerio.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.List;

/**
 * 内容由 {@link DialogController} 填充的对话框
 */
public class EasyDialog extends Dialog {
    /**
     * Empty bodies for both clicks, so subclasses override only the one they need.
     */
    public abstract static class SimpleDialogCallback implements DialogCallback {
        @Override
        public void onPositiveClick(EasyDialog dialog, Object tag, Object result, int which) {
        }

        @Override
        public void onNegativeClick(EasyDialog dialog, Object tag, Object result, int which) {
        }
    }

    /**
     * Each call receives the dialog, its tag, the controller's result and the index of the clicked
     * button.
     */
    public interface DialogCallback {
        public void onPositiveClick(EasyDialog dialog, Object tag, Object result, int which);

        public void onNegativeClick(EasyDialog dialog, Object tag, Object result, int which);
    }

    /**
     * One item for an item dialog: texts, a type, an initial checked state and an input type.
     */
    public static class Item {
        public boolean checked;
        /**
         * Not set by the constructor.
         */
        public EditText input;
        public int inputType = 131073;
        public String message;
        public int itemType;
        public String negativeText;
        public String positiveText;
        public String title;
        public Item(String title, String message, String positiveText, String negativeText, int itemType, boolean checked) {
            this.title = title;
            this.message = message;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            this.itemType = itemType;
            this.checked = checked;
        }
    }

    /**
     * Setters only store values in DialogParams and return this for chaining; nothing is checked
     * until build.
     */
    public static class Builder {
        private final org.dorlerio.android.dialog.DialogController.DialogParams params;
        private int theme;

        public Builder(Context context) {
            // resolveTheme(context, 0) yields easy_dialog_style1.
            this(context, EasyDialog.resolveTheme(context, 0));
        }

        public Builder(Context context, int themeResId) {
            this.params = new org.dorlerio.android.dialog.DialogController.DialogParams(context);
            this.theme = themeResId;
        }

        /**
         * The theme goes to the Dialog constructor, so setTheme must be called before build.
         * Params are applied once the dialog has created its controller.
         */
        public EasyDialog build() {
            EasyDialog dialog = new EasyDialog(params.context, theme);
            this.params.apply(dialog.controller);
            return dialog;
        }

        public Builder setButtons(String[] labels) {
            params.buttonLabels = labels;
            return this;
        }

        public Builder setCallback(DialogCallback callback) {
            params.buttonCallback = callback;
            return this;
        }

        public Builder setCustomView(View view) {
            params.customView = view;
            return this;
        }

        public Builder setIcon(int iconId) {
            params.iconId = iconId;
            return this;
        }

        public Builder setItems(List<Item> inputItems) {
            params.inputItems = inputItems;
            return this;
        }

        public Builder setLayout(int layoutResId) {
            params.layoutId = layoutResId;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.params.title = title;
            return this;
        }
        public Builder setMessage(CharSequence message) {
            this.params.message = message;
            return this;
        }
        public Builder setTheme(int themeResId) {
            this.theme = themeResId;
            return this;
        }
    }

    private int theme;
    public static int DEFAULT_TITLE_ICON = DialogResources.MipmapIds.ed_ic_title_def;
    /**
     * Both branches return easy_dialog_style1, so the result does not depend on the arguments.
     */
    static int resolveTheme(Context context, int defaultTheme) {
        int resId = DialogResources.StyleIds.easy_dialog_style1;
        return defaultTheme == 0 ? DialogResources.StyleIds.easy_dialog_style1 : resId;
    }
    private org.dorlerio.android.dialog.DialogController controller;

    /**
     * Never set to true here, so onCreate always shows the controller's content and setTitle
     * always goes to the controller.
     */
    private boolean useSystemTitle = false;

    public EasyDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The controller is handed this dialog's window, which it fills when shown.
        this.controller = new org.dorlerio.android.dialog.DialogController(context, this, getWindow());
    }

    /**
     * The input fields' texts by item title once shown, or null; setTag's tag is not returned here.
     */
    public Object getResult() {
        return this.controller.getResult();
    }

    /**
     * Returns only what setTheme stored; build does not set this field, so it is 0 until setTheme
     * is called.
     */
    public int getTheme() {
        return this.theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.useSystemTitle) {
            this.controller.show();
        }
    }

    /**
     * Whether a button click also dismisses the dialog, after its callback.
     */
    public void setDismissOnClick(boolean dismiss) {
        this.controller.setDismissOnClick(dismiss);
    }

    public void setCustomView(View view) {
        this.controller.setCustomView(view);
        // Reattaching makes a view set after the dialog was built replace the one already in
        // place.
        this.controller.reattachCustomView();
    }

    public void setDimensions(int width, int height) {
        this.controller.setSize(width, height);
    }

    public void setMessage(CharSequence message) {
        this.controller.setMessage(message);
    }

    public void setTag(Object object) {
        this.controller.setTag(object);
    }

    /**
     * Only records the value; the dialog is not restyled.
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (this.useSystemTitle) {
            super.setTitle(title);
        } else {
            this.controller.setTitle(title);
        }
    }
}
