/*
 * Drives AddActivity through its views and checks the result Intent that it returns, which holds
 * the extras MainActivity.onActivityResult reads. Each test opens the editor with no intent for a
 * new alarm, or with extras for an edit, clicks controls and then saves. The tests also pin down
 * the defaults and the labels: 06:00-style zero-padded time, days hidden until repeat is checked,
 * all days checked, puzzle "Color", "pos" -1.
 */
package com.tellavel.tools.puzzlealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

	@Before
	public void giveTonesMedia() {
		// host set-up: Robolectric's media player knows no file until it is told its length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * setup runs create, start, resume and visible, so all views and listeners are ready; a null
	 * intent stands for the add button's plain launch.
	 */
	private AddActivity start(Intent intent) {
		return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
	}

	/**
	 * Every caller thereby also checks that saving closes the editor with RESULT_OK before reading
	 * the result.
	 */
	private Intent save(AddActivity add) {
		add.findViewById(R.id.btn_add_save).performClick();
		assertTrue(add.isFinishing());
		ShadowActivity shadow = shadowOf(add);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return shadow.getResultIntent();
	}

	@Test
	public void timeLabelOpensPickerAndChosenTimeIsSaved() {
		AddActivity add = start(null);
		add.textTime.performClick();
		// Runs the pending fragment transaction so the picker is added before it is looked up by
		// tag; that tag must be the one AddActivity shows it under.
		shadowOf(Looper.getMainLooper()).idle();
		RadialTimePickerDialog picker = (RadialTimePickerDialog) add.getSupportFragmentManager()
				.findFragmentByTag("timePickerDialogFragment");
		// The picker's dialog is a framework TimePickerDialog here, so updateTime plus the
		// positive button fires the activity's time-set listener.
		TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
		dialog.updateTime(7, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Hour and minute are padded to two digits: 7 and 5 show as "07:05".
		assertEquals("07:05", add.textTime.getText().toString());
		Intent result = save(add);
		assertEquals(7, result.getIntExtra("hour", -1));
		assertEquals(5, result.getIntExtra("mint", -1));
	}

	@Test
	public void repeatShowsAllDaysCheckedAndChosenDaysAreSaved() {
		AddActivity add = start(null);
		View days = add.findViewById(R.id.lay_add_days);
		assertEquals(View.GONE, days.getVisibility());
		add.findViewById(R.id.check_repeat).performClick();
		assertEquals(View.VISIBLE, days.getVisibility());
		// Every day starts checked; clicking wb_day3 unchecks index 3.
		assertTrue(((CompoundButton) add.findViewById(R.id.wb_day0)).isChecked());
		add.findViewById(R.id.wb_day3).performClick();

		Intent result = save(add);
		assertTrue(result.getBooleanExtra("repeat", false));
		assertTrue(result.getBooleanExtra("day0", false));
		// The default true means false proves that "day3" was saved as false.
		assertFalse(result.getBooleanExtra("day3", true));
	}

	@Test
	public void newAlarmWithoutRepeatSavesNoDays() {
		Intent result = save(start(null));
		assertFalse(result.getBooleanExtra("repeat", true));
		// No day keys are saved without repeat, which is why MainActivity defaults each day to
		// true.
		assertFalse(result.hasExtra("day0"));
		assertEquals(-1, result.getIntExtra("pos", 0));
	}

	@Test
	public void onSwitchIsSaved() {
		AddActivity add = start(null);
		// The switch starts on, so one click saves "on" false.
		add.findViewById(R.id.switch_on).performClick();
		assertFalse(save(add).getBooleanExtra("on", true));
	}

	@Test
	public void toneRowOpensTonePickerAndPickedToneIsShownAndSaved() {
		AddActivity add = start(null);
		add.findViewById(R.id.lay_add_tone).performClick();
		// The tone row starts the system ringtone picker for a result; the test then answers as
		// that picker would.
		ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());

		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		// The label shows the tone's title, while the saved value is the URI string.
		assertEquals(RingtoneManager.getRingtone(add, tone).getTitle(add), add.textTone.getText().toString());
		assertEquals(tone.toString(), save(add).getStringExtra("tone"));
	}

	@Test
	public void puzzleRowOpensChoiceAndShowsPickedPuzzle() {
		AddActivity add = start(null);
		assertEquals("Color", add.textPuzzle.getText().toString());
		add.findViewById(R.id.lay_add_puzzle).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 switches the label and the info text together and saves puzzle 1.
		shadowOf(dialog).clickOnItem(1);

		assertEquals("Math", add.textPuzzle.getText().toString());
		assertEquals(add.getResources().getStringArray(R.array.puzzles_info)[1], add.textPuzzleInfo.getText().toString());
		assertEquals(1, save(add).getIntExtra("puzzle", -1));
	}

	@Test
	public void tryOpensTheChosenPuzzle() {
		// Opens with puzzle 1 preset; finding text_math_questions proves TryActivity showed the
		// number puzzle.
		AddActivity add = start(new Intent().putExtra("puzzle", 1));
		add.textPuzzleTry.performClick();
		Intent intent = shadowOf(add).getNextStartedActivity();
		assertEquals(TryActivity.class.getName(), intent.getComponent().getClassName());

		TryActivity tryActivity = Robolectric.buildActivity(TryActivity.class, intent).setup().get();
		assertTrue(tryActivity.findViewById(R.id.text_math_questions) != null);
	}

	@Test
	public void editedAlarmIsSavedBackAndCancelGivesNoResult() {
		// Mirrors what onEditSelected sends; only "day2" is given, as false.
		Intent edit = new Intent().putExtra("hour", 21).putExtra("mint", 30).putExtra("on", false)
				.putExtra("repeat", true).putExtra("day2", false).putExtra("puzzle", 1).putExtra("pos", 3);
		AddActivity add = start(edit);
		assertEquals("21:30", add.textTime.getText().toString());
		Intent result = save(add);
		assertEquals(30, result.getIntExtra("mint", -1));
		assertFalse(result.getBooleanExtra("on", true));
		assertFalse(result.getBooleanExtra("day2", true));
		assertEquals(1, result.getIntExtra("puzzle", -1));
		assertEquals(3, result.getIntExtra("pos", -1));

		// A second editor from the same intent is cancelled, giving RESULT_CANCELED, which
		// MainActivity ignores.
		AddActivity cancelled = start(edit);
		cancelled.findViewById(R.id.btn_add_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}
}
