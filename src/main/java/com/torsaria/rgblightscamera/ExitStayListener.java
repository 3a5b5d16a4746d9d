/*
 * Takes the activity's ad view out of the exit dialog's container and calls setupAds(false),
 * whichever button fired; ExitCancelListener reuses this for cancels.
 */
package com.torsaria.rgblightscamera;

import android.content.DialogInterface;
import android.widget.LinearLayout;

/** Stay on the exit dialog: moves the ad from the dialog back onto the screen */
public class ExitStayListener implements DialogInterface.OnClickListener
{
	private final MainViewActivity activity;
	private final LinearLayout adContainer;

	public ExitStayListener(MainViewActivity activity, LinearLayout adContainer)
	{
		this.activity = activity;
		this.adContainer = adContainer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The view must lose its dialog parent first, because a view that still has a parent
		// cannot be added to another layout.
		adContainer.removeView(activity.adView);
		activity.setupAds(false);
	}
}
