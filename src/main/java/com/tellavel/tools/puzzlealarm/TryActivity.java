/*
 * Shows one puzzle on its own, outside a ringing alarm. It reads the "puzzle" extra and, on first
 * creation only, adds a MathFragment when it equals AddActivity.PUZZLE_MATH, otherwise a
 * GamesFragment. As the PuzzleParent, it ignores stop requests and finishes when the puzzle
 * reports it is solved.
 */
package com.tellavel.tools.puzzlealarm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tellavel.tools.puzzlealarm.fragments.GamesFragment;
import com.tellavel.tools.puzzlealarm.fragments.MathFragment;
import com.tellavel.tools.puzzlealarm.interfaces.PuzzleParent;

public class TryActivity extends FragmentActivity
                   implements PuzzleParent{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_puzzle);		
		int puzzle = getIntent().getExtras().getInt("puzzle", 0);
		// After a recreation the fragment manager restores the fragment already added, so adding
		// again here would stack a second puzzle.
		if(savedInstanceState == null) {
			if (puzzle == AddActivity.PUZZLE_MATH)
				getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment, new MathFragment()).commit();
			else
				getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment, new GamesFragment()).commit();
		}
	}
	/**
	 * Left empty, so a stop request from a puzzle does nothing in this activity.
	 */
	@Override
	public void stopAlarm() {
	}
	@Override
	public void shutDownSnoozeAlarm() {
		finish();
	}	
	
	
}
