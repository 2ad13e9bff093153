/*
 * Holds one alarm's settings in public fields. A new alarm starts enabled, with level and snooze
 * set to 5 and all seven days on.
 */
package com.tellavel.tools.puzzlealarm.others;

public class AlarmData {
	public int hour, minute, level, snooze, puzzle;
	public boolean enabled, isVibrate, isRepeat;
	public boolean[] isOnDay;
	public String tone;
	
	public boolean wasSnooze;
	
	public AlarmData(int h, int m) {
		hour = h;
		minute = m;
		isVibrate = false;
		level = 5;
		snooze = 5;
		enabled = true;
		isRepeat = false;
		isOnDay = new boolean[7];
		for(int i = 0; i < isOnDay.length; i++)
			isOnDay[i] = true;
		wasSnooze = false;
	}
	
	public String getTimeClockString(){
		// Both fields are zero-padded, so 7 and 5 give 07:05.
		return String.format("%02d:%02d", hour, minute);
	}
}
