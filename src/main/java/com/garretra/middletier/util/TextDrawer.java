/*
 * Draws dashboard text on a Canvas through the caller's Paint: drawSpeed paints the speed over a
 * dimmed all-8 copy of itself, like unlit display segments, and drawLabeledValue lays out, or only
 * measures, a label over a value and unit. Both leave the paint's colour, typeface or size
 * changed.
 */
package com.garretra.middletier.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.garretra.middletier.model.TextBounds;

public class TextDrawer
{
	public static TextBounds measureText(String text, Paint paint)
	{
		Rect rect = new Rect();
		// getTextBounds gives the inked area in whole pixels, not the advance width that
		// Paint.measureText gives.
		paint.getTextBounds(text, 0, text.length(), rect);
		return new TextBounds(rect.width(), rect.height());
	}

	/**
	 * The digits are drawn over their unlit segments: the same text with every digit an 8, a quarter
	 * of the way from the background to the colour.
	 */
	public static void drawSpeed(float x, float y, String text, Paint paint, Canvas canvas, int color, int backgroundColor)
	{
		// Each channel is three quarters background and one quarter colour; on black, a green of
		// 255 becomes 63.
		paint.setColor(Color.rgb(
				(3 * Color.red(backgroundColor) + Color.red(color)) / 4,
				(3 * Color.green(backgroundColor) + Color.green(color)) / 4,
				(3 * Color.blue(backgroundColor) + Color.blue(color)) / 4));
		// The all-8 copy is drawn first so that the real digits, at the same x and y, land on top
		// of it.
		canvas.drawText(NumberFormatter.toMeasureText(text), x, y, paint);
		paint.setColor(color);
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * A block whose top left is x,y: the label on top, the value and its unit under it, lineHeight
	 * tall. Only measures unless draw is set. Returns its width and height.
	 */
	public static Point drawLabeledValue(String label, String value, String unit, Paint paint, Canvas canvas, float x, float y,
			Typeface plainFace, Typeface digitFace, int gap, boolean draw, int labelSize, int lineHeight, int valueSize, int labelColor)
	{
		// The colour the caller set is the value's colour. It is restored after the label is drawn
		// in labelColor.
		int valueColor = paint.getColor();
		paint.setTypeface(plainFace);
		paint.setTextSize(labelSize);
		float labelWidth = paint.measureText(label);
		float unitWidth = paint.measureText(unit);
		paint.setTypeface(digitFace);
		paint.setTextSize(valueSize);
		float valueWidth = paint.measureText(value);
		if (draw)
		{
			// The label's baseline sits labelSize below y, and the value's baseline sits a gap
			// plus valueSize below that. The unit shares the value's baseline at the label's size.
			float baseline = y + labelSize + gap + valueSize;
			canvas.drawText(value, x, baseline, paint);
			paint.setTypeface(plainFace);
			paint.setTextSize(labelSize);
			canvas.drawText(unit, x + valueWidth + gap, baseline, paint);
			paint.setColor(labelColor);
			canvas.drawText(label, x, y + labelSize, paint);
			paint.setColor(valueColor);
		}
		// The height is lineHeight as given, not measured. The width is the wider line, rounded
		// up: a label of 60 with a value of 50, a gap of 4 and a unit of 20 gives 74.
		return new Point((int) Math.ceil(Math.max(labelWidth, valueWidth + gap + unitWidth)), lineHeight);
	}
}
