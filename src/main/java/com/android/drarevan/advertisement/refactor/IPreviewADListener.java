/*
 * Signals that PreviewMobAD uses to decide when its floating ad shows or hides.
 */
package com.android.drarevan.advertisement.refactor;

public interface IPreviewADListener {
	public void onPreviewStateChanged(boolean status);
	public void onVisibilityStateChanged(boolean status);
	public void onRenderableStateChanged();
}
