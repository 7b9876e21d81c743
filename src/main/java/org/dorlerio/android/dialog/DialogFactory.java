/*
 * Builds EasyDialog instances for four kinds of content: message, custom view, input items and
 * progress. Each factory normalizes the style id to the values it accepts and maps it through
 * resolveStyle to a layout and theme. It then fills an EasyDialog.Builder and attaches the
 * caller's tag. Ids a factory does not accept are replaced by a default computed from baseCode, so
 * callers can pass any int.
 */
package org.dorlerio.android.dialog;

import android.content.Context;
import android.view.View;

import java.util.List;

public class DialogFactory {
    /**
     * Layout and style resource ids chosen for one dialog id.
     */
    static class StyleSpec {
        int layoutRes;
        int styleRes;
    }

    /**
     * Defaults are offsets from this value: +100 gives 200 for message and custom-view dialogs,
     * +200 gives 300 for item dialogs, and +400 gives 500 for progress dialogs.
     */
    private static int baseCode = 100;

    /**
     * 200/201 map to the alert layout, 300/301 to the edit layout with the edit style, 400–402 to
     * the list layout, 403–405 to the list layout without buttons, and 500/501 to the progress
     * layout. Any other id keeps the initial alert layout and style1.
     */
    private static StyleSpec resolveStyle(int id) {
        int layoutRes = DialogResources.LayoutIds.ed_alert_dialog;
        int styleRes = DialogResources.StyleIds.easy_dialog_style1;
        switch (id) {
            case 200:
            case 201:
                layoutRes = DialogResources.LayoutIds.ed_alert_dialog;
                styleRes = DialogResources.StyleIds.easy_dialog_style1;
                break;
            case 300:
            case 301:
                layoutRes = DialogResources.LayoutIds.ed_edit_dialog;
                styleRes = DialogResources.StyleIds.easy_edit_dialog_style1;
                break;
            case 400:
            case 401:
            case 402:
                layoutRes = DialogResources.LayoutIds.ed_list_dialog;
                styleRes = DialogResources.StyleIds.easy_dialog_style1;
                break;
            case 403:
            case 404:
            case 405:
                layoutRes = DialogResources.LayoutIds.ed_list_dialog_nobutton;
                styleRes = DialogResources.StyleIds.easy_dialog_style1;
                break;
            case 500:
            case 501:
                layoutRes = DialogResources.LayoutIds.ed_easy_progress_dialog;
                styleRes = DialogResources.StyleIds.easy_dialog_style1;
                break;
        }
        StyleSpec spec = new StyleSpec();
        spec.layoutRes = layoutRes;
        spec.styleRes = styleRes;
        return spec;
    }

    /**
     * @param context    上下文
     * @param id         对话框样式ID
     * @param iconRes    图标ID
     * @param title      对话框标题
     * @param customView 非null指定显示自定义View
     * @param labels     按钮文字
     * @param callback   指定点击事件
     * @param tag        对话框携带的额外参数
     */
    public static EasyDialog createCustomViewDialog(Context context, int id, int iconRes,
                                                    String title, View customView, String[] labels, EasyDialog.DialogCallback callback, Object tag) {
        // Only 200 and 201 pass through unchanged; any other id becomes 200, the alert layout.
        switch (id) {
            case 200:
            case 201:
                break;
            default:
                id = baseCode + 100;
                break;
        }
        StyleSpec spec = resolveStyle(id);
        EasyDialog dialog = new EasyDialog.Builder(context).setTheme(spec.styleRes).setLayout(spec.layoutRes)
                .setIcon(iconRes)
                .setTitle(title)
                .setCustomView(customView).setButtons(labels).setCallback(callback).build();
        // Tag is attached after build so callbacks receive it.
        if (dialog != null) {
            dialog.setTag(tag);
        }
        return dialog;
    }

    /**
     * @param context  上下文
     * @param id       对话框样式ID
     * @param iconRes  图标ID
     * @param title    对话框标题
     * @param message  对话框的文字消息
     * @param tag      对话框携带的额外参数
     */
    public static EasyDialog createProgressDialog(Context context, int id, int iconRes,
                                                  String title, String message, boolean cancelable, Object tag) {
        // Only 500 and 501 are kept, so every progress dialog uses the progress layout.
        switch (id) {
            case 500:
            case 501:
                break;
            default:
                id = baseCode + 400;
                break;
        }
        StyleSpec spec = resolveStyle(id);
        // No buttons or callback are set; cancelability is applied after build.
        EasyDialog dialog = new EasyDialog.Builder(context).setTheme(spec.styleRes).setLayout(spec.layoutRes)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message).build();
        if (dialog != null) {
            dialog.setTag(tag);
            dialog.setCancelable(cancelable);
        }
        return dialog;
    }

    /**
     * @param context  上下文
     * @param id       对话框样式ID
     * @param iconRes  图标ID
     * @param title    对话框标题
     * @param message  对话框的文字消息
     * @param labels   按钮文字
     * @param callback 指定点击事件
     * @param tag      对话框携带的额外参数
     */
    public static EasyDialog createMessageDialog(Context context, int id, int iconRes,
                                                 String title, String message, String[] labels, EasyDialog.DialogCallback callback, Object tag) {
        // Same normalization as custom-view dialogs: any id except 200 or 201 becomes 200.
        switch (id) {
            case 200:
            case 201:
                break;
            default:
                id = baseCode + 100;
                break;
        }
        StyleSpec spec = resolveStyle(id);
        EasyDialog dialog = new EasyDialog.Builder(context).setTheme(spec.styleRes).setLayout(spec.layoutRes)
                .setIcon(iconRes)
                .setTitle(title)
                .setMessage(message).setButtons(labels).setCallback(callback).build();
        if (dialog != null) {
            // Touching outside the dialog does not dismiss a message dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTag(tag);
        }
        return dialog;
    }

    /**
     * @param context  上下文
     * @param id       对话框样式ID
     * @param iconRes  图标ID
     * @param title    对话框标题
     * @param items    一系列列表项
     * @param labels   按钮文字
     * @param callback 指定点击事件
     * @param tag      对话框携带的额外参数
     */
    public static EasyDialog createListDialog(Context context, int id, int iconRes,
                                              String title, List<EasyDialog.Item> items, String[] labels, EasyDialog.DialogCallback callback, Object tag) {
        // Only 300 and 301 are kept, so every dialog from this method uses the edit-dialog layout
        // and edit style.
        switch (id) {
            case 300:
            case 301:
                break;
            default:
                id = baseCode + 200;
                break;
        }
        StyleSpec spec = resolveStyle(id);
        EasyDialog dialog = new EasyDialog.Builder(context).setTheme(spec.styleRes).setLayout(spec.layoutRes)
                .setIcon(iconRes)
                .setTitle(title)
                .setItems(items).setButtons(labels).setCallback(callback).build();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTag(tag);
        }
        return dialog;
    }
}
