/*
 * Callbacks for toggling, deleting or editing the list row at pos.
 */
package com.tellavel.tools.puzzlealarm.interfaces;

public interface ListParent {
	void onToggleSelected(int pos);
	void onDeleteSelected(int pos);
	void onEditSelected(int pos);
}
