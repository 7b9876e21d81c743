/*
 * An EditText whose right compound drawable acts as a clear button, visible while it has focus and
 * holds text. Tapping that drawable empties the field unless a ClearCallBack refuses. A positive
 * maxCharCount caps the length: over-long input is rolled back and the remaining count is
 * reported. The view registers itself as its own focus listener and text watcher, and those two
 * callbacks drive both the icon and the cap.
 */
package org.dorlerio.android.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class ExpandEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
	public interface TextChangeCallBack {
		public void onCountChanged(int maxCount, int remainCount);
	}

	/**
	 * Taken from the XML right drawable, or a default selector when none is set.
	 */
	private Drawable clearIcon;
	private boolean clearable;
	private boolean emptyAnimation;
	private boolean focused;
	private String lastText;
	/**
	 * Values of 0 or below, including the default -1, mean no cap.
	 */
	private int maxCharCount;
	private TextChangeCallBack textChangeCallBack;
	public interface ClearCallBack {
		public boolean shouldClear(ExpandEditText editText);
	}
	private ClearCallBack clearCallBack;

	public ExpandEditText(Context context) {
		this(context, null);
	}

	public ExpandEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ExpandEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}


	private void initAttributes(Context context, AttributeSet attrs) {
		// Index 2 of getCompoundDrawables is the right-hand drawable.
		this.clearIcon = getCompoundDrawables()[2];
		TypedArray ta = context.obtainStyledAttributes(attrs, DialogResources.StyleableIds.ExpandEditText);
		this.clearable = ta.getBoolean(DialogResources.StyleableIds.ExpandEditText_isShowClearButton, true);
		this.emptyAnimation = ta.getBoolean(DialogResources.StyleableIds.ExpandEditText_isShowEmptyAnimation, true);
		this.maxCharCount = ta.getInt(DialogResources.StyleableIds.ExpandEditText_maxCharCount, -1);
		ta.recycle();
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(DialogResources.DrawableIds.ed_delete_selector);
		}
		// Bounds are set explicitly because setCompoundDrawables, unlike the intrinsic-bounds
		// variant, draws with whatever bounds the drawable already has.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		// Registers itself as the focus listener, so a later setOnFocusChangeListener from outside
		// replaces this behaviour.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/**
	 * The other three drawables are kept, and clearable set to false hides the icon whatever is
	 * asked.
	 */
	private void setClearIconVisible(boolean visible) {
		Drawable icon = visible ? clearIcon : null;
		if (!this.clearable) {
			icon = null;
		}
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], icon, getCompoundDrawables()[3]);
	}

	public void afterTextChanged(Editable s) {

	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * With a cap of 10 and a paste producing 12 characters, remain is -2, so the text is reset to
	 * the last accepted text, or its first 10 characters. That setText fires this method again
	 * with at most 10 characters, which updates lastText and reports the remaining count. The
	 * early return keeps the rejected text from ever being reported.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (this.focused) {
			setClearIconVisible(s.length() > 0);
		}
		if (this.maxCharCount > 0) {
			int remain = this.maxCharCount - s.length();
			if (remain < 0) {
				// A previously accepted text of exactly the cap length is reused rather than
				// truncating the new input.
				if (this.lastText == null || this.lastText.length() != this.maxCharCount) {
					this.lastText = s.subSequence(0, this.maxCharCount).toString();
				}
				setText(this.lastText);
				setSelection(this.maxCharCount);
				return;
			}
			this.lastText = s.toString();
			if (this.textChangeCallBack != null) {
				this.textChangeCallBack.onCountChanged(this.maxCharCount, remain);
			}
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Only the x coordinate is checked: the tap must land between the start of the
                // total right padding, which includes the drawable, and the plain right padding
                // edge.
                boolean touched = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touched) {
                    // With no callback the field is always cleared; otherwise the callback
                    // decides.
                    if (this.clearCallBack==null||this.clearCallBack.shouldClear(this)) {
                        setText("");
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }
    public void setClearCallBack(ClearCallBack clearCallBack) {
        this.clearCallBack = clearCallBack;
    }
	/**
	 * Takes effect at the next focus or text change that updates the icon.
	 */
	public void setClearableEnable(boolean clearable) {
		this.clearable = clearable;
	}

	/**
	 * Checked on the next text change only; text already present is not trimmed.
	 */
	public void setMaxCharCount(int maxCharCount) {
		this.maxCharCount = maxCharCount;
	}

	public void setTextChangeCallBack(TextChangeCallBack textChangeCallBack) {
		this.textChangeCallBack = textChangeCallBack;
	}

	/**
	 * Null is ignored. The cursor goes to the end, clamped to the cap: with a cap of 5, "abcdefg"
	 * gets selection 5, and the cap in onTextChanged trims the text to 5 characters.
	 */
	public void setTextString(String text) {
		if (text != null) {
			int selectionIndex = text.length();
			if (this.maxCharCount > 0) {
				selectionIndex = Math.min(this.maxCharCount, Math.max(0, selectionIndex));
			}
			setText(text);
			setSelection(selectionIndex);
		}
	}
}
