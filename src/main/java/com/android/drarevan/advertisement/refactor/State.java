/*
 * Holds a SHOW or HIDE value, starting at HIDE. It notifies registered listeners in the order they
 * were added, and only when the value changes, so repeated identical sets are ignored.
 */
package com.android.drarevan.advertisement.refactor;

import java.util.ArrayList;

class State {
	public static final int SHOW = 0;
	public static final int HIDE = 1;
	public int currentState = HIDE;
	ArrayList<StateChangedListener> mListenerList = new ArrayList<StateChangedListener>();
	void setState(int s) {
		if(s != currentState) {
			currentState = s;
			for(int i=0;i<mListenerList.size();i++) {
				mListenerList.get(i).onStateChanged(currentState);
			}
		}
	}
	public int currentState() {
		return currentState;
	}
	void addListener(StateChangedListener l) {
		mListenerList.add(l);
	}
}
