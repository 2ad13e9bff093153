/*
 * Stand-in for the betterpickers library's day button, which no registry here serves: a plain
 * toggle button.
 */
package com.doomonafireball.betterpickers.recurrencepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class WeekButton extends ToggleButton {

	public WeekButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
