/*
 * Activity with no logic of its own that only inflates the info layout; the main screen's info
 * menu item starts it.
 */
package com.torsaria.rgblightscamera;

import android.app.Activity;
import android.os.Bundle;

/** Shows what the app does and how its controls are used */
public class InfoViewActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}
}
