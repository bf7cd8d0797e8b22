/*
 * Activity lifecycle events that a host forwards to its ad object.
 */
package com.android.drarevan.advertisement.refactor;

public interface ISettingADListener {
	public void onResume();
	public void onPause();
	public void onDestroy();
}
