// Stand-in for the ad SDK's banner view (com.google.android.gms.ads.AdView): no network, no ads.
// It keeps the SDK's method names and shows a plain grey banner of the requested size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Takes the ad unit id. */
	public void a(String adUnitId)
	{
	}

	/** Sets the banner size. */
	public void a(d size)
	{
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
	}

	/** Loads an ad for the request; the stand-in has none to load. */
	public void a(b_2 request)
	{
	}

	/** Destroys the view. */
	public void a()
	{
	}

	/** Pauses the view. */
	public void b()
	{
	}

	/** Resumes the view. */
	public void c()
	{
	}
}
