/*
 * Tests both puzzles, through TryActivity and through the ring screen. The colour answers come
 * from ColorPanel's private circle and text arrays, read by reflection, where equal entries mark a
 * circle whose word matches its fill. The number answers are worked out from the question text and
 * compared with each button. The ring test follows an alarm from tone to Stop, checks the
 * five-minute snooze broadcast, and checks that solving cancels it and closes the screen.
 */
package com.tellavel.tools.puzzlealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellavel.tools.puzzlealarm.games.ColorPanel;
import com.tellavel.tools.puzzlealarm.others.AlarmData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzlesTest {

	private static TryActivity tryPuzzle(int puzzle) {
		// Puzzle 0 is the colour panel and puzzle 1 the number puzzle.
		return Robolectric.buildActivity(TryActivity.class, new Intent().putExtra("puzzle", puzzle)).setup().get();
	}

	private static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void tapCell(ColorPanel panel, int cell) {
		float radius = ReflectionHelpers.getField(panel, "radius");
		// The cells lie in rows of three circles of the panel's radius, each centred at radius ×
		// (2 × index + 1). For example, cell 4 has column 1 and row 1, so the tap is at (3r, 3r).
		tap(panel, radius * (2 * (cell % 3) + 1), radius * (2 * (cell / 3) + 1));
	}

	/** Taps every circle whose word names its fill colour. */
	private static void solveColors(ColorPanel panel) {
		int[] circle = ReflectionHelpers.getField(panel, "circle");
		int[] text = ReflectionHelpers.getField(panel, "text");
		for (int i = 0; i < circle.length; i++)
			if (circle[i] == text[i])
				tapCell(panel, i);
	}

	private static boolean isRight(String question, String number) {
		String[] parts = question.split(" ");
		// Expects a question such as "30 <": isRight("30 <", "42") is 30 < 42, which is true. Any
		// operator other than "<" is treated as ">".
		int p1 = Integer.parseInt(parts[0]), x = Integer.parseInt(number);
		return parts[1].equals("<") ? p1 < x : p1 > x;
	}

	/**
	 * Sorts the nine buttons by whether their number answers the current question.
	 */
	private static List<TextView> mathButtons(Activity activity, boolean right) {
		String question = ((TextView) activity.findViewById(R.id.text_math_questions)).getText().toString();
		List<TextView> buttons = new ArrayList<TextView>();
		for (int id : new int[] { R.id.button_math_1, R.id.button_math_2, R.id.button_math_3,
				R.id.button_math_4, R.id.button_math_5, R.id.button_math_6,
				R.id.button_math_7, R.id.button_math_8, R.id.button_math_9 }) {
			TextView button = (TextView) activity.findViewById(id);
			if (isRight(question, button.getText().toString()) == right)
				buttons.add(button);
		}
		return buttons;
	}

	/**
	 * The question plus its right numbers; a redeal changes this string.
	 */
	private static String board(Activity activity) {
		StringBuilder sb = new StringBuilder(((TextView) activity.findViewById(R.id.text_math_questions)).getText());
		for (TextView b : mathButtons(activity, true))
			sb.append(' ').append(b.getText());
		return sb.toString();
	}

	@Test
	public void colorPuzzleDealsAnewOnWrongTapAndClosesWhenSolved() {
		TryActivity activity = tryPuzzle(0);
		ColorPanel panel = (ColorPanel) activity.findViewById(R.id.color_panel);
		int[] circle = ReflectionHelpers.getField(panel, "circle");
		int[] text = ReflectionHelpers.getField(panel, "text");
		int wrong = 0;
		// Finds the first cell whose word does not match its colour, to make one wrong tap.
		while (circle[wrong] == text[wrong])
			wrong++;
		tapCell(panel, wrong);
		// A wrong tap replaces the circle array itself, not just its contents, so identity is
		// compared.
		assertNotSame(circle, ReflectionHelpers.getField(panel, "circle"));
		assertFalse(activity.isFinishing());

		panel.layout(0, 0, 600, 100);
		solveColors(panel);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void numberPuzzleDealsAnewOnWrongTapAndClosesWhenSolved() {
		TryActivity activity = tryPuzzle(1);
		// a board that holds only right numbers has no wrong tap to try
		for (int i = 0; mathButtons(activity, false).isEmpty() && i < 100; i++)
			activity = tryPuzzle(1);
		String before = board(activity);
		// A wrong number redeals the board instead of closing the puzzle.
		mathButtons(activity, false).get(0).performClick();
		assertNotEquals(before, board(activity));
		assertFalse(activity.isFinishing());

		// Each right number hides its button, and the puzzle closes only after the last one.
		for (TextView button : mathButtons(activity, true)) {
			assertFalse(activity.isFinishing());
			button.performClick();
			assertEquals(View.INVISIBLE, button.getVisibility());
		}
		assertTrue(activity.isFinishing());
	}

	private static PuzzleActivity ring(AlarmData data) {
		// Position 2 must come back in the snooze broadcast.
		Intent intent = new Intent().putExtra("data", new Gson().toJson(data)).putExtra("pos", 2);
		return Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
	}

	@Test
	public void ringScreenPlaysUntilStopThenSnoozesUntilSolved() {
		// host set-up: a known tone and a ring volume above zero
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context app = RuntimeEnvironment.getApplication();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		AlarmData data = new AlarmData(7, 0);
		data.tone = "content://media/internal/audio/media/7";
		PuzzleActivity activity = ring(data);
		Ringtone ringtone = ReflectionHelpers.getField(activity, "ringtone");
		assertTrue(ringtone.isPlaying());
		// Default puzzle 0, so the title screen names "Color".
		assertEquals("Color", ((TextView) activity.findViewById(R.id.text_puzz_title)).getText().toString());

		long stopped = System.currentTimeMillis();
		activity.findViewById(R.id.button_stop).performClick();
		// Runs the fragment swap from stopAlarm, so the colour panel exists before it is solved.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ringtone.isPlaying());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm snooze = alarms.peekNextScheduledAlarm();
		// The default snooze is 5 minutes, so the trigger falls 300000 ms after Stop; 2000 ms
		// allows for the time between reading the clock and the click.
		assertEquals(stopped + 5 * 60000L, snooze.getTriggerAtMs(), 2000);
		Intent sent = shadowOf(snooze.operation).getSavedIntent();
		assertEquals(AlarmSnoozeService.SHOW_AND_DISMISS_ALARM_ACTION, sent.getAction());
		assertEquals(2, sent.getIntExtra("pos", -1));
		assertEquals(activity.getIntent().getStringExtra("data"), sent.getStringExtra("data"));

		solveColors((ColorPanel) activity.findViewById(R.id.color_panel));
		// Solving calls shutDownSnoozeAlarm, which cancels the snooze and finishes the activity.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void repeatingAlarmDoesNotRingOnUncheckedDay() {
		AlarmData data = new AlarmData(7, 0);
		data.isRepeat = true;
		// With no day checked, the screen closes on any weekday.
		data.isOnDay = new boolean[7];
		assertTrue(ring(data).isFinishing());
	}
}
