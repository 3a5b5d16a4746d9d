/*
 * Flips the activity's gallery container between VISIBLE and GONE; GONE frees its layout space,
 * and INVISIBLE counts as hidden, so it becomes VISIBLE.
 */
package com.torsaria.rgblightscamera;

import android.view.View;

/** A tap on the effect gallery's container shows or hides it */
public class GalleryToggleListener implements View.OnClickListener
{
	private final MainViewActivity activity;

	public GalleryToggleListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		View container = activity.galleryContainer;
		container.setVisibility(container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
