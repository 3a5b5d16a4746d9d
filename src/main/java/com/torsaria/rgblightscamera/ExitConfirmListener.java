/*
 * Dialog button listener that passes its activity to MainViewActivity.exitApp, whichever button
 * was pressed; the test expects the activity to be finishing afterwards.
 */
package com.torsaria.rgblightscamera;

import android.content.DialogInterface;
import android.widget.LinearLayout;

/** Exit on the exit dialog: leaves the app */
public class ExitConfirmListener implements DialogInterface.OnClickListener
{
	private final MainViewActivity activity;

	public ExitConfirmListener(MainViewActivity activity, LinearLayout adContainer)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		MainViewActivity.exitApp(activity);
	}
}
