/*
 * Holds the settings for one EasyDialog window and, when show is called, loads a layout into that
 * window and fills its title, icon, input fields, list, message, custom view and button row from
 * those settings. DialogParams gathers the settings and apply copies them in, so apply and the
 * other setters must run before show, because setupViews reads the fields only once. A button
 * click travels as a Message to the nested ButtonHandler, which either calls the callback's
 * onPositiveClick with the dialog's current result or dismisses the dialog. A list item click
 * calls onNegativeClick directly. The title, message and icon setters also update their views, but
 * only once show has found those views.
 */
package org.dorlerio.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogController {

	private Context context;

	private Window window;

	private CharSequence title;

	private CharSequence message;

	private List<EasyDialog.Item> inputItems;

	private int textGravity = Gravity.CENTER;

	private boolean[] checkedStates;

	private int checkedIndex = 0;

	private Drawable icon;

	private int iconId;

	private int layoutId;

	private ListAdapter listAdapter;

	private ButtonHandler handler;

	private SparseArray<Object> buttons;

	private int choiceMode;

	private String[] listItems;

	private TextView titleView;

	private TextView messageView;

	private View customView;

	private ImageView iconView;

	private EasyDialog.DialogCallback itemCallback;

	private ListView listView;

	private Object result;

	private int width = LayoutParams.WRAP_CONTENT;

	private int height = LayoutParams.WRAP_CONTENT;

	private boolean dismissOnClick;

	/**
	 * Defaults: an iconId of -1 makes setupTitle fall back to the icon drawable or hide the icon,
	 * and the layout stays ed_alert_dialog unless setLayoutId changes it. The handler keeps only
	 * weak references to the dialog and the tag.
	 */
	public DialogController(Context context, EasyDialog dialog, Window window) {
		this.context = context;
		this.window = window;
		this.handler = new ButtonHandler(dialog);
		this.buttons = new SparseArray<Object>();
		iconId = -1;
		layoutId = DialogResources.LayoutIds.ed_alert_dialog;
		this.dismissOnClick = false;
		textGravity = Gravity.CENTER;
	}

	/**
	 * The steps run in a fixed order: title, input fields, list, message, custom view, then
	 * buttons. Both setupInputFields and the custom view step clear contentPanel, so a custom view
	 * replaces any input fields added just before it.
	 */
	private void setupViews() {

		boolean hasTitle = setupTitle();
		// The top panel is hidden only when setupTitle showed neither title text nor an icon.
		if (!hasTitle) {
			View titlePanel = window.findViewById(DialogResources.ViewIds.topPanel);
			if (titlePanel != null) {
				titlePanel.setVisibility(View.GONE);
			}
		}

		if (inputItems != null && inputItems.size() > 0) {
			setupInputFields();
		}

		if ((listItems != null && listItems.length > 0)
				|| listAdapter != null) {
			setupListView();
		}

		if (message != null) {
			messageView = (TextView) window.findViewById(DialogResources.ViewIds.messageTextView);
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
			adjustContentHeight();
		}

		if (customView != null) {
			// The view is detached from its old parent first because addView rejects a child that
			// already has a parent, for example a view reused for a second showing.
			ViewParent parent = customView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(customView);
			}
			LinearLayout container = (LinearLayout) window
					.findViewById(DialogResources.ViewIds.contentPanel);
			container.removeAllViews();
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			container.addView(customView, lp);
		}

		setupButtons();

	}

	/**
	 * measure(0, 0) measures with an unspecified size, which gives the height the content wants.
	 * The cap is the screen height minus the status bar and a fixed 108.67 dp. Example: a 1920 px
	 * screen, a 72 px status bar and 326 px of padding give a cap of 1522, so a panel measured at
	 * 1800 gets height 1522. Shorter content keeps its own height.
	 */
	private void adjustContentHeight() {
		LinearLayout customPanel = (LinearLayout) window
				.findViewById(DialogResources.ViewIds.contentPanel);
		customPanel.measure(0, 0);
		int contentHeight = customPanel.getMeasuredHeight();
		int screenHeight = DisplayUtils.getScreenSize(context)[1];
		int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
		int padding = DisplayUtils.dpToPx(context, 108.67f);
		int maxHeight = screenHeight - statusBarHeight - padding;
		if (contentHeight > maxHeight) {
			ViewGroup.LayoutParams lp = customPanel.getLayoutParams();
			lp.height = maxHeight;
		}
	}

	/**
	 * Returns true when title text or an icon was shown. It returns false without touching any
	 * view when the layout has no title text view.
	 */
	private boolean setupTitle() {

		boolean hasTitle = false;

		titleView = (TextView) window.findViewById(DialogResources.ViewIds.titleTextView);

		if (titleView == null) {
			return hasTitle;
		}

		iconView = (ImageView) window.findViewById(DialogResources.ViewIds.iconImageView);

		if (title != null) {
			titleView.setText(title);
			hasTitle = true;
		} else {
			if (titleView != null) {
				titleView.setVisibility(View.GONE);
			}
		}

		// A positive resource id takes precedence over the icon drawable. Without either, the icon
		// is hidden. A layout without an icon view shows neither.
		if (iconId > 0 && iconView != null) {
			iconView.setImageResource(iconId);
			hasTitle = true;
		} else if (icon != null && iconView != null) {
			iconView.setImageDrawable(icon);
			hasTitle = true;
		} else {
			if (iconView != null) {
				iconView.setVisibility(View.GONE);
			}
		}

		return hasTitle;
	}

	/**
	 * 设置对话框的按钮
	 */
	private void setupButtons() {

		// Buttons are built in SparseArray key order from the entries stored by setButtons. Each
		// one is equal-width through weight 1 and is tagged with its Message. With no entries, the
		// panel and its divider line are hidden.
		LinearLayout buttonPanel = (LinearLayout) window
				.findViewById(DialogResources.ViewIds.buttonPanel);

		if (buttons.size() <= 0 || buttonPanel == null) {
			if (buttonPanel != null) {
				View line = window.findViewById(DialogResources.ViewIds.line);
				if (line != null) {
					line.setVisibility(View.GONE);
				}
				buttonPanel.setVisibility(View.GONE);
			}
			return;
		}
		int buttonCount = buttons.size();

		buttonPanel.removeAllViews();

		LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lp.weight = 1.f;

		for (int i = 0; i < buttonCount; i++) {

			Object[] param = (Object[]) buttons.get(buttons.keyAt(i));
			String text = (String) param[0];

			Button button = new Button(context);
			button.setText(text);
			button.setSingleLine(true);
			button.setOnClickListener(buttonClickListener);
			button.setTag(param[1]);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
					.getResources().getDimension(DialogResources.DimenIds.ed_button_text_size));
			button.setEllipsize(TruncateAt.END);
			button.setTextColor(Color.rgb(0, 124, 255));
			button.setGravity(Gravity.CENTER);

			// The background depends on position. A lone button gets the single shape. Otherwise
			// the first is left, the last is right and any between are middle. Example: 3 buttons
			// give left, middle, right; 2 give left, right.
			if (i == 0 && 1 == buttonCount) {
				button.setBackgroundResource(DialogResources.DrawableIds.ed_single_btn_selector);
			} else if (i == 0) {
				button.setBackgroundResource(DialogResources.DrawableIds.ed_left_btn_selector);
			} else if (i > 0 && buttonCount > 2 && i < buttonCount - 1) {
				button.setBackgroundResource(DialogResources.DrawableIds.ed_middle_btn_selector);
			} else if (buttonCount - 1 == i) {
				button.setBackgroundResource(DialogResources.DrawableIds.ed_right_btn_selector);
			}
			int padding = 10;
			button.setPadding(padding, padding, padding, padding);
			buttonPanel.addView(button, lp);

			// A 1 px divider is added after every button except the last, so 3 buttons get 2
			// dividers.
			View lineView = new View(context);
			lineView.setBackgroundColor(Color.parseColor("#b2b2b2"));
			if (i < buttonCount - 1 && buttonCount > 1) {
				buttonPanel.addView(lineView, new LayoutParams(1,
						LayoutParams.MATCH_PARENT));
			}
		}

		buttonPanel.setVisibility(View.VISIBLE);

	}

	/**
	 * 添加自定义的文本输入框
	 */
	private void setupInputFields() {

		// Each Item yields an optional label, shown when checked is true, and an ExpandEditText.
		// The field is stored back into item.input so getResult can read its text later.
		LinearLayout contentPanel = (LinearLayout) window
				.findViewById(DialogResources.ViewIds.contentPanel);

		if (contentPanel == null) {
			return;
		}

		if (inputItems.size() > 0) {
			int count = inputItems.size();
			contentPanel.removeAllViews();

			for (int i = 0; i < count; i++) {
				EasyDialog.Item item = inputItems.get(i);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL;

				if (item.checked) {
					TextView titleTextView = new TextView(context);
					titleTextView.setText(item.message);
					titleTextView.setLayoutParams(lp);
					contentPanel.addView(titleTextView);
				}

				// This LayoutParams object was already given to the label above, so these width,
				// height and margin changes apply to that label too.
				lp.width = LayoutParams.MATCH_PARENT;
				lp.height = DisplayUtils.dpToPx(context, 40);
				lp.leftMargin = DisplayUtils.dpToPx(context, 5);
				lp.rightMargin = DisplayUtils.dpToPx(context, 5);

				ExpandEditText input = new ExpandEditText(context);
				input.setBackgroundResource(DialogResources.DrawableIds.ed_dialog_edittext_bg);
				input.setTextSize(TypedValue.COMPLEX_UNIT_PX, context
						.getResources().getDimension(DialogResources.DimenIds.ed_widget_text_height));
				input.setHintTextColor(Color.parseColor("#a0a0a0"));
				input.setGravity(Gravity.TOP | Gravity.LEFT);
				input.setTextColor(Color.parseColor("#646464"));
				input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				input.setPadding(DisplayUtils.dpToPx(context, 5),
						DisplayUtils.dpToPx(context, 10),
						DisplayUtils.dpToPx(context, 5),
						DisplayUtils.dpToPx(context, 10));
				// Item fields map as follows: inputType is the input type, positiveText is the
				// hint, and negativeText is the starting text with the cursor placed at its end.
				input.setInputType(item.inputType);
				if (!TextUtils.isEmpty(item.positiveText)) {
					input.setHint(item.positiveText);
				}
				// Example: an itemType of 3 gives a 3-line field; 0 or 1 gives a single-line
				// field.
				if (item.itemType > 1) {
					input.setLines(item.itemType);
				} else {
					input.setLines(1);
					input.setSingleLine(true);
				}

				if (!TextUtils.isEmpty(item.negativeText)) {
					input.setText(item.negativeText);
					input.setSelection(item.negativeText.length());
				}
				input.setLayoutParams(lp);
				item.input = input;
				contentPanel.addView(input);
			}

			contentPanel.setVisibility(View.VISIBLE);
		} else {
			contentPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置显示列表对话框
	 */
	private void setupListView() {

		// The ListView is looked up once and cached. A supplied listAdapter is used as it is: only
		// the choice mode is set and no click listener is attached. Otherwise an ArrayAdapter over
		// listItems is built. A choiceMode outside 400 to 405 leaves both adapter and listener
		// null.
		if (listView == null) {
			listView = (ListView) window.findViewById(DialogResources.ViewIds.listView);
			if (listView == null) {
				return;
			}
		}

		listView.setSelector(DialogResources.DrawableIds.ed_poplist_selector);

		ArrayAdapter<CharSequence> adapter = null;
		OnItemClickListener listener = null;

		// 402/404: 多选, 401/403: 单选, 400/405: 普通列表
		if (402 == choiceMode || 404 == choiceMode) {

			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			if (listAdapter != null) {

				listView.setAdapter(listAdapter);
				return;
			}

			adapter = new ArrayAdapter<CharSequence>(context,
					android.R.layout.select_dialog_multichoice, android.R.id.text1, listItems) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {

					View view = super.getView(position, convertView, parent);

					// Rows re-apply checkedStates to the ListView as they are bound, which is how
					// the starting checks appear.
					if (checkedStates != null && checkedStates.length > position) {
						if (checkedStates[position]) {
							listView.setItemChecked(position, true);
						}
					}

					return view;
				}
			};

			listener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					boolean state = false;
					if (checkedStates != null
							&& checkedStates.length > position) {
						// This toggles the array passed to setListItems in place, so the caller's
						// array follows the current checks.
						checkedStates[position] = !checkedStates[position];
						state = checkedStates[position];
					}

					// The callback receives [label, new state]. Example: tapping unchecked "B" at
					// position 1 sends ["B", true] and 1. Item clicks use onNegativeClick, leaving
					// onPositiveClick to buttons.
					Object[] result = new Object[2];
					result[0] = listItems[position];
					result[1] = state;

					if (itemCallback != null) {
						itemCallback.onNegativeClick(handler.getDialog(),
								handler.getTag(), result, position);
					}
				}
			};

		} else if (401 == choiceMode || 403 == choiceMode) {

			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			if (listAdapter != null) {

				listView.setAdapter(listAdapter);
				return;
			}

			adapter = new ArrayAdapter<CharSequence>(context,
					DialogResources.LayoutIds.ed_select_dialog_singlechoice, android.R.id.text1, listItems) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {

					View view = super.getView(position, convertView, parent);

					if (checkedStates != null
							&& checkedStates.length > position) {
						if (checkedStates[position]) {

							// When a bound row is marked true, the entry at the previous
							// checkedIndex is cleared in both the ListView and the array. This
							// keeps at most one true entry, moving it to the last such row bound.
							// checkedIndex starts at 0.
							listView.setItemChecked(checkedIndex, false);
							checkedStates[checkedIndex] = false;

							listView.setItemChecked(position, true);
							checkedIndex = position;
						}
					}

					return view;
				}
			};

			listener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					boolean state = false;
					// The previous index is cleared before the tapped row is toggled. Example:
					// with checkedIndex 2, tapping row 4 sets [2] false and [4] true. Tapping row
					// 2 again clears it and then toggles it back to true.
					if (checkedStates != null
							&& checkedStates.length > position) {

						// 当前项
						checkedStates[checkedIndex] = false;

						// 选中项
						checkedStates[position] = !checkedStates[position];
						checkedIndex = position;
						state = checkedStates[position];
					}

					Object[] result = new Object[2];
					result[0] = listItems[position];
					result[1] = state;

					if (itemCallback != null) {
						itemCallback.onNegativeClick(handler.getDialog(),
								handler.getTag(), result, position);
					}
				}
			};

		} else if (400 == choiceMode || 405 == choiceMode) {

			// In a plain list the callback receives only the label string, not a pair.
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

			if (listAdapter != null) {

				listView.setAdapter(listAdapter);
				return;
			}

			adapter = new ArrayAdapter<CharSequence>(context,
					android.R.layout.select_dialog_item, android.R.id.text1,
					listItems);

			listener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (itemCallback != null) {
						itemCallback.onNegativeClick(handler.getDialog(),
								handler.getTag(), listItems[position], position);
					}
				}
			};
		}

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);

	}

	/**
	 * requestFeature must come before setContentView, which Android enforces. setupViews runs last
	 * because it looks up views inside the layout just set. Gravity here places the window on
	 * screen.
	 */
	public void show() {

		window.requestFeature(Window.FEATURE_NO_TITLE);

		window.setContentView(layoutId);
		window.setLayout(width, height);

		WindowManager.LayoutParams wmlp = window.getAttributes();

		wmlp.gravity = textGravity;

		window.setAttributes(wmlp);

		setupViews();
	}

	/**
	 * Before show, iconView is null and only the field changes. Afterwards, a positive id replaces
	 * the image, 0 hides the view, and a negative id leaves the view as it is.
	 */
	public void setIconId(int iconId) {
		System.out.println("ICON_ID=" + iconId);
		this.iconId = iconId;
		if (iconView != null) {
			if (iconId > 0) {
				iconView.setImageResource(this.iconId);
			} else if (iconId == 0) {
				iconView.setVisibility(View.GONE);
			}
		}
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * A null drawable only clears the field; the view keeps its current image.
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
		if (iconView != null && this.icon != null) {
			iconView.setImageDrawable(icon);
		}
	}

	public void setCustomView(View view) {
		this.customView = view;
	}

	public void setAdapter(ListAdapter adapter) {
		this.listAdapter = adapter;
	}

	public void setTitle(CharSequence title) {
		this.title = title;

		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * The handler holds the tag by WeakReference, so it can be collected unless the caller
	 * keeps another reference.
	 */
	public void setTag(Object tag) {
		// Only the weak reference is replaced. The earlier tag is no longer reachable through the
		// handler.
		handler.setTag(tag);
	}

	public void setInputItems(List<EasyDialog.Item> items) {
		this.inputItems = items;
	}

	public void setItemCallback(EasyDialog.DialogCallback itemCallback) {
		this.itemCallback = itemCallback;
	}

	public void setDismissOnClick(boolean dismiss) {
		this.dismissOnClick = dismiss;
	}

	/**
	 * Label i gets a Message whose what is i and whose obj is the callback, and ButtonHandler
	 * passes i to onPositiveClick as the button index. Indices start at 0, so they never equal
	 * BUTTON_POSITIVE (-1), the dismiss code. Without a callback the tag is null and a click only
	 * dismisses, and only when dismissOnClick is set. Keys are indices, so a later call overwrites
	 * the same positions.
	 */
	public void setButtons(String[] labels, EasyDialog.DialogCallback callback) {

		this.itemCallback = callback;

		if (labels != null) {

			for (int i = 0; i < labels.length; i++) {

				Object[] params = new Object[2];
				Message message = null;
				if (callback != null) {
					message = handler.obtainMessage(i, callback);
				}
				params[0] = labels[i];
				params[1] = message;
				buttons.put(i, params);
			}

		}
	}

	/**
	 * 设置数据项列表
	 * 
	 * @param items
	 *            数据项
	 * @param checkedStates
	 *            选中状态
	 */
	public void setListItems(String[] items, boolean[] checkedStates,
			int choiceMode) {
		// The array is kept by reference; list clicks write their checks into it.
		this.listItems = items;
		this.choiceMode = choiceMode;
		this.checkedStates = checkedStates;
	}

	/**
	 * Repeats the custom view step of setupViews but skips quietly when the layout has no
	 * contentPanel, so it can re-place the view after show.
	 */
	public void reattachCustomView() {
		// 对现有的自定义视图重新设置
		if (customView != null) {

			ViewParent parent = customView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(customView);

			}
			LinearLayout container = (LinearLayout) window
					.findViewById(DialogResources.ViewIds.contentPanel);
			if (container != null) {
				container.removeAllViews();
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				container.addView(customView, lp);// 重新添加
			}
		}
	}

	/**
	 * 重新设置对话框显示的布局
	 */
	public void setLayoutId(int layoutResId) {
		this.layoutId = layoutResId;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		// After show, a message set later still becomes visible, even if none was given at first.
		if (messageView != null) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
	}

	/**
	 * A non-null result is returned first. Otherwise, when input items exist, each item's title
	 * maps to the current text of its field, which needs show to have created item.input. A
	 * repeated title keeps the last item's text. Example: items "name" and "age" give {name=...,
	 * age=...}. With neither, the result is null.
	 */
	public Object getResult() {

		Object ret = null;
		if (result != null) {
			return result;
		} else if (inputItems != null) {
			Map<String, String> map = new HashMap<String, String>();
			for (EasyDialog.Item item : inputItems) {
				map.put(item.title,
						item.input.getText().toString());
			}
			ret = map;
		}
		return ret;
	}

	/**
	 * 当按钮点击事件发生时的内部处理
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Message.obtain copies the tag's Message because a Message can be sent only once.
			// Sending the copy leaves the stored one usable for later clicks.
			Message message = (Message) view.getTag();
			if (message != null) {
				Message.obtain(message).sendToTarget();
			}
			// 最后由该handler关闭掉对话框
			if (dismissOnClick) {
				// Posted after the callback's message on the same handler, so the callback runs
				// before the dismissal.
				handler.obtainMessage(DialogInterface.BUTTON_POSITIVE)
						.sendToTarget();
			}
		}
	};

	public void setChoiceMode(int choiceMode) {
		this.choiceMode = choiceMode;
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that built the
	 * controller. Weak references let the dialog and tag be collected while messages are still
	 * pending.
	 */
	private static final class ButtonHandler extends Handler {

		private WeakReference<EasyDialog> dialogRef;
		private WeakReference<Object> tagRef;

		public ButtonHandler(EasyDialog dialog) {
			dialogRef = new WeakReference<EasyDialog>(dialog);
		}

		public Object getTag() {
			return tagRef == null ? null : tagRef.get();
		}

		public void setTag(Object tag) {
			this.tagRef = new WeakReference<Object>(tag);
		}

		public EasyDialog getDialog() {
			return dialogRef.get();
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
				// BUTTON_POSITIVE is used only as the dismiss signal; every other what value is a
				// button index from setButtons.
				dialogRef.get().dismiss();
				break;
			default:
				// 触发回调事件
				EasyDialog.DialogCallback callback = (EasyDialog.DialogCallback) msg.obj;
				// The result is read at click time through the dialog's getResult, so it holds the
				// text typed so far.
				callback.onPositiveClick(dialogRef.get(),
						(tagRef == null ? null : tagRef.get()),
						dialogRef.get().getResult(), msg.what);
				break;
			}
		}
	}

	/**
	 * A plain holder of dialog options. apply copies the set ones into a controller before it is
	 * shown.
	 */
	public static class DialogParams {

		public boolean dismissOnClick;

		public Drawable icon;

		public int iconId;

		public CharSequence title;

		public CharSequence message; // 不是列表项和输入框的文本

		public List<EasyDialog.Item> inputItems; // 输入框

		public boolean[] checkedStates;

		public String[] listItems; // 列表项

		public ListAdapter adapter;

		public int choiceMode;

		public View customView; // 自定义的视图

		public EasyDialog.DialogCallback buttonCallback; // 按钮回调

		public String[] buttonLabels; // 对话框按钮标签

		public Context context;

		public int layoutId;

		public DialogParams(Context context) {
			this.context = context;
		}

		/**
		 * iconId defaults to 0, so setIconId runs unless it is set negative. layoutId is passed on
		 * as the layout id when positive. buttonCallback also becomes the item callback for list
		 * clicks.
		 */
		public void apply(DialogController controller) {
			if (controller == null) {
				return;
			}

			if (icon != null) {
				controller.setIcon(icon);
			}
			if (iconId >= 0) {
				controller.setIconId(iconId);
			}
			if (title != null) {
				controller.setTitle(title);
			}
			if (message != null) {
				controller.setMessage(message);
			}
			if (layoutId > 0) {
				controller.setLayoutId(layoutId);
			}
			// The choice mode reaches the controller here only together with non-empty list items.
			// The adapter branch below sets it separately for an adapter-only list.
			if (listItems != null && listItems.length > 0) {
				controller.setListItems(listItems, checkedStates, choiceMode);
			}
			if (customView != null) {
				controller.setCustomView(customView);
			}
			if (adapter != null) {
				controller.setAdapter(adapter);
				controller.setChoiceMode(choiceMode);
			}
			controller.setDismissOnClick(dismissOnClick);
			// Passed even when null, so applying params with no input items clears any the
			// controller already held.
			controller.setInputItems(inputItems);
			controller.setButtons(buttonLabels, buttonCallback);
			controller.setItemCallback(buttonCallback);
		}

	}

}
