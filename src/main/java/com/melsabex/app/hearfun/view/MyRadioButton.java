package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button that a click can check but never uncheck.
 */
public class MyRadioButton extends RadioButton {
	
	public MyRadioButton(Context context) {
		super(context);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Checks this radio button if it is not checked yet.
	 */
	private void toggleIfUnchecked() {
		if (!isChecked()) {
			super.toggle();
		}
	}

	/**
	 * super.performClick calls the no-op toggle below, so checking happens only afterwards. Click
	 * listeners therefore still see the previous checked state.
	 */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();

		toggleIfUnchecked();
		return handled;
	}

	@Override
	public void toggle() {
		// toggling is disabled; a click only checks the button via performClick
	}
}
