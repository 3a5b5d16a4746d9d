/*
 * Mirrors AppSettings on a preference screen. onCreate loads the stored settings and ticks each
 * checkbox, found by its key in the settings XML; onPause reads the same six checkboxes back into
 * the same AppSettings object and saves it. The keys used here must match those in the resource,
 * or the cast-and-call chains fail.
 */
package com.torsaria.rgblightscamera;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity
{
	private AppSettings appSettings = null;
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Loaded before the checkboxes are set, so the screen opens showing the stored values
		// rather than the preference defaults.
		appSettings = AppSettings.load(this);
		addPreferencesFromResource(R.xml.settings);
		
        ((CheckBoxPreference) findPreference("showcapturedingallery")).setChecked(appSettings.showCapturedInGallery);
        ((CheckBoxPreference) findPreference("setorientation")).setChecked(appSettings.setOrientation);
        ((CheckBoxPreference) findPreference("geotag")).setChecked(appSettings.geotag);
        ((CheckBoxPreference) findPreference("hqfilter")).setChecked(appSettings.hqFilter);
        
        ((CheckBoxPreference) findPreference("miniviewfinder")).setChecked(appSettings.miniViewfinder);
        
        ((CheckBoxPreference) findPreference("exactTextureMode")).setChecked(appSettings.exactTextureMode);       
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() 
	{
		// Saving in onPause writes the choices whenever the screen leaves the foreground,
		// including when the user returns with back, without a separate confirm step.
		super.onPause();
		appSettings.showCapturedInGallery = ((CheckBoxPreference) findPreference("showcapturedingallery")).isChecked();
		appSettings.setOrientation = ((CheckBoxPreference) findPreference("setorientation")).isChecked();
		appSettings.geotag = ((CheckBoxPreference) findPreference("geotag")).isChecked();
		appSettings.hqFilter = ((CheckBoxPreference) findPreference("hqfilter")).isChecked();
		appSettings.miniViewfinder = ((CheckBoxPreference) findPreference("miniviewfinder")).isChecked();
		appSettings.exactTextureMode = ((CheckBoxPreference) findPreference("exactTextureMode")).isChecked();
		appSettings.save(this);
	}
}
