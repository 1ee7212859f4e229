/*
 * Turns the GPS fixes delivered to onLocationChanged into trip readings: distance summed between
 * consecutive fixes, the highest speed, and the last fix with the time it came. The constructor
 * stores itself in a static field, so the last GPSManager created is the one getInstance shares
 * with MainActivity and SpeedometerView.
 */
package com.garretra.aaspeedometer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.os.BatteryManager;
import android.os.SystemClock;

public class GPSManager implements LocationListener
{
	/** A fix older than this counts as lost. */
	static final long FIX_TIMEOUT = 5000;
	private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
	private static GPSManager instance;

	private final Context context;
	private final long startTime = SystemClock.elapsedRealtime();
	private Location lastLocation;
	private long lastFixTime;
	private float maxSpeed;
	private double distance;

	public GPSManager(Context context)
	{
		this.context = context;
		instance = this;
	}

	public static GPSManager getInstance()
	{
		return instance;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// The first fix has nothing before it, so it adds no distance. Later fixes add the
		// straight step, so a trip out and back counts both ways.
		if (lastLocation != null)
			distance += lastLocation.distanceTo(location);
		maxSpeed = Math.max(maxSpeed, location.getSpeed());
		lastLocation = location;
		lastFixTime = SystemClock.elapsedRealtime();
	}

	public boolean hasFix()
	{
		// The comparison is strict: a fix 4999 ms old still counts, and one 5000 ms old does not.
		return lastLocation != null && SystemClock.elapsedRealtime() - lastFixTime < FIX_TIMEOUT;
	}

	public Location getLastLocation()
	{
		return lastLocation;
	}

	/** In m/s. */
	public float getMaxSpeed()
	{
		return maxSpeed;
	}

	/** In metres. */
	public double getDistance()
	{
		return distance;
	}

	public long getElapsedTime()
	{
		return SystemClock.elapsedRealtime() - startTime;
	}

	public String getDirectionName()
	{
		// This needs a fix. Before the first one, lastLocation is null and this throws
		// NullPointerException.
		return getDirectionName(lastLocation.getBearing());
	}

	public static String getDirectionName(float bearing)
	{
		// Rounds to the nearest 45° sector, with 360° wrapping to 0. For example, 23 / 45 = 0.51
		// gives 1, NE, and 338 / 45 = 7.51 gives 8, which % 8 turns back into N.
		return DIRECTIONS[Math.round(bearing / 45) % 8];
	}

	public float getBatteryLevel()
	{
		// With a null receiver, nothing is registered and only the last sticky
		// ACTION_BATTERY_CHANGED intent comes back. Level 50 on scale 100 gives 50.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return 100f * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}
}
