/*
 * Draws a digital speed display on a 480-unit virtual canvas that is scaled to the view's width in
 * portrait or its height in landscape. onDraw reads the fix state from the GPSManager singleton
 * each frame, then picks drawPortrait or drawLandscape by orientation. Each layout draws the large
 * speed and its unit in the middle, then max speed, direction and distance across the top, then
 * altitude, accuracy, battery and elapsed time. Most labeled values go through
 * TextDrawer.drawLabeledValue twice: once with the draw flag false, to get the size back as a
 * Point, and once with it true, at a position worked out from that size.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.garretra.aaspeedometer.GPSManager;
import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.settings.AppSettings;
import com.garretra.middletier.model.TextBounds;
import com.garretra.middletier.util.NumberFormatter;
import com.garretra.middletier.util.TextDrawer;

public class DigitalSpeedometerView extends SpeedometerView
{
	private String maxSpeedLabel;
	private String altitudeLabel;
	private String accuracyLabel;
	private String batteryLevelLabel;
	private String elapsedTimeLabel;
    /**
     * Layout sizes shared by both layouts; each layout assigns all of them, and margin and gap,
     * before it reads them, so these starting values are never used for drawing.
     */
    int labelSize = 12;
    int lineHeight = 40;
    int valueSize = 12;
    int margin = 25;
	private String distanceLabel;
	private String directionLabel;
	
	public DigitalSpeedometerView(Context context)
	{
		super(context);
		loadLabels();
	}

    public DigitalSpeedometerView(Context context, AttributeSet attr)
    {
        super(context, attr);
        loadLabels();
    }

    /**
     * Runs from both constructors. It reads the localized labels once and creates the anti-aliased
     * paint that every draw call reuses. In this class backgroundColor is assigned only here, so a
     * later change in AppSettings is not seen by an existing view.
     */
    private void loadLabels()
    {
        Resources res=this.getResources();
        maxSpeedLabel = res.getString(R.string.maxSpeedLabel2);
        distanceLabel = res.getString(R.string.distanceLabel2);
        directionLabel = res.getString(R.string.directionLabel);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        altitudeLabel = res.getString(R.string.altitudeLabel);
        accuracyLabel = res.getString(R.string.accuracyLabel);
        batteryLevelLabel = res.getString(R.string.batteryLevelLabel);
        elapsedTimeLabel = res.getString(R.string.elapsedTimeLabel);

        backgroundColor = AppSettings.getBackgroundColor();

    }
	
	/**
	 * Cached battery percentage. It stays 0 until the first refresh, which needs a fix, so without
	 * a fix the battery reads 0 and is drawn red.
	 */
	int batteryLevel=0;
	
	private void drawPortrait(Canvas canvas)
	{
		
			
			// Maps 480 virtual units onto the real width, e.g. a width of 1080 gives 2.25.
			// virtualWidth then works out back to 480, up to float rounding.
			float speedRatio = (float) getWidth() / 480;
			float virtualWidth = getWidth() / speedRatio;

			// If viewWidth and viewHeight are the view's size, the mirrored chain maps x to s·x
			// and y to viewHeight − s·y: the horizontal flip is undone by the 180° turn, which
			// leaves a top-to-bottom flip.
			if (isMirrored()) {
				matrix.setScale(-speedRatio, speedRatio);
				matrix.postTranslate(viewWidth, 0);
				matrix.postRotate(180, viewWidth / 2, viewHeight / 2);
			} else {
				matrix.setScale(speedRatio, speedRatio);
			}
			// From here on all coordinates are in virtual units, so the 480 constants below mean
			// the full width.
			canvas.concat(matrix);
			
			setBackgroundColor(backgroundColor);
			prepareFrame();
			String sp;

			{
				// Speeds below 10 use formatDecimal unless the short format is on. Speeds of 10
				// and above always use plain format.
				if (speed.getValue()<10)
					sp=AppSettings.useShortNumberFormat()?NumberFormatter.format(speed.getValue()):NumberFormatter.formatDecimal(speed.getValue());
				else
					sp=NumberFormatter.format(speed.getValue());
			}
			

			gap=5;
			String speedUnit = speed.getUnit();
			paint.setTextSize(300);
			TextBounds bound = TextDrawer.measureText(NumberFormatter
					.toMeasureText(sp), paint);
			
			float boundHeight = bound.getHeight();
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1);
			paint.setColor(speed.getColor());
			// The current typeface is saved so it can be restored after the big digits, which use
			// labelTypeface.
			Typeface tmpType=paint.getTypeface();
			
			paint.setTypeface(labelTypeface);
			
			// The baseline sits half the digit height down, plus verticalOffset times 240. For
			// example, height 220 with offset 0.5 gives 110 + 120 = 230.
			float y = boundHeight/2+480f*verticalOffset/2;
			// Centres the speed horizontally. For example, a width of 300 gives sx = 240 − 150 =
			// 90.
			float sx = 480/2-bound.getWidth()/2;
			TextDrawer.drawSpeed(sx, y,sp, paint, canvas, speed.getColor(), backgroundColor);
			
			paint.setColor(textColor);
			paint.setTextSize(25);
			
			paint.setTypeface(tmpType);
			
			TextBounds unitBound = TextDrawer.measureText(speedUnit, paint);
			
            float unitStringHeight = unitBound.getHeight();
			canvas.drawText(speedUnit, 480/2-(unitBound.getWidth()/2), y+unitStringHeight, paint);
            // The unit is drawn one unit-height below the speed baseline. y then moves past it by
            // twice that height, and the lower rows start from there.
            y = y + 2*unitStringHeight;

            String distanceText;
            String distanceUnit;
			paint.setColor(Color.WHITE);
			labelSize=15;
			lineHeight=50;
			valueSize=15;

			paint.setColor(Color.WHITE);
			if (AppSettings.useShortNumberFormat())
				sp=NumberFormatter.format(maxSpeed.getValue());
			else
				sp=NumberFormatter.format(maxSpeed.getValue(),4);
			distanceUnit = maxSpeed.getUnit();

            // Measure-only pass at the origin. The returned x is the block width, used to centre
            // the visible draw at y = 20.
            Point maxSpeedBounds = TextDrawer.drawLabeledValue(maxSpeedLabel, NumberFormatter.toMeasureText(sp), distanceUnit, paint, canvas, 0, 0, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
            float maxSpeedW = maxSpeedBounds.x;
            sx = 480/2-maxSpeedW/2;

			TextDrawer.drawLabeledValue(maxSpeedLabel, sp, distanceUnit, paint, canvas, sx, 20, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);


			// With a fix and a direction, the current heading name is shown top left.
			if (hasFix && hasDirection)
			{
			    TextDrawer.drawLabeledValue(directionLabel, GPSManager.getInstance().getDirectionName(), "", paint, canvas, 20, 20, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);
			}
			
			// Without a fix, the name for 0 is shown instead. With a fix but no direction, nothing
			// is drawn in that spot.
			if (!hasFix)
			{
                TextDrawer.drawLabeledValue(directionLabel, GPSManager.getDirectionName(0), "", paint, canvas, 20, 20, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);
			}
				
			// When the speed-unit setting is 3, distance is shown as a whole number.
			if (AppSettings.getSpeedUnit()!=3)
			{
				if (AppSettings.useShortNumberFormat())
					distanceText=NumberFormatter.format(distance.getValue());
				else
					distanceText=NumberFormatter.format(distance.getValue(),4);
			}
			else {
					// The cast truncates rather than rounds, so 12.9 shows as "12".
					distanceText = ((int)distance.getValue())+"";
			}
			distanceUnit = distance.getUnit();
			
			
            Point distBoundary = TextDrawer.drawLabeledValue(distanceLabel, NumberFormatter.toMeasureText(distanceText), distanceUnit, paint, canvas, 0, 0, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
            float distW = distBoundary.x;
            // Right-aligns distance 20 units from the edge. For example, a width of 120 gives sx =
            // 340.
            sx = 480 - 20-distW;
			TextDrawer.drawLabeledValue(distanceLabel, distanceText, distanceUnit, paint, canvas, sx, 20, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);


            labelSize=18;
            lineHeight=60;
            valueSize=18;
            margin = 5;
            gap=2;

            // With ratio 1.0 the scaling below leaves every size unchanged; it only runs the
            // values through int casts.
            float ratio = 1.0f;

            margin = (int) (margin*ratio);
            labelSize = (int) (labelSize*ratio);
            lineHeight = (int) (lineHeight*ratio);
            valueSize = (int) (valueSize*ratio);
            gap = (int) (gap*ratio);

            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            paint.setTextSize(9);
            paint.setColor(Color.WHITE);

            float x = getPaddingLeft();
            // Padding is given in pixels but added in virtual units, so on screen it is scaled by
            // speedRatio.
            y=y+getPaddingTop();

            // Measured first only to get altW. The visible draw is at the same x and y.
            Point altBoundary = TextDrawer.drawLabeledValue(altitudeLabel, NumberFormatter.format(altitude.getValue()), altitude.getUnit(), paint, canvas, x, y, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
            float altW = altBoundary.x;
            TextDrawer.drawLabeledValue(altitudeLabel, NumberFormatter.format(altitude.getValue()), altitude.getUnit(), paint, canvas, x, y, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);

            x=x+altW+margin;

            String accu = NumberFormatter.format(accuracy.getValue());
            String unit = accuracy.getUnit();
            Point accuBoundary = TextDrawer.drawLabeledValue(accuracyLabel, accu, unit, paint, canvas, x, y, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
            float accuW = accuBoundary.x;
            float accuH = accuBoundary.y;

            // Right-aligns accuracy: 480 − 20 − 2 − accuW.
            float sxx = virtualWidth - 20-gap-accuW;
            TextDrawer.drawLabeledValue(accuracyLabel, accu, unit, paint, canvas, sxx, y, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);

            // Moves down past the accuracy row plus twice the margin, 10 units here, to the row
            // for battery and elapsed time.
            y=y+accuH+margin*2;

            x=getPaddingLeft();
            // refresh the battery level at most once a minute
            long time = System.currentTimeMillis();
            // lastBatteryUpdate starts at 0, so the first frame with a fix reads the level at
            // once. After that, reads are at least 60000 ms apart.
            if (hasFix && time - lastBatteryUpdate > 60000)
            {
                lastBatteryUpdate=time;
                batteryLevel=(int) GPSManager.getInstance().getBatteryLevel();
            }
            String level = batteryLevel+"";

            // Below 20 the battery value is drawn red; this includes the default 0. The colour
            // goes back to white before elapsed time.
            if (batteryLevel < 20)
                paint.setColor(Color.RED);

            TextDrawer.drawLabeledValue(batteryLevelLabel, level, "%", paint, canvas, x, y, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);

            paint.setColor(Color.WHITE);
            // this.elapsedTime is the field; the local String of the same name holds its formatted
            // text.
            String elapsedTime = NumberFormatter.formatElapsedTime(this.elapsedTime);
            Point elapsedTimeBoundary = TextDrawer.drawLabeledValue(elapsedTimeLabel, elapsedTime, "", paint, canvas, x, y, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
            float elapsedTimeW = elapsedTimeBoundary.x;


            sxx = virtualWidth - 20-gap-elapsedTimeW;
            TextDrawer.drawLabeledValue(elapsedTimeLabel, elapsedTime, "", paint, canvas, sxx, y, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);

            drawHud(canvas, paint);

            // Restores the typeface saved before the speed digits so the next frame starts from
            // it.
            paint.setTypeface(tmpType);



	}
	
	private void drawLandscape(Canvas canvas)
	{
        // Landscape scales by height, so the virtual height is 480 and the width varies. For
        // example, 1920×1080 gives 2.25 and a virtual width of about 853.
        float speedRatio = (float) getHeight() / 480;

        if (isMirrored()) {
            matrix.setScale(-speedRatio, speedRatio);
            matrix.postTranslate(viewWidth, 0);
            matrix.postRotate(180, viewWidth / 2, viewHeight / 2);
        } else {
            matrix.setScale(speedRatio, speedRatio);
        }
        canvas.concat(matrix);
        setBackgroundColor(backgroundColor);


        prepareFrame();
        String sp;
        {
            if (speed.getValue()<10)
                sp=AppSettings.useShortNumberFormat()?NumberFormatter.format(speed.getValue()):NumberFormatter.formatDecimal(speed.getValue());
            else
                sp=NumberFormatter.format(speed.getValue());
        }


        gap=5;
        String speedUnit = speed.getUnit();
        paint.setTextSize(380);
        TextBounds bound = TextDrawer.measureText(NumberFormatter
                .toMeasureText(sp), paint);

        float boundHeight = bound.getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(speed.getColor());
        Typeface tmpType=paint.getTypeface();

        paint.setTypeface(labelTypeface);

        float sx = bound.getWidth();
        float sy = bound.getHeight();

        // These locals hide the viewWidth and viewHeight fields used in the mirror matrix above
        // and hold the size in virtual units.
        float viewWidth = getWidth()/speedRatio;
        float viewHeight = getHeight()/speedRatio;

        float y;
        // Centres the digits vertically, then lifts them 40 units to leave room for the unit
        // below.
        y = viewHeight / 2 + sy / 2 - 40;
        sx = viewWidth / 2 - sx / 2;
        TextDrawer.drawSpeed(sx, y, sp, paint, canvas, speed.getColor(), backgroundColor);

        paint.setColor(textColor);
        paint.setTextSize(35);

        paint.setTypeface(tmpType);

        TextBounds unitBound = TextDrawer.measureText(speedUnit, paint);

        float unitStringHeight = unitBound.getHeight();
        canvas.drawText(speedUnit,
                viewWidth / 2 - (unitBound.getWidth() / 2), y + unitStringHeight,
                paint);


        String distanceText;
        String distanceUnit;
        paint.setColor(Color.WHITE);

        labelSize=18;
        lineHeight=55;
        valueSize=18;


        paint.setColor(Color.WHITE);
        if (AppSettings.useShortNumberFormat())
            sp=NumberFormatter.format(maxSpeed.getValue());
        else
            sp=NumberFormatter.format(maxSpeed.getValue(),4);
        distanceUnit = maxSpeed.getUnit();

        Point maxSpeedBoundary = TextDrawer.drawLabeledValue(maxSpeedLabel, NumberFormatter.toMeasureText(sp), distanceUnit, paint, canvas, 0, 0, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
        float maxSpeedW = maxSpeedBoundary.x;

        // Max speed is centred at the top, measured by the hidden pass just before it.
        TextDrawer.drawLabeledValue(maxSpeedLabel, sp, distanceUnit, paint, canvas, viewWidth / 2 - maxSpeedW / 2, 20, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);

        if (hasDirection&& hasFix)
        {
            TextDrawer.drawLabeledValue(directionLabel, GPSManager.getInstance().getDirectionName(), "", paint, canvas, 20, 20, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);
        }

        if (!hasFix)
        {
            TextDrawer.drawLabeledValue(directionLabel, GPSManager.getDirectionName(0), "", paint, canvas, 20, 20, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);
        }

        if (AppSettings.getSpeedUnit()!=3)
        {
            if (AppSettings.useShortNumberFormat())
                distanceText=NumberFormatter.format(distance.getValue());
            else
                distanceText=NumberFormatter.format(distance.getValue(),4);
        }
        else {
            distanceText = ((int)distance.getValue())+"";
        }
        distanceUnit = distance.getUnit();
        Point maxDistBoundary = TextDrawer.drawLabeledValue(distanceLabel, NumberFormatter.toMeasureText(distanceText), distanceUnit, paint, canvas, 0, 0, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
        float maxDistW = maxDistBoundary.x;
        // Distance is right-aligned 20 units from the edge, as in portrait.
        TextDrawer.drawLabeledValue(distanceLabel, distanceText, distanceUnit, paint, canvas, viewWidth - 20 - maxDistW, 20, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);

        float x;
        margin=10;
        gap=5;

        float ratio = 1.0f;

        margin = (int) (margin*ratio);
        labelSize = (int) (labelSize*ratio);
        lineHeight = (int) (lineHeight*ratio);
        valueSize = (int) (valueSize*ratio);
        gap = (int) (gap*ratio);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(9);
        paint.setColor(Color.WHITE);

        // Origin used only by the measuring pass for altitude.
        x = 0;
        y = 0;

        String altText = NumberFormatter.format(altitude.getValue());
        Point altBoundary = TextDrawer.drawLabeledValue(altitudeLabel, altText, altitude.getUnit(), paint, canvas, x, y, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
        float altW = altBoundary.x;
        float altH = altBoundary.y;
        float sxx = 20;
        // Bottom baseline for the corner blocks. For example, altH 55 gives sy = 480 − 20 − 55 =
        // 405.
        sy = viewHeight-20 - altH;
        TextDrawer.drawLabeledValue(altitudeLabel, NumberFormatter.format(altitude.getValue()), altitude.getUnit(), paint, canvas, sxx, viewHeight - 20 - altH, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);

        String accu = NumberFormatter.format(accuracy.getValue());
        String unit = accuracy.getUnit();



        // Accuracy is stacked above altitude at sy − margin − altH, which is 340 in that example.
        TextDrawer.drawLabeledValue(accuracyLabel, accu, unit, paint, canvas, sxx, sy-margin-altH, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);



        x=viewWidth - 20 - gap;
        paint.setColor(Color.WHITE);
        String elapsedTime = NumberFormatter.formatElapsedTime(this.elapsedTime);
        Point elapsedTimeBoundary = TextDrawer.drawLabeledValue(elapsedTimeLabel, NumberFormatter.toMeasureText(elapsedTime), "", paint, canvas, sxx, sy, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
        float elapsedTimeW = elapsedTimeBoundary.x;
        // Right-aligns elapsed time. The draw below adds gap back, so its right edge lands 20
        // units from the edge.
        sxx = x-elapsedTimeW;





        paint.setColor(Color.WHITE);
        TextDrawer.drawLabeledValue(elapsedTimeLabel, elapsedTime, "", paint, canvas, sxx+gap, viewHeight - 20 - altH, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);

        sy = viewHeight-20 - altH;



        // refresh the battery level at most once a minute
        long time = System.currentTimeMillis();
        if (hasFix && time - lastBatteryUpdate > 60000)
        {
            lastBatteryUpdate=time;
            batteryLevel=(int) GPSManager.getInstance().getBatteryLevel();
        }
        String level = batteryLevel+"";
        // Measures the battery block so it can be right-aligned above elapsed time, at the same
        // height as accuracy.
        Point batteryBoundary = TextDrawer.drawLabeledValue(batteryLevelLabel, level, "%", paint, canvas, 0, 0, tmpType, labelTypeface, gap, false, labelSize, lineHeight, valueSize, textColor);
        float batteryW = batteryBoundary.x;
        sxx=viewWidth - 20 - gap-batteryW;

        if (batteryLevel<20)
            paint.setColor(Color.RED);
        TextDrawer.drawLabeledValue(batteryLevelLabel, level, "%", paint, canvas, sxx, sy-margin-altH, tmpType, labelTypeface, gap, true, labelSize, lineHeight, valueSize, textColor);




        drawHud(canvas, paint);

        paint.setTypeface(tmpType);



	}
	
	@Override
	protected void onDetachedFromWindow()
	{
	    super.onDetachedFromWindow();
	  
	}
	
	 @Override
	protected void onDraw(Canvas canvas)
	{
		 // The fix state is recomputed every frame; a null GPSManager instance counts as no fix.
		 if (GPSManager.getInstance() != null && GPSManager.getInstance().hasFix())
			 hasFix=true;
		 else
			 hasFix=false;
		 
		if (!isLandscape()) {
			if (!portraitActive) {
				portraitActive = true;
			}
			// A NullPointerException inside the layout ends this frame's drawing early, keeping
			// whatever was already drawn; the next onDraw tries again.
			try {
				drawPortrait(canvas);
			} 
			catch (NullPointerException nullException)
			{
				//Just ignore null pointer exception
			}
		} 
		else {
			if (portraitActive) {
				portraitActive = false;
			}
			try {
				drawLandscape(canvas);
			} 
			catch (NullPointerException nullException)
			{
				//Ignore null pointer exception
			}
		}
		
	}
	
	/**
	 * Time of the last battery read, in milliseconds from System.currentTimeMillis; both layouts
	 * share it.
	 */
	long lastBatteryUpdate=0;

}
