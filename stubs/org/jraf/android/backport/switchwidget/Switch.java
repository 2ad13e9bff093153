/*
 * Stand-in for android-switch-backport's Switch, which no registry here serves: the framework's
 * Switch under the backport's name.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Unlike the backport, which rebuilds the widget on CompoundButton so it runs on Android 2.1, this
 * class needs the framework Switch and so API level 14 or later.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
