package com.garretra.aaspeedometer;

public class StringResourceIds
{
	public static final int maxSpeedLabel2 = R.string.maxSpeedLabel2;
	public static final int distanceLabel2 = R.string.distanceLabel2;
	public static final int directionLabel = R.string.directionLabel;
	public static final int altitudeLabel = R.string.altitudeLabel;
	public static final int accuracyLabel = R.string.accuracyLabel;
	public static final int batteryLevelLabel = R.string.batteryLevelLabel;
	public static final int elapsedTimeLabel = R.string.elapsedTimeLabel;
}
