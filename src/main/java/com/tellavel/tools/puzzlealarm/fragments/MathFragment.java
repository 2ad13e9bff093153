/*
 * Runs a number puzzle on nine buttons. initPuzzle picks p1 and a comparison mode, then fills the
 * buttons with numbers. Clicking a right answer hides that button. When no visible button still
 * holds a right answer, the fragment calls shutDownSnoozeAlarm. Any wrong click rebuilds the whole
 * puzzle with new numbers.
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
import android.widget.Toast;

import com.tellavel.tools.puzzlealarm.R;
import com.tellavel.tools.puzzlealarm.interfaces.PuzzleParent;

import java.util.Random;

public class MathFragment extends Fragment {

	private PuzzleParent parent;
	private Button[] buttons;
	private int[] value;
	private int p1,state;
	private TextView textQuestions;

	private int compareMode;
	
	private final static int MODE_BIGGER = 0;
	private final static int MODE_SMALLER = 1;
	
	/**
	 * The length of this array sets the sizes of buttons and value, giving nine in all.
	 */
	private int[] BUTTONS_ID = {
		R.id.button_math_1,R.id.button_math_2,R.id.button_math_3,
		R.id.button_math_4,R.id.button_math_5,R.id.button_math_6,
		R.id.button_math_7,R.id.button_math_8,R.id.button_math_9,
	};

	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("Beka", "Enter MathFragment");
		state = 0;
		View view = inflater.inflate(R.layout.math_puzzle, container,false);
		parent = (PuzzleParent)getActivity();

		textQuestions = (TextView)view.findViewById(R.id.text_math_questions);
		
		buttons = new Button[BUTTONS_ID.length];
		value = new int[BUTTONS_ID.length];
		for (int i=0;i<BUTTONS_ID.length;i++) {
			buttons[i] = (Button)view.findViewById(BUTTONS_ID[i]);		
			// Each button stores its index as a tag, so one shared handler knows which value was
			// picked.
			buttons[i].setTag(Integer.valueOf(i));
			buttons[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					onClick_button((Integer)(view.getTag()));
				}
			});
		}
		
		initPuzzle();				
		return view;
	}
	private void initPuzzle() {
		Random rand = new Random();
		// The mode is chosen again on every call, including the rebuild after a wrong answer.
		compareMode = rand.nextInt(2);
		if (state == 0) {
			int i;int limit;
			int count_ok = 0;
			// p1 falls in the range 0 to 98.
			p1 = rand.nextInt(99);
			StringBuffer sb = new StringBuffer(Integer.toString(p1));
			
			if (compareMode == MODE_SMALLER)
				sb.append(" < X, X = ?");
			else if (compareMode == MODE_BIGGER)
				sb.append(" > X, X = ?");
			textQuestions.setText(sb.toString());
				
			for (i=0;i<value.length;i++) {
				limit = (i+4);
				limit = rand.nextInt(limit);
				// Since limit - limit/2 rounds limit/2 up, each value is never below p1. For
				// example, when i=0, limit is 0 to 3, and a limit of 3 gives p1+2. So in
				// MODE_BIGGER count_ok stays 0, and the fix below always writes a p1-1.
				value[i] = p1+limit-limit/2;
				if (compareMode == MODE_SMALLER) {
					if (value[i] > p1) count_ok++;
				} else if (compareMode == MODE_BIGGER) {
					if (value[i] < p1) count_ok++;
				}
			}
			// make sure at least one button holds a right answer
			if (count_ok < 2) {
				// The random slot may overwrite an existing right value, but the value written is
				// always right, so at least one remains.
				i = rand.nextInt(buttons.length);
				if (compareMode == MODE_SMALLER) {
					value[i] = p1 + 1;
				} else if (compareMode == MODE_BIGGER) {
					value[i] = p1 - 1;
				}
			}
			for (i=0;i<buttons.length;i++) {
				// Shows again any buttons hidden by right answers in the previous round.
				buttons[i].setVisibility(View.VISIBLE);
				buttons[i].setText(Integer.toString(value[i]));
			}
		}
	}
	/**
	 * Returns true once every visible button holds a value that fails the comparison, meaning all
	 * right answers have been clicked.
	 */
	private boolean isCompleted() {
		for(int i=0;i<buttons.length;i++) { 
			if (buttons[i].getVisibility() == View.VISIBLE) {
				if (state == 0) {
					if(compareMode == MODE_SMALLER &&
						value[i] > p1) return false;
					else if (compareMode == MODE_BIGGER &&
						value[i]< p1) return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * A right value (above p1 for MODE_SMALLER, below p1 for MODE_BIGGER) hides the button and
	 * checks for completion. A wrong value rebuilds the puzzle and shows the failed message.
	 */
	private void onClick_button(int pos) {
		if(state == 0) {
			//we check if value[pos] satisfies the comparison with p1
			if (compareMode == MODE_SMALLER) {
				if (value[pos] >p1) {
					//ok
					buttons[pos].setVisibility(View.INVISIBLE);
					if(isCompleted()){
						Toast.makeText(getActivity(), getActivity().getString(R.string.puzz_color_done), Toast.LENGTH_SHORT).show();						
						parent.shutDownSnoozeAlarm();
					} else
						Toast.makeText(getActivity(), getActivity().getString(R.string.puzz_color_ok), Toast.LENGTH_SHORT).show();
				} else {
					//fail
					initPuzzle();
					Toast.makeText(getActivity(), getActivity().getString(R.string.puzz_color_failed), Toast.LENGTH_SHORT).show();
				}
			} else if (compareMode == MODE_BIGGER) {
				if (value[pos] <p1) {
					//ok
					buttons[pos].setVisibility(View.INVISIBLE);
					if(isCompleted()){
						Toast.makeText(getActivity(), getActivity().getString(R.string.puzz_color_done), Toast.LENGTH_SHORT).show();
						parent.shutDownSnoozeAlarm();
					} else
						Toast.makeText(getActivity(), getActivity().getString(R.string.puzz_color_ok), Toast.LENGTH_SHORT).show();
				} else {
					//fail
					initPuzzle();
					Toast.makeText(getActivity(), getActivity().getString(R.string.puzz_color_failed), Toast.LENGTH_SHORT).show();
				}				
				
			}
		}
	}
}
