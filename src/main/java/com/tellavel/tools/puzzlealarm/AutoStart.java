/*
 * On each broadcast it receives, logged as boot completion, it starts AlarmService so the stored
 * alarms are registered with AlarmManager again.
 */
package com.tellavel.tools.puzzlealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoStart extends BroadcastReceiver{
		 
    @Override
    public void onReceive(Context context, Intent intent) {
        
        Log.i("Beka", "BOOT_COMPLETED broadcast received. Executing starter service.");         
        Intent serviceIntent = new Intent(context, AlarmService.class);                               
        context.startService(serviceIntent);   
        
    } 

}
