/*
 * Backs the alarm list with its own Vector of AlarmData instead of ArrayAdapter's storage, so
 * getCount and getView read only that vector. Callers change the rows through the add, remove,
 * update and toggle methods. None of these refresh the list, so the caller must call
 * notifyDataSetChanged afterwards. getView fills each row from its AlarmData and attaches touch
 * listeners to the enable area and the delete and edit icons. Each listener passes the row
 * position back to the ListParent.
 */
package com.tellavel.tools.puzzlealarm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellavel.tools.puzzlealarm.R;
import com.tellavel.tools.puzzlealarm.interfaces.ListParent;
import com.tellavel.tools.puzzlealarm.others.AlarmData;

import java.util.Vector;

public class BrowseListAdapter extends ArrayAdapter{

	private Context context;
	private ListParent parent;
	private Vector<AlarmData> data;
	
	public BrowseListAdapter(Context context,ListParent parent,int resource) {
		super(context, resource);
		this.context = context;
		this.parent = parent;
		data = new Vector<AlarmData>();		
	}
	
	/**
	 * Returning false here and in isEnabled makes rows unclickable as list items, so all input
	 * goes through the touch listeners inside each row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	public int getCount() {
		return data.size();
	}
	
	public AlarmData getAlarmData(int position) {
		return data.elementAt(position);
	}
	public void removeAlarmData(int position) {
		data.remove(position);
	}
	public void addAlarmData(AlarmData alarmData) {
		data.add(alarmData);
	}
	public void updateAlarmData(AlarmData alarmData,int pos) {
		data.set(pos, alarmData);
	}
	/**
	 * INVISIBLE rather than GONE keeps the hidden label's space, so the row layout does not shift
	 * when the toggle flips.
	 */
	public void setToggleView(TextView on,TextView off,boolean enabled) {
		if (enabled) {
			on.setVisibility(View.VISIBLE);
			off.setVisibility(View.INVISIBLE);
		}
		else {
			on.setVisibility(View.INVISIBLE);
			off.setVisibility(View.VISIBLE);			
		}
	}
	
	/**
	 * Flips the flag on the stored AlarmData object in place; the row shows the change only after
	 * the list redraws.
	 */
	public void toggleEnable(int position) {
		data.elementAt(position).enabled = !data.elementAt(position).enabled;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup vg) {
		View row = convertView;
		// Reuses a recycled row when the list offers one and inflates a new one only when none is
		// available.
		if (row == null) {
			// The context given to the constructor must be an Activity, or this cast throws.
			LayoutInflater li = ((Activity)context).getLayoutInflater();
			row = li.inflate(R.layout.row, null);
		}
		AlarmData d = data.elementAt(position);
		
		TextView time = (TextView)row.findViewById(R.id.text_row_time);
		TextView days = (TextView)row.findViewById(R.id.text_days);
		TextView type = (TextView)row.findViewById(R.id.text_type);
		
		ImageView delete = (ImageView)row.findViewById(R.id.image_row_delete);
		ImageView edit = (ImageView)row.findViewById(R.id.image_row_edit);
		
		time.setText(d.getTimeClockString());
		
		TextView on = (TextView)row.findViewById(R.id.text_on);
		TextView off = (TextView)row.findViewById(R.id.text_off);
		setToggleView(on,off,d.enabled);
		
		LinearLayout layEnable =(LinearLayout)row.findViewById(R.id.lay_enable);
		// The position is stored as a tag on the view, and the listener reads it back when
		// touched, so the reported index is the one this row currently shows.
		layEnable.setTag(position);
		layEnable.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				// Only ACTION_DOWN reports to the parent. Returning false leaves the event
				// unconsumed for other handlers.
				if (me.getAction()==MotionEvent.ACTION_DOWN) {
					int pos = (Integer)v.getTag();
					parent.onToggleSelected(pos);
				}
				return false;
			}
		});
		
		delete.setTag(position);
		delete.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (me.getAction()==MotionEvent.ACTION_DOWN) {
					int pos = (Integer)v.getTag();
					parent.onDeleteSelected(pos);
				}
				return false;
			}
		});		
		edit.setTag(position);
		edit.setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (me.getAction()==MotionEvent.ACTION_DOWN) {
					int pos = (Integer)v.getTag();
					parent.onEditSelected(pos);
				}
				return false;
			}
		});	
		
		// set Days text
		if (d.isRepeat) {
			days.setVisibility(View.VISIBLE);
			String[] array = 
					context.getResources().getStringArray(R.array.days);
			StringBuffer text = new StringBuffer("");
			int i;
			// Expects at least seven entries in the days array. For example, if days 0 and 2 are
			// set, the text builds as "a,b," and then loses its trailing comma.
			for (i=0;i<7;i++) {
				if (d.isOnDay[i]) {
					text.append(array[i]);
					text.append(",");
				}
			}
			String res = text.toString();
			// When no day is set, res stays empty and is shown as is.
			if (res.length()>1) {
			res=res.substring(0, res.length()-1);
			}
			days.setText(res);
		} else
			days.setVisibility(View.GONE);
		
		String[] array = 
				context.getResources().getStringArray(R.array.puzzles);
		// d.puzzle is used directly as an index into the puzzles string array.
		type.setText(array[d.puzzle]);
		
		return row;
	}

}
