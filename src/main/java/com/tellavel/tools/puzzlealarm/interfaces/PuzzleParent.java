/*
 * Host callbacks; ColorPanel calls shutDownSnoozeAlarm once its puzzle is solved.
 */
package com.tellavel.tools.puzzlealarm.interfaces;

public interface PuzzleParent {
	void stopAlarm();
	void shutDownSnoozeAlarm();
}
