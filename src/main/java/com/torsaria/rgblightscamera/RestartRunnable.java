/*
 * Runnable that calls the activity's static restartCamera when run, so the restart can be posted
 * and carried out later.
 */
package com.torsaria.rgblightscamera;

/** Opens the camera after a return from another activity of the app */
public class RestartRunnable implements Runnable
{
	private final MainViewActivity activity;

	public RestartRunnable(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		MainViewActivity.restartCamera(activity);
	}
}
