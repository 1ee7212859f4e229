/*
 * Checks GPSManager and NumberFormatter directly, without an activity, under Robolectric so that
 * Location and SystemClock work off the device.
 */
package com.garretra.aaspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.SystemClock;

import com.garretra.middletier.util.NumberFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the dashboard's readings rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void numberFormats()
	{
		// %.0f rounds half up, so 12.5 gives 13. Zero counts as one whole digit, so 0 with 4
		// digits gets 3 decimals.
		assertEquals("13", NumberFormatter.format(12.5));
		assertEquals("12.35", NumberFormatter.format(12.345, 4));
		assertEquals("0.1235", NumberFormatter.format(0.12345, 4));
		assertEquals("12346", NumberFormatter.format(12345.6, 4));
		assertEquals("0.000", NumberFormatter.format(0, 4));
		assertEquals("9.5", NumberFormatter.formatDecimal(9.46));
		assertEquals("88.8 km/h", NumberFormatter.toMeasureText("12.3 km/h"));
		// 3725999 ms is 1 h 2 min 5.999 s; the fraction is dropped, not rounded.
		assertEquals("1:02:05", NumberFormatter.formatElapsedTime(3725999));
	}

	@Test
	public void directionNamesAreToTheNearest45Degrees()
	{
		assertEquals("N", GPSManager.getDirectionName(0));
		// 22 / 45 = 0.49 rounds to N and 23 / 45 = 0.51 rounds to NE. 338 wraps from sector 8 back
		// to N.
		assertEquals("N", GPSManager.getDirectionName(22));
		assertEquals("NE", GPSManager.getDirectionName(23));
		assertEquals("S", GPSManager.getDirectionName(180));
		assertEquals("NW", GPSManager.getDirectionName(337));
		assertEquals("N", GPSManager.getDirectionName(338));
	}

	private static Location at(double latitude, float speed)
	{
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setSpeed(speed);
		return location;
	}

	@Test
	public void distanceAddsTheStepsAndMaxSpeedKeepsTheHighest()
	{
		GPSManager gps = new GPSManager(RuntimeEnvironment.getApplication());
		// c returns to a's latitude, so the expected distance is both steps added, not the net 0.
		Location a = at(0, 5), b = at(0.001, 12), c = at(0, 7);
		gps.onLocationChanged(a);
		gps.onLocationChanged(b);
		gps.onLocationChanged(c);
		assertEquals(a.distanceTo(b) + b.distanceTo(c), gps.getDistance(), 0.01);
		// The highest speed stays even though the last fix is slower.
		assertEquals(12, gps.getMaxSpeed(), 0);
	}

	@Test
	public void aFixExpiresAfterFiveSeconds()
	{
		GPSManager gps = new GPSManager(RuntimeEnvironment.getApplication());
		assertFalse(gps.hasFix());
		gps.onLocationChanged(at(0, 0));
		// Robolectric's SystemClock.sleep moves the clock forward at once, so the 5000 ms edge is
		// tested exactly.
		SystemClock.sleep(4999);
		assertTrue(gps.hasFix());
		SystemClock.sleep(1);
		assertFalse(gps.hasFix());
	}
}
