/*
 * On a tap, keeps three things in step: the activity's selectedPosition, the adapter's orange
 * frame and the renderer's effect, which compiles at the next draw. The item comes from the
 * adapter view itself.
 */
package com.torsaria.rgblightscamera;

import android.view.View;
import android.widget.AdapterView;

/** A tap on an effect of the gallery selects it and sets it on the renderer */
public class GalleryItemClickListener implements AdapterView.OnItemClickListener
{
	private final MainViewActivity activity;

	public GalleryItemClickListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.selectedPosition = position;
		activity.galleryAdapter.setSelected(position);
		activity.renderer.setEffect((EffectItem) parent.getItemAtPosition(position));
	}
}
