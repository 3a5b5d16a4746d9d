/*
 * Sends a cancelled dialog through the inherited Stay handler with BUTTON_NEGATIVE, so the ad
 * returns to the screen just as it does after Stay.
 */
package com.torsaria.rgblightscamera;

import android.content.DialogInterface;
import android.widget.LinearLayout;

/** Cancelling the exit dialog: the same as Stay */
public class ExitCancelListener extends ExitStayListener implements DialogInterface.OnCancelListener
{
	public ExitCancelListener(MainViewActivity activity, LinearLayout adContainer)
	{
		super(activity, adContainer);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
