/*
 * Screen for creating or editing one alarm: its time, on switch, repeat days, alarm tone and
 * puzzle type. onCreate wires the views and fills defaults (06:00, switch on, default alarm tone,
 * first puzzle), then overwrites them from any intent extras. The time picker, ringtone picker and
 * puzzle dialog each update a shared field (cal, toneUri or selectedPuzzle) and its label. Save
 * packs those fields into a result intent under the same extra keys onCreate reads, sets RESULT_OK
 * and finishes, while Cancel finishes without setting a result.
 */
package com.tellavel.tools.puzzlealarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.doomonafireball.betterpickers.recurrencepicker.WeekButton;

import java.util.Calendar;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Implements the radial picker's listener so the chosen time arrives in onTimeSet.
 */
public class AddActivity extends FragmentActivity implements RadialTimePickerDialog.OnTimeSetListener{
	
	public TextView textTime;
	private Switch swOn;
	/**
	 * Seven toggle buttons, indexes 0 to 6, matching the day0 to day6 extras and the first seven
	 * R.array.days labels.
	 */
	private WeekButton days[];
	private CheckBox cbRepeat;
	private LinearLayout layDays;
	private RelativeLayout layTone;
	public TextView textTone;
	private Button btnCancel, btnSave;
	public TextView textPuzzle, textPuzzleInfo, textPuzzleTry;
	private RelativeLayout layPuzzle;
	
	/**
	 * Puzzle values are indexes into the puzzles and puzzleInfos arrays, and 0 is the default
	 * selection.
	 */
	private static final int PUZZLE_COLOR = 0;
	static final int PUZZLE_MATH = 1;

