// Stand-in for the ad SDK's ad request (com.google.android.gms.ads.b_2): carries nothing.
package com.google.android.gms.ads;

public class b_2
{
}
