// Stand-in for com.github.pengrad:mapscaleview (JitPack, not served here): a map scale bar with only the members the app calls.
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a scale bar with a round length (m or km) that fits in the view's width, for a Mapbox
 * zoom level (512-pixel tiles) and latitude.
 */
public class MapScaleView extends View {

    private static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private static final int[] STEPS = {1, 2, 5};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float barLength;

    public MapScaleView(Context context) {
        this(context, null);
    }

    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        paint.setTextSize(12 * density);
    }

    public void update(float zoom, double latitude) {
        float density = getResources().getDisplayMetrics().density;
        // Metres per density-independent pixel at this zoom and latitude.
        double metersPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude))
                / (512 * Math.pow(2, zoom)) / density;
        int maxWidth = getWidth() > 0 ? getWidth() : (int) (100 * density);
        double maxMeters = metersPerPixel * maxWidth;
        double meters = 1;
        for (double magnitude = 1; magnitude <= maxMeters; magnitude *= 10) {
            for (int step : STEPS) {
                if (step * magnitude <= maxMeters) meters = step * magnitude;
            }
        }
        barLength = (float) (meters / metersPerPixel);
        text = meters >= 1000 ? ((long) (meters / 1000)) + " km" : ((long) meters) + " m";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() - paint.getStrokeWidth();
        canvas.drawLine(0, y, barLength, y, paint);
        canvas.drawLine(0, y, 0, y - paint.getTextSize(), paint);
        canvas.drawLine(barLength, y, barLength, y - paint.getTextSize(), paint);
        canvas.drawText(text, paint.getStrokeWidth() * 2, y - paint.getStrokeWidth() * 2, paint);
    }
}
