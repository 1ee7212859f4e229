/*
 * Starts a trip: loads the settings, creates the GPSManager on a fresh start, and registers it for
 * a GPS fix every 1000 ms with no minimum distance once fine location is granted, asking for the
 * permission first if it is missing. onDestroy unregisters the same shared instance, so after a
 * rotation the next onCreate registers it again and the trip goes on. The options menu opens
 * SettingsActivity.
 */
package com.garretra.aaspeedometer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;

import com.garretra.aaspeedometer.settings.AppSettings;
import com.garretra.aaspeedometer.settings.SettingsActivity;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must run before any AppSettings getter, since its preferences stay null until load
		// is called.
		AppSettings.load(this);
		// A new start begins a new trip; a rotation keeps the GPSManager, so max speed, distance
		// and time go on.
		if (savedInstanceState == null || GPSManager.getInstance() == null)
			new GPSManager(getApplicationContext());
		setContentView(R.layout.main);
		// The GPSManager must already exist here, because startUpdates passes getInstance() as the
		// listener.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			startUpdates();
		else
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the first result is checked and the request code is ignored. If the permission is
		// refused, no fixes arrive.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startUpdates();
	}

	private void startUpdates()
	{
		getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, GPSManager.getInstance());
	}

	@Override
	protected void onDestroy()
	{
		getSystemService(LocationManager.class).removeUpdates(GPSManager.getInstance());
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(R.string.settings).setIntent(new Intent(this, SettingsActivity.class));
		return super.onCreateOptionsMenu(menu);
	}
}
