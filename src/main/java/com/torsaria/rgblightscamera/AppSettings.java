/*
 * Keeps the user's options as public fields of one object shared by the whole process. The
 * synchronized load builds it on the first call from the private "settings" preferences. A key
 * that is missing falls back to the field's initializer. Later callers get the same cached object,
 * so they see in-memory changes even before a save. save writes every field back under the same
 * key strings, so a key renamed in one method must be renamed in the other. Tests set instance to
 * null to force a fresh read.
 */
package com.torsaria.rgblightscamera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one instance shared by all activities. It is read from the shared
 * preferences on the first load; every save writes it back.
 */
public class AppSettings
{
	private static final String PREFS = "settings";

	// The shared instance, null until the first load
	static AppSettings instance = null;

	public boolean firstRun = true;
	public boolean showCapturedInGallery = false;
	public boolean setOrientation = true;
	public boolean geotag = false;
	public boolean hqFilter = true;
	public boolean miniViewfinder = false;
	public boolean exactTextureMode = false;
	public int adFreeCounter = 0;

	/** Returns the shared settings, reading them from the preferences the first time */
	public static synchronized AppSettings load(Context context)
	{
		if (instance == null)
		{
			SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			AppSettings s = new AppSettings();
			s.firstRun = p.getBoolean("firstrun", s.firstRun);
			s.showCapturedInGallery = p.getBoolean("showcapturedingallery", s.showCapturedInGallery);
			s.setOrientation = p.getBoolean("setorientation", s.setOrientation);
			s.geotag = p.getBoolean("geotag", s.geotag);
			s.hqFilter = p.getBoolean("hqfilter", s.hqFilter);
			s.miniViewfinder = p.getBoolean("miniviewfinder", s.miniViewfinder);
			s.exactTextureMode = p.getBoolean("exactTextureMode", s.exactTextureMode);
			s.adFreeCounter = p.getInt("adfreecounter", s.adFreeCounter);
			instance = s;
		}
		return instance;
	}

	/** Writes the settings to the preferences */
	public void save(Context context)
	{
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
			.putBoolean("firstrun", firstRun)
			.putBoolean("showcapturedingallery", showCapturedInGallery)
			.putBoolean("setorientation", setOrientation)
			.putBoolean("geotag", geotag)
			.putBoolean("hqfilter", hqFilter)
			.putBoolean("miniviewfinder", miniViewfinder)
			.putBoolean("exactTextureMode", exactTextureMode)
			.putInt("adfreecounter", adFreeCounter)
			.commit();
	}
}
