/*
 * Base for the ad classes: keeps the construction context and unit id, and defines size and
 * loader-type selector constants.
 */
package com.android.drarevan.advertisement.refactor;

import android.content.Context;

public abstract class AbstractAD {
	private Context context;
	private String appUnitId;
	public static int BANNERSIZE=0;
	public static int MEDIUMSIZE=1;
	public static int ADMOBAD=0;
	public static int ADMOBMEDIATORAD=1;
	
	public AbstractAD(Context context, String appUnitId) {
		this.context = context;
		this.appUnitId = appUnitId;
	}
}
