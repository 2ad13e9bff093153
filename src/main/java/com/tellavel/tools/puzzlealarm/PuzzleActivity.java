/*
 * Runs when an alarm fires: AlarmService opens it with the alarm's JSON and position. onCreate
 * decodes the alarm, closes at once on an unchecked day, starts the tone and shows the
 * PuzzleFragment title screen. The fragment calls stopAlarm, which silences the tone, sets a
 * snooze broadcast to AlarmSnoozeService and swaps in the puzzle. When the puzzle is solved,
 * shutDownSnoozeAlarm cancels that broadcast and closes the screen. Both calls rebuild the same
 * snooze PendingIntent from this activity's own intent.
 */
package com.tellavel.tools.puzzlealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.tellavel.tools.puzzlealarm.fragments.GamesFragment;
import com.tellavel.tools.puzzlealarm.fragments.MathFragment;
import com.tellavel.tools.puzzlealarm.fragments.PuzzleFragment;
import com.tellavel.tools.puzzlealarm.interfaces.PuzzleParent;
import com.tellavel.tools.puzzlealarm.others.AlarmData;

import java.util.Calendar;

/**
 * The ring screen: plays the alarm's tone until Stop, then snoozes it until its puzzle is solved.
 * Opened with the alarm's JSON under "data" and its position under "pos".
 */
public class PuzzleActivity extends FragmentActivity
                   implements PuzzleParent{

	/**
	 * Decoded again on every onCreate from the launching intent's "data" extra.
	 */
	private AlarmData data;
	private Ringtone ringtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = new Gson().fromJson(getIntent().getStringExtra("data"), AlarmData.class);
		// A repeating alarm rings only on its checked days; isOnDay[0] is Sunday.
		if (data.isRepeat && !data.isOnDay[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]) {
			// The screen closes before any layout or tone. For example, a Wednesday gives
			// DAY_OF_WEEK 4 and index 3.
			finish();
			return;
		}
		setContentView(R.layout.lay_puzzle);
		ringtone = RingtoneManager.getRingtone(this, Uri.parse(data.tone));
		// A tone that RingtoneManager cannot resolve gives null; the puzzle is still shown,
		// without sound.
		if (ringtone != null)
			ringtone.play();
		// Added only on a first create; after a recreation the fragment manager restores whichever
		// fragment was showing.
		if (savedInstanceState == null) {
			PuzzleFragment fragment = new PuzzleFragment();
			// data.puzzle indexes both arrays in parallel: 0 gives "Color" and 1 gives "Math".
			fragment.init(getResources().getStringArray(R.array.puzzles)[data.puzzle],
					getResources().getStringArray(R.array.puzzles_info)[data.puzzle]);
			getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment, fragment).commit();
		}
	}

	/**
	 * Each call builds an intent with the same action, component and request code, so the intent
	 * passed to cancel matches the one passed to set. FLAG_UPDATE_CURRENT replaces the extras of
	 * an existing one. The request code reuses the alarm position, but as a broadcast it stays
	 * distinct from MainActivity's activity PendingIntents.
	 */
	private PendingIntent getSnoozeIntent() {
		Intent intent = new Intent(this, AlarmSnoozeService.class);
		intent.setAction(AlarmSnoozeService.SHOW_AND_DISMISS_ALARM_ACTION);
		intent.putExtra("data", getIntent().getStringExtra("data"));
		int pos = getIntent().getIntExtra("pos", -1);
		intent.putExtra("pos", pos);
		return PendingIntent.getBroadcast(this, pos, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void stopAlarm() {
		if (ringtone != null)
			ringtone.stop();
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// One-shot and device-waking; for example, snooze 5 fires 5 × 60000 = 300000 ms after the
		// Stop press.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + data.snooze * DateUtils.MINUTE_IN_MILLIS, getSnoozeIntent());
		// PUZZLE_MATH gets MathFragment; every other puzzle value gets GamesFragment.
		Fragment puzzle = data.puzzle == AddActivity.PUZZLE_MATH ? new MathFragment() : new GamesFragment();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment, puzzle).commit();
	}

	@Override
	public void shutDownSnoozeAlarm() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(getSnoozeIntent());
		finish();
	}
}
