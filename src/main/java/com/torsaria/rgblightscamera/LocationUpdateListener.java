/*
 * Stores each location fix in the activity's lastLocation, replacing the previous one with no
 * check of accuracy or age, so the field holds whatever arrived last. Provider and status changes
 * are ignored.
 */
package com.torsaria.rgblightscamera;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** Keeps the newest location fix in the activity, for geotagging */
public class LocationUpdateListener implements LocationListener
{
	private final MainViewActivity activity;

	public LocationUpdateListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		activity.lastLocation = location;
	}

	// Abstract on the older platforms the app supports
	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
