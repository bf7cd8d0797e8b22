/*
 * Receives the new state, SHOW or HIDE, each time a State changes.
 */
package com.android.drarevan.advertisement.deprecated;

interface StateChangedListener {
    void onStateChanged(int currentState);
}
