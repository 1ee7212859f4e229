/*
 * Runs the whole app under Robolectric with native graphics. Each test starts MainActivity, feeds
 * fixes through the shadow LocationManager and moves the main looper's clock forward. It then
 * draws the dashboard into a Frame that records each text instead of painting it.
 */
package com.garretra.aaspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.garretra.aaspeedometer.settings.SettingsActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The jobs, run from MainActivity with fixes from the shadow LocationManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest
{
	private Application app;
	private MainActivity activity;
	private View dashboard;
	private double latitude;

	/** Keeps what the dashboard draws: each text with its paint colour and position. */
	static class Frame extends Canvas
	{
		/**
		 * The maps are keyed by text, so a text drawn twice keeps only its last colour and
		 * position.
		 */
		final Map<String, Integer> colors = new HashMap<>();
		final Map<String, float[]> positions = new HashMap<>();
		/**
		 * The last matrix passed to concat, or null if the view never calls it.
		 */
		Matrix matrix;

		Frame(View view)
		{
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			// The view is drawn once, at construction, so each Frame is a snapshot and a later
			// state needs a new Frame.
			view.draw(this);
		}

		/**
		 * Only this drawText overload records; text drawn through other overloads does not appear
		 * in the maps.
		 */
		@Override
		public void drawText(String text, float x, float y, Paint paint)
		{
			colors.put(text, paint.getColor());
			positions.put(text, new float[] {x, y});
		}

		@Override
		public void concat(Matrix matrix)
		{
			this.matrix = new Matrix(matrix);
		}

		boolean shows(String... texts)
		{
			for (String text : texts)
				if (!colors.containsKey(text))
					return false;
			return true;
		}
	}

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Sent before any activity starts, so the first frame already has a sticky battery intent
		// to read.
		setBattery(50);
		// a device's clock reads the date, not the time since it booted
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	private void start()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first child of the content frame is the root view of R.layout.main.
		dashboard = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void setBattery(int level)
	{
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	private void pass(int seconds)
	{
		// Runs every task due within that time, such as the delayed redraws, and moves SystemClock
		// forward with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A fix 0.001° north of the last one. */
	private void fix(float speed, float bearing)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Each fix steps 0.001° of latitude, about 110.6 m, whatever speed it reports.
		location.setLatitude(latitude += 0.001);
		location.setSpeed(speed);
		location.setBearing(bearing);
		location.setAltitude(35);
		location.setAccuracy(4);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
		// Delivers the simulated fix to GPSManager.onLocationChanged before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fix a second, at speed 10 m/s heading east. */
	private void drive(int seconds)
	{
		for (int i = 0; i < seconds; i++)
		{
			pass(1);
			fix(10, 90);
		}
	}

	@Test
	public void portraitShowsTheReadingsOfTheFixes()
	{
		start();
		// 10 m/s gives 36 km/h. A second later, 20 m/s gives the 72 km/h speed and a max of 72.00,
		// bearing 95 rounds to E, one step gives 0.1106 km, and the trip time reads one second.
		fix(10, 90);
		pass(1);
		fix(20, 95);
		Frame frame = new Frame(dashboard);
		assertTrue(frame.colors.keySet().toString(), frame.shows("72", "km/h", "Max speed", "72.00", "E", "0.1106", "km", "35", "4", "50", "0:00:01"));
		assertFalse(frame.shows("No GPS fix"));
		assertEquals(frame.positions.get("Altitude")[1], frame.positions.get("Accuracy")[1], 0);
	}

	@Test
	public void landscapeStacksTheCornerReadings()
	{
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		start();
		fix(10, 0);
		Frame frame = new Frame(dashboard);
		assertTrue(frame.shows("36", "km/h", "N", "50"));
		// Bearing 0 gives N. Since y grows downward, a larger baseline means a lower reading.
		assertTrue(frame.positions.get("Altitude")[1] > frame.positions.get("Accuracy")[1]);
		assertTrue(frame.positions.get("Time")[1] > frame.positions.get("Battery")[1]);
	}

	@Test
	public void mirrorFlipsTheFrameTopToBottom()
	{
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mirror", true).commit();
		start();
		float[] point = {10, 0};
		// Mapping the point (10, 0) shows that the matrix scales 480 units to the view width and
		// sends the top edge, y = 0, to the bottom.
		new Frame(dashboard).matrix.mapPoints(point);
		assertEquals(10 * dashboard.getWidth() / 480f, point[0], 0.01);
		assertEquals(dashboard.getHeight(), point[1], 0.01);
	}

	@Test
	public void withoutAFixTheDashboardShowsZeros()
	{
		start();
		assertTrue(new Frame(dashboard).shows("No GPS fix", "0.0", "N", "0"));
		// Bearing 180 rounds to sector 4, which is S.
		fix(10, 180);
		assertTrue(new Frame(dashboard).shows("36", "S"));
		// After five seconds the fix is exactly FIX_TIMEOUT old, which hasFix no longer counts.
		pass(5);
		Frame lost = new Frame(dashboard);
		assertTrue(lost.shows("No GPS fix", "0.0", "N"));
		assertFalse(lost.shows("S"));
	}

	@Test
	public void batteryIsReadOnceAMinuteAndRedBelow20()
	{
		start();
		fix(10, 90);
		assertEquals(Color.WHITE, (int) new Frame(dashboard).colors.get("50"));
		setBattery(10);
		// Thirty seconds after the level drops to 10, the old 50 still shows. After 61 s the new
		// level shows, and the test expects it in red.
		drive(30);
		assertTrue(new Frame(dashboard).shows("50"));
		drive(31);
		assertEquals(Color.RED, (int) new Frame(dashboard).colors.get("10"));
	}

	@Test
	public void speedUnitSetInTheSettingsScreenShowsOnTheDashboard()
	{
		start();
		fix(10, 90);
		pass(1);
		fix(10, 90);
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Item 0 is the settings entry that MainActivity adds. The click only records the intent,
		// which is read back below.
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Setting the ListPreference value writes "3" to the shared preferences, and the next
		// Frame reads it: 10 m/s, and the 110.6 m step as 110.
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		((ListPreference) screen.findPreference("speedUnit")).setValue("3");
		// unit 3 shows the distance in whole metres
		assertTrue(new Frame(dashboard).shows("10", "m/s", "110"));
	}
}
