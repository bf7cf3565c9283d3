/*
 * Callback pair reporting either a resolved Location or a failed attempt.
 */
package com.evrotia.goweather.celllocation;

import android.location.Location;

public interface CellLocationListener {
	public void onLocationComplete(Location loc);
	public void onLocationFailed();
}
