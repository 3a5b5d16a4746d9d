/*
 * Copies each orientation reading, in degrees from 0 to 359, into the activity's orientation
 * field. ORIENTATION_UNKNOWN, which arrives while the device lies flat, is dropped, so the last
 * real value stays.
 */
package com.torsaria.rgblightscamera;

import android.content.Context;
import android.view.OrientationEventListener;

/** Keeps the device's last known orientation in the activity */
public class OrientationTracker extends OrientationEventListener
{
	private final MainViewActivity activity;

	public OrientationTracker(Context context, MainViewActivity activity)
	{
		super(context);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation)
	{
		if (orientation != ORIENTATION_UNKNOWN)
			activity.orientation = orientation;
	}
}
