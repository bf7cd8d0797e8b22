/*
 * Receives the new State value each time it changes.
 */
package com.android.drarevan.advertisement.refactor;

interface StateChangedListener {
	void onStateChanged(int state);
}
