/*
 * Dialog button listener that finishes the activity it was built with, whichever button was
 * pressed.
 */
package com.torsaria.rgblightscamera;

import android.content.DialogInterface;

/** OK on the camera error dialog: closes the activity */
public class CameraErrorListener implements DialogInterface.OnClickListener
{
	private final MainViewActivity activity;

	public CameraErrorListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
