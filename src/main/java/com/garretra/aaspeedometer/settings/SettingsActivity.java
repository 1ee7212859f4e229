/*
 * Shows the preference screen from R.xml.settings; PreferenceActivity writes its changes to the
 * default SharedPreferences that AppSettings reads.
 */
package com.garretra.aaspeedometer.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.garretra.aaspeedometer.R;

public class SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
