/*
 * Runnable that starts one autofocus with no callback, and does nothing if the activity's camera
 * field is null when it runs.
 */
package com.torsaria.rgblightscamera;

/** Auto-focuses the camera, if it is still open */
public class FocusRunnable implements Runnable
{
	private final MainViewActivity activity;

	public FocusRunnable(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.camera != null)
			activity.camera.autoFocus(null);
	}
}
