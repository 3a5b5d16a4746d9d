/*
 * A RelativeLayout subclass that adds no behaviour; its children and its place in the view tree
 * come from the code that creates it.
 */
package com.torsaria.rgblightscamera;

import android.content.Context;
import android.widget.RelativeLayout;

/** The layout laid over the camera preview; it holds the ad, the zoom bar, the tool buttons and the effect gallery */
public class PreviewOverlay extends RelativeLayout
{
	public PreviewOverlay(Context context, MainViewActivity activity)
	{
		super(context);
	}
}
