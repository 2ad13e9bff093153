/*
 * Broadcast receiver that, for the show-and-dismiss action, opens PuzzleActivity with the alarm
 * data and slot it was sent. onReceive keeps the broadcast open with goAsync and holds a partial
 * wake lock while handleIntent runs through AsyncHandler, then finishes the broadcast and releases
 * the lock.
 */
package com.tellavel.tools.puzzlealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.tellavel.tools.puzzlealarm.others.AsyncHandler;

public class AlarmSnoozeService extends BroadcastReceiver {

	public static final String CHANGE_STATE_ACTION = "change_state";
	public static final String SHOW_AND_DISMISS_ALARM_ACTION = "show_and_dismiss_alarm";
	
	@Override
	public void onReceive(final Context context,  final Intent intent) {
		Log.i("Beka","RECEIVE AlarmSnoozeService!!!!!!!!!!!!");
		final PendingResult result = goAsync();
	    final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Beka");
	    wl.acquire();
	
	    // the wake lock is held until the intent has been handled off the main thread
	    AsyncHandler.post(new Runnable() {
	        @Override
	        public void run() {
	               handleIntent(context,intent);	            
	            result.finish();
	            Log.i("Beka","Release WAKELOCK");
	            wl.release();
	        }
	    });		
	}
	

	private void handleIntent(Context context, Intent intent){
		String action = intent.getAction();
		    
        Log.i("Beka","BC action: "+action);
        
        // Only this action is handled; any other action, CHANGE_STATE_ACTION included, is just
        // logged.
        if (SHOW_AND_DISMISS_ALARM_ACTION.equals(action)){
            Intent i = new Intent(context,PuzzleActivity.class);    
            i.putExtra("data", intent.getStringExtra("data"));
            i.putExtra("pos", intent.getIntExtra("pos", -1));
            // Needed to start an activity from a receiver context, which has no task of its own.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        } 
	}

}
