// Stand-in for the ad SDK's ad request builder (com.google.android.gms.ads.c).
package com.google.android.gms.ads;

public class c
{
	/** Builds the request. */
	public b_2 a()
	{
		return new b_2();
	}
}
