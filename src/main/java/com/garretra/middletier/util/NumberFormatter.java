/*
 * Formats the dashboard's numbers with Locale.US, so the decimal separator is always a point,
 * whatever the device language.
 */
package com.garretra.middletier.util;

import java.util.Locale;

public class NumberFormatter
{
	public static String format(double value)
	{
		return String.format(Locale.US, "%.0f", value);
	}

	/** The long format: the value with that many significant digits, 12.345 with 4 gives 12.35. */
	public static String format(double value, int digits)
	{
		// whole counts the digits before the point. 12345.6 gives 5, so 4 - 5 clamps to 0 decimals
		// and gives "12346"; 0.12345 gives 0, so it keeps 4 decimals. Zero is handled separately
		// because log10(0) is negative infinity.
		int whole = value == 0 ? 1 : (int) Math.floor(Math.log10(Math.abs(value))) + 1;
		return String.format(Locale.US, "%." + Math.max(0, digits - whole) + "f", value);
	}

	public static String formatDecimal(double value)
	{
		return String.format(Locale.US, "%.1f", value);
	}

	/** Every digit becomes 8, so a width measured on it does not jump as the value changes. */
	public static String toMeasureText(String text)
	{
		return text.replaceAll("[0-9]", "8");
	}

	public static String formatElapsedTime(long millis)
	{
		// Milliseconds are truncated and hours do not wrap: 3725999 ms gives 3725 s, shown as
		// 1:02:05.
		long seconds = millis / 1000;
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
