/*
 * Tests the scheduling path without the list: AlarmService reading stored alarms and setting them,
 * the boot broadcast starting that service, and the snooze broadcast opening the ring screen
 * again. store writes the "count"/"dataN" layout that MainActivity writes. The tests inspect
 * alarms and started components through Robolectric shadows instead of waiting for real time.
 */
package com.tellavel.tools.puzzlealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.tellavel.tools.puzzlealarm.others.AlarmData;
import com.tellavel.tools.puzzlealarm.others.AsyncHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private void store(AlarmData... data) {
		SharedPreferences.Editor editor = app.getSharedPreferences("MyPref", 0).edit().putInt("count", data.length);
		for (int i = 0; i < data.length; i++)
			editor.putString("data" + i, new Gson().toJson(data[i]));
		editor.commit();
	}

	private void runService(Intent intent) {
		// Runs one start of the service synchronously (flags 0, start id 1), so its alarms are set
		// when the call returns.
		Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * AsyncHandler runs work in order on one thread, so the latch opens only after any work posted
	 * before it; the five-second limit fails the test instead of hanging it.
	 */
	private static void awaitAsyncHandler() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncHandler.post(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void serviceSchedulesEachEnabledAlarmOnItsOwn() {
		Calendar now = Calendar.getInstance();
		// One hour before now, so today's time has passed; for example, at 14:20 this gives 13:20,
		// and at 00:20 it gives (0 + 23) % 24 = 23.
		AlarmData past = new AlarmData((now.get(Calendar.HOUR_OF_DAY) + 23) % 24, now.get(Calendar.MINUTE));
		AlarmData off = new AlarmData(8, 0);
		off.enabled = false;
		AlarmData daily = new AlarmData(9, 30);
		daily.isRepeat = true;
		store(past, off, daily);
		runService(new Intent(app, AlarmService.class));

		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// The disabled alarm is not set, which leaves two.
		assertEquals(2, scheduled.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			Intent opens = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(PuzzleActivity.class.getName(), opens.getComponent().getClassName());
			AlarmData data = new Gson().fromJson(opens.getStringExtra("data"), AlarmData.class);
			assertEquals(opens.getIntExtra("pos", -1), shadowOf(alarm.operation).getRequestCode());
			// A repeating alarm is set with a daily interval; a one-time alarm has interval 0.
			assertEquals(data.isRepeat ? AlarmManager.INTERVAL_DAY : 0, alarm.interval);
			// The minute-sized slack allows a trigger set at the start of the current minute. For
			// example, daily 09:30 checked at 09:30:40 triggers 40 s earlier and still passes. The
			// upper bound keeps every trigger within one day.
			assertTrue(alarm.triggerAtTime > now.getTimeInMillis() - 60000);
			assertTrue(alarm.triggerAtTime <= now.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(data.hour, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(data.minute, at.get(Calendar.MINUTE));
		}
		assertNotEquals(shadowOf(scheduled.get(0).operation).getRequestCode(),
				shadowOf(scheduled.get(1).operation).getRequestCode());
	}

	@Test
	public void bootSchedulesStoredAlarmsAgain() {
		store(new AlarmData(6, 0));
		// The broadcast reaches the app's boot receiver only when the main looper runs; the
		// service it starts is recorded, not run, so the test runs it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

		runService(started);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void snoozeBroadcastOpensRingScreenAgain() throws InterruptedException {
		AlarmData data = new AlarmData(6, 0);
		data.tone = "content://media/internal/audio/media/7";
		String json = new Gson().toJson(data);
		Intent ring = new Intent(app, PuzzleActivity.class).putExtra("data", json).putExtra("pos", 4);
		PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, ring).setup().get();
		// stopAlarm sets the snooze broadcast; it is fired by hand, delivered by idling the main
		// looper, and the wait covers work the receiver does off the main thread.
		activity.stopAlarm();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		awaitAsyncHandler();

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PuzzleActivity.class.getName(), opened.getComponent().getClassName());
		// The JSON and position pass through unchanged, so the reopened screen rings the same
		// alarm.
		assertEquals(json, opened.getStringExtra("data"));
		assertEquals(4, opened.getIntExtra("pos", -1));
	}

	@Test
	public void snoozeReceiverIgnoresOtherActions() throws InterruptedException {
		app.sendBroadcast(new Intent(app, AlarmSnoozeService.class).setAction(AlarmSnoozeService.CHANGE_STATE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		awaitAsyncHandler();
		// Only SHOW_AND_DISMISS_ALARM_ACTION opens the ring screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
