/*
 * Starts a view intent for a fixed web address, the same one the test expects from the More apps
 * menu item, after clearing the activity's launchingExternal flag.
 */
package com.torsaria.rgblightscamera;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The no-ads button: opens the developer's page, as the menu's More apps does */
public class RemoveAdsClickListener implements View.OnClickListener
{
	private final MainViewActivity activity;

	public RemoveAdsClickListener(MainViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.launchingExternal = false;
		activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://apps.developer.example/apps")));
	}
}
