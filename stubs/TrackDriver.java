/*
 * Stand-in for the phone's GPS receiver and battery, not part of the app. It starts the app under
 * Robolectric as Android would, grants the location permission, and hands the fixes of a CSV track
 * (seconds,lat,lon,altitude,speed_m_s,bearing,accuracy) to the app through ShadowLocationManager,
 * advancing the clock to each line's second. An empty bearing means none; a line with the seconds
 * alone only lets time pass. Then it draws the screen into a PNG.
 *
 *   mvn -q test -Dtest=TrackDriver -Dtrack=stubs/track.csv [-Dbattery=15] [-Dlandscape=true]
 *       [-Dsettings=speedUnit=1,mirror=true] [-Dpng=target/screen.png]
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.garretra.aaspeedometer.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackDriver
{
	@Test
	public void run() throws Exception
	{
		// a phone-sized screen, turned for landscape
		RuntimeEnvironment.setQualifiers(Boolean.getBoolean("landscape") ? "w640dp-h360dp-land-xhdpi" : "w360dp-h640dp-port-xhdpi");
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (String pair : System.getProperty("settings", "").split(","))
		{
			String[] keyValue = pair.split("=");
			if (keyValue.length < 2)
				continue;
			if (keyValue[1].equals("true") || keyValue[1].equals("false"))
				settings.putBoolean(keyValue[0], Boolean.parseBoolean(keyValue[1]));
			else
				settings.putString(keyValue[0], keyValue[1]);
		}
		settings.commit();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("battery", 80)).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// a device's clock reads the date, not the time since it booted
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
		long now = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("track", "stubs/track.csv"))))
		{
			String[] field = line.split(",", -1);
			if (!field[0].matches("[0-9.]+"))
				continue;
			long at = (long) (Double.parseDouble(field[0]) * 1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at - now));
			now = at;
			if (field.length < 7)
				continue;
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(field[1]));
			fix.setLongitude(Double.parseDouble(field[2]));
			fix.setAltitude(Double.parseDouble(field[3]));
			fix.setSpeed(Float.parseFloat(field[4]));
			if (!field[5].isEmpty())
				fix.setBearing(Float.parseFloat(field[5]));
			fix.setAccuracy(Float.parseFloat(field[6]));
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			gps.simulateLocation(fix);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// the view sets its background colour on its first frame, as on the device
		screen.draw(new Canvas(bitmap));
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("png", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
