// Stand-in for Todd Davies' ProgressWheel view (no Maven registry serves it): draws the progress arc
// (0..360 degrees) or a spinning arc; only the members the app calls.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private static final int SPIN_STEP = 10;
    private static final int SPIN_LENGTH = 90;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private boolean spinning = false;

    /**
     * Unlike the library view, this one reads none of its own XML attributes (bar and rim colours
     * and widths, text, spin speed): the bar is always black and 4 dp wide, and no rim or text is
     * drawn.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF000000);
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0;
        invalidate();
    }

    /** Progress in degrees, 0..360. */
    public void setProgress(int degrees) {
        spinning = false;
        progress = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (spinning) {
            canvas.drawArc(bounds, progress - 90, SPIN_LENGTH, false, paint);
            progress = (progress + SPIN_STEP) % 360;
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(bounds, -90, progress, false, paint);
        }
    }
}
