/*
 * Implemented by a host Activity that accepts the ad object as its lifecycle listener.
 */
package com.android.drarevan.advertisement.refactor;

public interface IADListenerContainer {
	public void setListener(Object listener);
}
