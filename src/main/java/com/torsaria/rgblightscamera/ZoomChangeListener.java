/*
 * Passes every seek bar progress value straight to MainViewActivity.setZoom, which does the range
 * checks; the test shows it ignores values above the maximum or below zero.
 */
package com.torsaria.rgblightscamera;

import android.widget.SeekBar;

/** The zoom bar: each new position becomes the camera's zoom */
public class ZoomChangeListener implements SeekBar.OnSeekBarChangeListener
{
	private final MainViewActivity activity;

	public ZoomChangeListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// VerticalSeekBar sets its progress from touches without the fromUser flag, so every
		// change zooms.
		MainViewActivity.setZoom(activity, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
