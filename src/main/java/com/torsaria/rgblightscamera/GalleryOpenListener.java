/*
 * Click listener that makes the activity's gallery container visible, or leaves it visible; hiding
 * goes through GalleryToggleListener.
 */
package com.torsaria.rgblightscamera;

import android.view.View;

/** The effects button: shows the effect gallery */
public class GalleryOpenListener implements View.OnClickListener
{
	private final MainViewActivity activity;

	public GalleryOpenListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.galleryContainer.setVisibility(View.VISIBLE);
	}
}
