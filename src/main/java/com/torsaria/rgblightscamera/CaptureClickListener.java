/*
 * Click listener that forwards every click to the activity's takePicture, whichever view sent it.
 */
package com.torsaria.rgblightscamera;

import android.view.View;

/** The capture button: takes a picture */
public class CaptureClickListener implements View.OnClickListener
{
	private final MainViewActivity activity;

	public CaptureClickListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.takePicture();
	}
}
