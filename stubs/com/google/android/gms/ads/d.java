// Stand-in for the ad SDK's ad size (com.google.android.gms.ads.d), in dp.
package com.google.android.gms.ads;

public class d
{
	/** The banner, 320 x 50 dp. */
	public static final d a = new d(320, 50);

	final int width;
	final int height;

	d(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
