/*
 * Two-state holder, starting at HIDE, that notifies its listeners synchronously and in
 * registration order, but only when setState actually changes the state. Requests for the current
 * state, and values other than SHOW and HIDE, do nothing.
 */
package com.android.drarevan.advertisement.deprecated;

import java.util.ArrayList;

class State {
	public static final int SHOW = 0;
	public static final int HIDE = 1;
	
	public int currentState = HIDE;
	
    ArrayList<StateChangedListener> mListenerList = new ArrayList<StateChangedListener>();
    
    void setState(int state) {
        if ((state == SHOW && currentState != SHOW)
                || (state == HIDE && currentState != HIDE)) {
            currentState = state;
            for (int i = 0; i < mListenerList.size(); i++) {
                mListenerList.get(i).onStateChanged(currentState);
            }
        }
    }

    public int currentState() {
        return currentState;
    }

    void addListener(StateChangedListener listener) {
        mListenerList.add(listener);
    }
}
