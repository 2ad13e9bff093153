/*
 * Inflates the color puzzle layout and passes the hosting activity, cast to PuzzleParent, to the
 * ColorPanel inside it so the panel can report results. The host must implement PuzzleParent or
 * the cast throws.
 */
package com.tellavel.tools.puzzlealarm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellavel.tools.puzzlealarm.R;
import com.tellavel.tools.puzzlealarm.games.ColorPanel;
import com.tellavel.tools.puzzlealarm.interfaces.PuzzleParent;

public class GamesFragment extends Fragment {

	private ColorPanel cp;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      Log.i("Beka", "Enter GamesFragment");
	      View view = inflater.inflate(R.layout.color_puzzle, container,false);
	      cp = (ColorPanel)view.findViewById(R.id.color_panel);
	      cp.setParent((PuzzleParent)getActivity());	      
    return view;
  }
}
