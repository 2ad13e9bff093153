/*
 * Started service that schedules each stored, enabled alarm with AlarmManager. onStart reads a
 * count and JSON records keyed data0, data1 and onward from the MyPref preferences and decodes
 * each with Gson. Enabled records go to processAlarmData, which picks the next occurrence and
 * calls setAlarm to register a PendingIntent that opens PuzzleActivity.
 */
package com.tellavel.tools.puzzlealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.tellavel.tools.puzzlealarm.others.AlarmData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {		
		// Binding is not supported; the service only works when started.
		return null;
	}
	
	public AlarmData getAlarmData(SharedPreferences pref, int i){
		Gson gson = new Gson(); 
		StringBuffer sb = new StringBuffer("data");
		sb.append(i);
		// A missing key yields an empty string, which Gson decodes to null, and the caller skips
		// nulls.
		String json = pref.getString(sb.toString(), "");
		return gson.fromJson(json, AlarmData.class);
	}

	@Override
	public void onStart(Intent intent, int startId) {		
		Log.i("Beka","Service started");	
		SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		int count = pref.getInt("count", 0);
		
		for (int i=0;i<count;i++){
			AlarmData data = getAlarmData(pref, i);			
			
			if (data != null)
			processAlarmData(data, i, data.isRepeat);
		}	
		
	}
	
	private List<PendingIntent> processAlarmData(AlarmData data, int pos, boolean repeat){   
		if (!data.enabled)
			return null;

		// Today at the stored hour and minute; seconds and milliseconds keep the current clock
		// values.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, data.hour);
    	cal.set(Calendar.MINUTE, data.minute);

    	Calendar current = Calendar.getInstance();

    	List<PendingIntent> intents = new ArrayList<PendingIntent>();

    	// a time already past today rings tomorrow
    	if (cal.before(current))
    		cal.add(Calendar.DATE, 1);

    	// For example, at 07:30 an alarm for 06:00 is set for 06:00 tomorrow, while one for 08:00
    	// stays today.
    	intents.add(setAlarm(cal, data, pos, repeat));	

    	return intents;
    }


	private PendingIntent setAlarm(Calendar cal, AlarmData data, int intentId, boolean repeat){		
    	AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);   	   	     
    	Intent intent = new Intent(this, PuzzleActivity.class);    
    	Gson gson = new Gson();
        String json = gson.toJson(data);
        intent.putExtra("data", json);
        intent.putExtra("pos", intentId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	// The slot index is the request code, so each slot has its own PendingIntent, and
    	// FLAG_CANCEL_CURRENT replaces an earlier one for the same slot.
    	PendingIntent alarmIntent = PendingIntent.getActivity(this, intentId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	Log.i("Beka","Set alarm id:"+intentId+", time: "+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE));
    	
    	// Repeating alarms fire again every 24 hours from the first trigger; the others fire once.
    	if (repeat){
    		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);    		    		
    	} else
    		alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);

    	return alarmIntent;
    }	
	
	
}
