/*
 * Stand-in for the betterpickers library's radial time picker, which no registry here serves:
 * only the members the app calls, handing on to the framework's TimePickerDialog.
 */
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class RadialTimePickerDialog extends DialogFragment {

	public interface OnTimeSetListener {
		void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
	}

	private OnTimeSetListener listener;
	private int hour, minute;
	private boolean is24;

	public static RadialTimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
		RadialTimePickerDialog dialog = new RadialTimePickerDialog();
		dialog.listener = listener;
		dialog.hour = hourOfDay;
		dialog.minute = minute;
		dialog.is24 = is24HourMode;
		return dialog;
	}

	/**
	 * The dialog is the framework's TimePickerDialog, unlike the library, whose picker draws its
	 * own radial clock face.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				listener.onTimeSet(RadialTimePickerDialog.this, hourOfDay, minute);
			}
		}, hour, minute, is24);
	}
}
