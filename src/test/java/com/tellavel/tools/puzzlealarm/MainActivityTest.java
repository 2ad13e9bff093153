/*
 * Tests the alarm list end to end: each test seeds storage, runs AlarmService so that alarms are
 * already set, opens MainActivity and acts on its rows. Each change is then checked in three
 * places that must agree: the row shown, the "MyPref" entries and the alarms AlarmManager holds.
 * Robolectric only records service starts, so every change must be followed by runStartedServices
 * before alarms are checked.
 */
package com.tellavel.tools.puzzlealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellavel.tools.puzzlealarm.others.AlarmData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = app.getSharedPreferences("MyPref", 0);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void giveTonesMedia() {
		// Gives every media source a length of 1000 ms, so the tone URI used by alarm() counts as
		// a known file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Stores the alarms as the list does, has AlarmService schedule them and opens the list. */
	private MainActivity start(AlarmData... data) {
		SharedPreferences.Editor editor = pref.edit().putInt("count", data.length);
		for (int i = 0; i < data.length; i++)
			editor.putString("data" + i, new Gson().toJson(data[i]));
		editor.commit();
		// Scheduling before the list opens lets the toggle and delete tests see the old alarms get
		// cancelled.
		app.startService(new Intent(app, AlarmService.class));
		runStartedServices();
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Does the host's part: runs each AlarmService start that the app asked for. */
	private void runStartedServices() {
		Intent intent;
		// Drains the queue, so if several changes each started the service, every start is run in
		// order.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
	}

	private static View row(MainActivity main, int pos) {
		// Lays out the ListView after any notifyDataSetChanged; the child index equals the
		// position only because every row fits on screen.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) main.findViewById(R.id.list_alarms)).getChildAt(pos);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void touch(View row, int id) {
		// Only ACTION_DOWN is sent, so these tests need the row controls to act on the down event
		// alone.
		row.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private AlarmData stored(int pos) {
		return new Gson().fromJson(pref.getString("data" + pos, ""), AlarmData.class);
	}

	private static AlarmData alarm(int hour, int minute) {
		AlarmData data = new AlarmData(hour, minute);
		data.tone = "content://media/internal/audio/media/7";
		return data;
	}

	/** Opens AddActivity as the list asked, saves it and hands its result back. */
	private void saveInEditor(MainActivity main, int... clicks) {
		// The intent MainActivity started for a result is either the add button's plain launch or
		// an edit with "pos", so the same helper covers both. The result is then handed back as
		// the host would, and the services are run.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		AddActivity add = Robolectric.buildActivity(AddActivity.class, asked).setup().get();
		for (int id : clicks)
			add.findViewById(id).performClick();
		add.findViewById(R.id.btn_add_save).performClick();
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		runStartedServices();
	}

	@Test
	public void showsStoredAlarms() {
		AlarmData repeating = alarm(7, 5);
		repeating.isRepeat = true;
		// Indices 1 and 3 are Monday and Wednesday, shown joined as "Mon,Wed".
		repeating.isOnDay = new boolean[] { false, true, false, true, false, false, false };
		repeating.puzzle = 1;
		AlarmData off = alarm(22, 0);
		off.enabled = false;
		MainActivity main = start(repeating, off);

		View first = row(main, 0);
		assertEquals("07:05", text(first, R.id.text_row_time));
		assertEquals("Mon,Wed", text(first, R.id.text_days));
		assertEquals("Math", text(first, R.id.text_type));
		assertEquals(View.VISIBLE, first.findViewById(R.id.text_on).getVisibility());
		View second = row(main, 1);
		assertEquals(View.GONE, second.findViewById(R.id.text_days).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.text_off).getVisibility());
		// A disabled row keeps the "on" label's space (INVISIBLE) and shows "off"; a one-time
		// alarm hides its days entirely.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.text_on).getVisibility());
	}

	@Test
	public void addedAlarmIsListedStoredAndScheduled() {
		MainActivity main = start();
		main.findViewById(R.id.btn_add).performClick();
		// Checking repeat on the default 06:00 alarm gives a daily interval when it is set.
		saveInEditor(main, R.id.check_repeat);

		assertEquals("06:00", text(row(main, 0), R.id.text_row_time));
		assertEquals(1, pref.getInt("count", 0));
		assertTrue(stored(0).isRepeat);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
	}

	@Test
	public void editedAlarmReplacesTheOneAtItsPosition() {
		MainActivity main = start(alarm(7, 0), alarm(8, 0));
		// Editing row 1 keeps its hour, 8, and the switch click disables it, so the count stays 2.
		touch(row(main, 1), R.id.image_row_edit);
		saveInEditor(main, R.id.switch_on);

		assertEquals(2, pref.getInt("count", 0));
		assertEquals(8, stored(1).hour);
		assertFalse(stored(1).enabled);
		assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.text_off).getVisibility());
		// saveAlarms cancelled both positions and the service set only the enabled one again.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void toggledOffAlarmIsStoredAndNoLongerRings() {
		MainActivity main = start(alarm(7, 0));
		assertEquals(1, alarms.getScheduledAlarms().size());
		touch(row(main, 0), R.id.lay_enable);
		runStartedServices();

		assertFalse(stored(0).enabled);
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.text_off).getVisibility());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void deletedAlarmLeavesListStorageAndAlarms() {
		MainActivity main = start(alarm(7, 0), alarm(8, 0));
		// Deleting row 0 moves the 8:00 alarm to position 0. Old codes 0 and 1 are cancelled, and
		// 8:00 is set again under code 0.
		touch(row(main, 0), R.id.image_row_delete);
		runStartedServices();

		assertEquals(1, ((ListView) main.findViewById(R.id.list_alarms)).getCount());
		assertEquals(1, pref.getInt("count", 0));
		assertEquals(8, stored(0).hour);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(8, new Gson().fromJson(shadowOf(scheduled.get(0).operation).getSavedIntent()
				.getStringExtra("data"), AlarmData.class).hour);
	}
}
