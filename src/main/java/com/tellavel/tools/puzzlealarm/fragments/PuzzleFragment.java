/*
 * Shows a puzzle's title and description with a stop button. init must run before the view is
 * created, because onCreateView copies the stored strings into the text views only once. The stop
 * button forwards to stopAlarm on the hosting activity, which must implement PuzzleParent.
 */
package com.tellavel.tools.puzzlealarm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tellavel.tools.puzzlealarm.R;
import com.tellavel.tools.puzzlealarm.interfaces.PuzzleParent;

/* This class shows the title and description of the puzzle
 * together with a button that stops the alarm
 */
public class PuzzleFragment extends Fragment {
	
	public TextView  textTitle;
	public TextView textInfo;
	private Button buttonStop;
	private PuzzleParent parent;
	
	private String title;
	private String info;
	
	/**
	 * Only stores the strings; calling it after the view exists changes nothing on screen.
	 */
	public void init(String title,String info) {
		Log.i("Beka", "Set title: "+title);
		this.title = title;
		this.info = info;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		      Log.i("Beka", "Enter PuzzleFragment");
		View view = inflater.inflate(R.layout.puzzle, container,false);
		// Casting here means a host activity that does not implement PuzzleParent fails as soon as
		// the view is created.
		parent = (PuzzleParent)getActivity();
		
		buttonStop = (Button)view.findViewById(R.id.button_stop);
		buttonStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				parent.stopAlarm();				
			}
		});
		
		textTitle = (TextView)view.findViewById(R.id.text_puzz_title);
		textTitle.setText(title);
		
		textInfo = (TextView)view.findViewById(R.id.text_puzz_info);
		textInfo.setText(info);
		
		return view;
	}
}
