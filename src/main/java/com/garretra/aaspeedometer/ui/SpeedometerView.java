/*
 * Base view for the dashboards: prepareFrame copies the GPSManager readings into the five Reading
 * fields, converted to the unit chosen in AppSettings, and drawHud lays the no-fix notice over
 * them. Both go by the hasFix field rather than asking GPSManager. When hasFix is false, the
 * readings taken from the location become 0, while max speed and distance, which GPSManager keeps,
 * still show.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.garretra.aaspeedometer.GPSManager;
import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.settings.AppSettings;

/** The readings and the frame that the dashboards draw, taken from GPSManager. */
public class SpeedometerView extends View
{
	// Indexed by the speed unit setting: km/h, mph, knots, m/s.
	private static final double[] SPEED_FACTORS = {3.6, 3600 / 1609.344, 3600 / 1852.0, 1};
	private static final String[] SPEED_UNITS = {"km/h", "mph", "kn", "m/s"};
	/**
	 * Converts metres to the distance unit that pairs with each speed unit at the same index: km,
	 * statute miles, nautical miles, metres. A mile is 1609.344 m and a nautical mile is 1852 m.
	 */
	private static final double[] DISTANCE_FACTORS = {1 / 1000.0, 1 / 1609.344, 1 / 1852.0, 1};
	private static final String[] DISTANCE_UNITS = {"km", "mi", "NM", "m"};

	protected Paint paint;
	protected int backgroundColor;
	protected final Matrix matrix = new Matrix();
	protected int viewWidth;
	protected int viewHeight;
	protected int textColor = Color.WHITE;
	// The dashboard measures the speed in the paint's plain face: bold keeps its (tabular) digit
	// widths, where a monospace face would overflow the portrait width.
	protected Typeface labelTypeface = Typeface.DEFAULT_BOLD;
	protected int gap;
	/** Moves the portrait speed down, under the top row of readings. */
	protected float verticalOffset = 0.8f;
	protected boolean hasFix;
	protected boolean hasDirection;
	protected long elapsedTime;
	protected boolean portraitActive;

	protected final Reading speed = new Reading(Color.GREEN);
	protected final Reading maxSpeed = new Reading(Color.WHITE);
	protected final Reading distance = new Reading(Color.WHITE);
	protected final Reading altitude = new Reading(Color.WHITE);
	protected final Reading accuracy = new Reading(Color.WHITE);

	public SpeedometerView(Context context)
	{
		super(context);
	}

	public SpeedometerView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	protected boolean isLandscape()
	{
		// A square view counts as portrait.
		return getWidth() > getHeight();
	}

	protected boolean isMirrored()
	{
		return AppSettings.isMirrored();
	}

	/** Fills the readings for this frame from the GPS, and asks for the next frame a second later. */
	protected void prepareFrame()
	{
		GPSManager gps = GPSManager.getInstance();
		int unit = AppSettings.getSpeedUnit();
		// Without a fix, the last location is ignored, so speed, altitude and accuracy drop to 0
		// instead of freezing at their last values.
		Location location = hasFix ? gps.getLastLocation() : null;
		// For example, 10 m/s with unit 0 gives 10 × 3.6 = 36 km/h, and with unit 1 about 22.37
		// mph. A unit outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		speed.set(location == null ? 0 : location.getSpeed() * SPEED_FACTORS[unit], SPEED_UNITS[unit]);
		maxSpeed.set(gps.getMaxSpeed() * SPEED_FACTORS[unit], SPEED_UNITS[unit]);
		distance.set(gps.getDistance() * DISTANCE_FACTORS[unit], DISTANCE_UNITS[unit]);
		altitude.set(location == null ? 0 : location.getAltitude(), "m");
		accuracy.set(location == null ? 0 : location.getAccuracy(), "m");
		hasDirection = location != null && location.hasBearing();
		elapsedTime = gps.getElapsedTime();
		postInvalidateDelayed(1000);
	}

	/** Lays a notice over the dashboard while there is no fix. */
	protected void drawHud(Canvas canvas, Paint paint)
	{
		if (hasFix)
			return;
		// The coordinates below are in units of scale pixels, so the shorter side is always 480
		// units; a 1080 px wide portrait view gives scale 2.25.
		float scale = (isLandscape() ? getHeight() : getWidth()) / 480f;
		float width = getWidth() / scale;
		float y = getHeight() / scale / 2;
		String text = getResources().getString(R.string.noFix);
		// An alpha of 200 out of 255 leaves the dashboard faintly visible under a band that runs
		// from 50 units above the text baseline to 20 below it.
		paint.setColor(Color.argb(200, 0, 0, 0));
		canvas.drawRect(0, y - 50, width, y + 20, paint);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(40);
		paint.setColor(Color.YELLOW);
		// The text is centred horizontally using its measured advance width.
		canvas.drawText(text, (width - paint.measureText(text)) / 2, y, paint);
	}

	/**
	 * A value with its unit label, filled by prepareFrame on each frame. The colour is fixed when
	 * the field is created: green for the speed, white for the rest.
	 */
	public static class Reading
	{
		private final int color;
		private double value;
		private String unit;

		Reading(int color)
		{
			this.color = color;
		}

		void set(double value, String unit)
		{
			this.value = value;
			this.unit = unit;
		}

		public double getValue()
		{
			return value;
		}

		public String getUnit()
		{
			return unit;
		}

		public int getColor()
		{
			return color;
		}
	}
}
