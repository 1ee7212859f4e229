/*
 * Wraps the default SharedPreferences. load must set them before any getter is called, or the
 * getters throw NullPointerException.
 */
package com.garretra.aaspeedometer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/** The settings that SettingsActivity writes, read fresh on every call. */
public class AppSettings
{
	private static SharedPreferences preferences;

	public static void load(Context context)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getBackgroundColor()
	{
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		return Color.parseColor(preferences.getString("backgroundColor", "#000000"));
	}

	public static boolean useShortNumberFormat()
	{
		return preferences.getBoolean("shortNumberFormat", false);
	}

	/** 0 km/h, 1 mph, 2 knots, 3 m/s. */
	public static int getSpeedUnit()
	{
		// The value is stored as a string, as a ListPreference writes it. SpeedometerView uses it
		// as an index into four-entry tables, so only 0 to 3 are valid.
		return Integer.parseInt(preferences.getString("speedUnit", "0"));
	}

	public static boolean isMirrored()
	{
		return preferences.getBoolean("mirror", false);
	}
}
