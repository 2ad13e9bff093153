/*
 * Lists the stored alarms and keeps three things in step: the adapter's rows, the "MyPref" entries
 * and the alarms set with AlarmManager. Alarms are loaded into the adapter once in onCreate. Each
 * later change ends in saveAlarms. Row callbacks (toggle, delete, edit) act on the adapter
 * directly, while adding and editing go through AddActivity and return in onActivityResult. A
 * position is the index in the adapter and is also the number in the "data" key and the
 * PendingIntent request code, so every change rewrites all entries and reschedules all alarms.
 */
package com.tellavel.tools.puzzlealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tellavel.tools.puzzlealarm.adapter.BrowseListAdapter;
import com.tellavel.tools.puzzlealarm.interfaces.ListParent;
import com.tellavel.tools.puzzlealarm.others.AlarmData;

/**
 * The alarm list. Alarms are stored in SharedPreferences "MyPref" as AlarmService reads them:
 * "count" and the JSON entries "data0" through "data{count-1}".
 */
public class MainActivity extends FragmentActivity implements ListParent {

	/**
	 * Holds the alarms that are shown and stored; saveAlarms writes its order back to storage, so
	 * an adapter position is the storage position.
	 */
	private BrowseListAdapter adapter;
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_main);

		adapter = new BrowseListAdapter(this, this, R.layout.row);
		pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		int count = pref.getInt("count", 0);
		// With nothing stored the count defaults to 0 and the list starts empty.
		for (int i = 0; i < count; i++)
			adapter.addAlarmData(gson.fromJson(pref.getString("data" + i, ""), AlarmData.class));
		((ListView) findViewById(R.id.list_alarms)).setAdapter(adapter);

		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onActivityResult never checks the request code, only the result code.
				startActivityForResult(new Intent(MainActivity.this, AddActivity.class), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancel in AddActivity returns RESULT_CANCELED, so nothing is changed or saved.
		if (resultCode != RESULT_OK)
			return;
		// "mint" is the minute key, used the same way by onEditSelected and AddActivity; a missing
		// time gives 00:00.
		AlarmData data = new AlarmData(intent.getIntExtra("hour", 0), intent.getIntExtra("mint", 0));
		data.enabled = intent.getBooleanExtra("on", true);
		data.isRepeat = intent.getBooleanExtra("repeat", false);
		// The day keys come back only when repeat is on.
		for (int i = 0; i < 7; i++)
			data.isOnDay[i] = intent.getBooleanExtra("day" + i, true);
		data.puzzle = intent.getIntExtra("puzzle", 0);
		data.tone = intent.getStringExtra("tone");
		// AddActivity hands back the "pos" it was opened with, so -1 (no "pos" given, as from the
		// add button) adds a row and any other value replaces that row.
		int pos = intent.getIntExtra("pos", -1);
		if (pos == -1)
			adapter.addAlarmData(data);
		else
			adapter.updateAlarmData(data, pos);
		saveAlarms();
	}

	@Override
	public void onToggleSelected(int pos) {
		adapter.toggleEnable(pos);
		saveAlarms();
	}

	@Override
	public void onDeleteSelected(int pos) {
		adapter.removeAlarmData(pos);
		saveAlarms();
	}

	@Override
	public void onEditSelected(int pos) {
		// Puts every field under the same keys that onActivityResult reads, so saving without
		// changes gives back an equal alarm at the same position.
		AlarmData data = adapter.getAlarmData(pos);
		Intent intent = new Intent(this, AddActivity.class);
		intent.putExtra("hour", data.hour);
		intent.putExtra("mint", data.minute);
		intent.putExtra("on", data.enabled);
		intent.putExtra("repeat", data.isRepeat);
		for (int i = 0; i < 7; i++)
			intent.putExtra("day" + i, data.isOnDay[i]);
		intent.putExtra("puzzle", data.puzzle);
		intent.putExtra("tone", data.tone);
		intent.putExtra("pos", pos);
		startActivityForResult(intent, 1);
	}

	/**
	 * Shows and stores the alarms, cancels what AlarmService set for the stored positions and has
	 * it set the enabled ones again.
	 */
	private void saveAlarms() {
		// Redraws the rows first, so toggles and deletes show at once.
		adapter.notifyDataSetChanged();
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The old count is read before it is overwritten, so deleted positions are cancelled too;
		// for example, two stored alarms with one deleted cancels request codes 0 and 1. The
		// intent matches AlarmService's by component and request code, because extras play no part
		// in PendingIntent matching.
		int count = pref.getInt("count", 0);
		for (int i = 0; i < count; i++)
			alarmMgr.cancel(PendingIntent.getActivity(this, i, new Intent(this, PuzzleActivity.class), 0));

		Gson gson = new Gson();
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("count", adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++)
			editor.putString("data" + i, gson.toJson(adapter.getAlarmData(i)));
		// commit writes synchronously, so AlarmService started on the next line reads the new
		// entries.
		editor.commit();
		startService(new Intent(this, AlarmService.class));
	}
}