	/**
	 * Holds the chosen alarm time; only HOUR_OF_DAY and MINUTE are read, by the picker and on
	 * save.
	 */
	Calendar cal;
	/**
	 * Starts as the default from getAlarmUri and is replaced by a loaded or picked uri; it is sent
	 * back as a string on save.
	 */
	private Uri toneUri;
	/**
	 * Stays -1 unless the "pos" extra supplies a value, and is returned unchanged under the same
	 * key.
	 */
	private int position;
	private String[] puzzles, puzzleInfos;
	/**
	 * Indexes both puzzles and puzzleInfos, so the two arrays must line up for the name and info
	 * labels to match.
	 */
	private int selectedPuzzle;
	private int[] colors = new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.YELLOW,
            Color.rgb(149, 102, 0), Color.rgb(150, 0, 255) };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lay_add);
	    
	    position = -1;	    
	    cal = Calendar.getInstance();
	    // A new alarm defaults to 06:00 until extras or the picker change it.
	    cal.set(Calendar.HOUR_OF_DAY, 6);
	    cal.set(Calendar.MINUTE, 0);
	  	   		
	    textTime = (TextView) findViewById(R.id.text_puzz_info);
	    textTime.setClickable(true);
	    textTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_textTime();
			}
		});
	    
	    days = new WeekButton[7];
	    days[0] = (WeekButton) findViewById(R.id.wb_day0);
	    days[1] = (WeekButton) findViewById(R.id.wb_day1);
	    days[2] = (WeekButton) findViewById(R.id.wb_day2);
	    days[3] = (WeekButton) findViewById(R.id.wb_day3);
	    days[4] = (WeekButton) findViewById(R.id.wb_day4);
	    days[5] = (WeekButton) findViewById(R.id.wb_day5);
	    days[6] = (WeekButton) findViewById(R.id.wb_day6);
	    String[] array = getResources().getStringArray(R.array.days);
	    // The same label is used for both states so a day's text does not change when toggled; the
	    // array needs at least seven entries.
	    for (int i=0;i<7;i++){
	    	days[i].setText(array[i]);	
	    	days[i].setTextOff(array[i]);
	    	days[i].setTextOn(array[i]);
	    }	   
	    layDays = (LinearLayout) findViewById(R.id.lay_add_days);	    	    	    
	    cbRepeat = (CheckBox) findViewById(R.id.check_repeat);
	    cbRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning repeat on shows the day row and checks all seven days, discarding
				// earlier picks.
				if (isChecked){
					layDays.setVisibility(View.VISIBLE);
					setDays(true);
				}else
					layDays.setVisibility(View.GONE);
			}
		});
		swOn = (Switch) findViewById(R.id.switch_on);
		swOn.setChecked(true);
	    
	    layTone = (RelativeLayout) findViewById(R.id.lay_add_tone);
	    textTone = (TextView) findViewById(R.id.text_add_tone);
	    layTone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClick_layTone();			
			}
		});
	    
	    
	    // The default tone is shown first, so the label is set even when no tone extra arrives.
	    toneUri = getAlarmUri();             
        Ringtone ringtone = RingtoneManager.getRingtone(this, toneUri);
        textTone.setText( ringtone.getTitle(this));
	    
	    
	   btnCancel =  (Button) findViewById(R.id.btn_add_cancel);
	   btnCancel.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});

	   btnSave = (Button) findViewById(R.id.btn_add_save);
	   btnSave.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			saveAndClose();
		}
	});
	   
	   puzzles = getResources().getStringArray(R.array.puzzles);
	   puzzleInfos = getResources().getStringArray(R.array.puzzles_info);
	   textPuzzle = (TextView) findViewById(R.id.text_add_puzzle);
	   textPuzzleInfo = (TextView) findViewById(R.id.text_add_puzz_info);
	   selectedPuzzle = PUZZLE_COLOR;
	   textPuzzle.setText(puzzles[selectedPuzzle]);
	   textPuzzleInfo.setText(puzzleInfos[selectedPuzzle]);
	   layPuzzle = (RelativeLayout) findViewById(R.id.lay_add_puzzle);
	   layPuzzle.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showDialog(v);
		}
	});
	   
	   textPuzzleTry = (TextView) findViewById(R.id.text_add_puzz_try);
	   textPuzzleTry.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			tryPuzzle();
		}
	});	   	 	   
	   // Extras mean an existing alarm is being edited, and each value read here overrides a
	   // default set above.
	   Bundle extras = getIntent().getExtras();
	   if (extras != null) {
		   Log.i("Beka","Extra is Not NULL");
		   position = extras.getInt("pos", -1);
		   int hour = extras.getInt("hour");
		   int min = extras.getInt("mint");
		   cal.set(Calendar.HOUR_OF_DAY, hour);
		   cal.set(Calendar.MINUTE, min);
		   // Two-digit padding: hour 7 and minute 5 show as 07:05.
		   textTime.setText(String.format("%02d:%02d", hour,min));
		   swOn.setChecked(extras.getBoolean("on"));		   
		   
		   // Checking repeat fires the listener, which checks every day; the day extras are
		   // applied after this, so the stored days win.
		   cbRepeat.setChecked(extras.getBoolean("repeat"));
		   // A missing or unparsable tone ends in the catch below, and the default tone stays.
		   String uri = extras.getString("tone", null);				
		try {
			Uri toneUri_temp = Uri.parse(uri);			
			if (toneUri_temp != null) {
				toneUri = toneUri_temp;			
				ringtone = RingtoneManager.getRingtone(this, toneUri);
				textTone.setText( ringtone.getTitle(this));
			}
		} catch (Exception e) {}
		   // A missing puzzle extra gives 0; a value outside the arrays would throw
		   // ArrayIndexOutOfBoundsException.
		   selectedPuzzle = extras.getInt("puzzle");
		    textPuzzle.setText(puzzles[selectedPuzzle]);
		    textPuzzleInfo.setText(puzzleInfos[selectedPuzzle]);
		    // Absent day keys default to checked, because a save with repeat off writes no day
		    // extras.
		    days[0].setChecked(extras.getBoolean("day0", true));
		    days[1].setChecked(extras.getBoolean("day1", true));
		    days[2].setChecked(extras.getBoolean("day2", true));
		    days[3].setChecked(extras.getBoolean("day3", true));
		    days[4].setChecked(extras.getBoolean("day4", true));
		    days[5].setChecked(extras.getBoolean("day5", true));
		    days[6].setChecked(extras.getBoolean("day6", true));
	   }
	   
	}

	/**
	 * Opens TryActivity with only the puzzle index so the user can test that puzzle; no result is
	 * awaited.
	 */
	private void tryPuzzle() {
		Intent intent = new Intent(this, TryActivity.class);
		intent.putExtra("puzzle", selectedPuzzle);
		startActivity(intent);		
	}

	/**
	 * Day flags are written only when repeat is on; every other value is always included.
	 */
	private void saveAndClose() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("hour", cal.get(Calendar.HOUR_OF_DAY));
		resultIntent.putExtra("mint", cal.get(Calendar.MINUTE));
		
		Log.i("Beka","Uri: "+toneUri.toString());
		
		resultIntent.putExtra("repeat", cbRepeat.isChecked());
		resultIntent.putExtra("on", swOn.isChecked());
		if (cbRepeat.isChecked()){
			resultIntent.putExtra("day0", days[0].isChecked());	
			resultIntent.putExtra("day1", days[1].isChecked());
			resultIntent.putExtra("day2", days[2].isChecked());
			resultIntent.putExtra("day3", days[3].isChecked());
			resultIntent.putExtra("day4", days[4].isChecked());
			resultIntent.putExtra("day5", days[5].isChecked());
			resultIntent.putExtra("day6", days[6].isChecked());
		}
		resultIntent.putExtra("puzzle", selectedPuzzle);
		// The tone travels as a string and is turned back into a Uri with Uri.parse when the
		// screen is loaded again.
		resultIntent.putExtra("tone", toneUri.toString());
		resultIntent.putExtra("pos", position);
		setResult(RESULT_OK, resultIntent);
		finish();		
	}

	/**
	 * Lists the puzzles with none preselected (-1); tapping an item applies it at once, and ok
	 * only closes the dialog.
	 */
	public void showDialog(View v){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pick a Color");      
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setSingleChoiceItems(puzzles, -1, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				selectedPuzzle = which;
				textPuzzle.setText(puzzles[selectedPuzzle]);
				textPuzzleInfo.setText(puzzleInfos[selectedPuzzle]);
			}
		});
		builder.show();
	}
	
	/**
	 * Launches the system ringtone picker for alarm tones and offers the system alarm default;
	 * request code 4 is matched in onActivityResult.
	 */
	private void onClick_layTone() {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM ));
        
        startActivityForResult(intent, 4);
         
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {		
		case 4:
			// "Silent" comes back as a null uri; the current tone is kept then
			if (resultCode == RESULT_OK && data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) != null) {
				toneUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);             
	            Ringtone ringtone = RingtoneManager.getRingtone(this, toneUri);
	            Log.d("Beka","Uri = "+ toneUri.toString()+" and title = "+ringtone.getTitle(this));
	            textTone.setText( ringtone.getTitle(this));
	        }
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Gives every day button the same checked state.
	 */
	private void setDays(boolean check){    		
		for (int i=0;i<days.length;i++){
			days[i].setChecked(check);
		}   	
	}
	
	private void onClick_textTime() {
		// Opens the picker at the time held in cal, in 24-hour layout when the device uses it; the
		// choice comes back through onTimeSet.
		RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));

		timePickerDialog.show(getSupportFragmentManager(), FRAG_TAG_TIME_PICKER);		
	}

	@Override
	public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
		// Stores the picked time in cal for saving and shows it zero-padded.
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
	    cal.set(Calendar.MINUTE, minute);
	    textTime.setText(String.format("%02d:%02d", hourOfDay, minute));
	}
	
	/**
	 * Tries the alarm default, then the notification default, then the ringtone default, and
	 * returns the first non-null uri; the result can still be null when none is set.
	 */
	private Uri getAlarmUri(){
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
	    if(alert == null) {
	        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        if(alert == null) {
	            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	        }
	    }
	    return 	alert;
	}
	
	private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";
	
}
