/*
 * Draws a ring showing progress out of a full value: a blue arc for the progress and a gray arc
 * for the remainder, both starting at the top and running clockwise. The constructor reads an
 * optional strokeWidth attribute in dp and converts it to pixels. Every draw recomputes the radius
 * from the view width and draws both arcs from the current fields. Only setProgress requests a
 * redraw; the other setters take effect on the next draw.
 */
package com.jalrazo.android.aaamaps.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalrazo.android.aaamaps.util.UIUtils;

public class CircularProgressView extends View {

    private static final String DP = "dp";
    /**
     * Number of progress units that make a full circle, unless setFullProgress changes it.
     */
    private static final float DEFAULT_FULL_PROGRESS_VALUE = 10;
    private static final float DEFAULT_STROKE_WIDTH = 2.5f;
    /**
     * Canvas angles run clockwise from three o'clock, so 270 starts the arcs at the top.
     */
    private static final float START_ANGLE = 270;

    public static final String BLUE = "#0074DD";
    public static final String GRAY = "#DDDDDD";

    private int progressColor = Color.parseColor(BLUE);
    private int remainingProgressColor = Color.parseColor(GRAY);
    private float strokeWidth;
    private float radius;
    private float progress;
    private float fullProgress = DEFAULT_FULL_PROGRESS_VALUE;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the attribute with no namespace, so attrs must be non-null; a value like "4dp" is
        // cut to "4" before parsing.
        String strWidth = attrs.getAttributeValue(null, "strokeWidth");
        if(strWidth != null && !strWidth.trim().isEmpty()) {
            if(strWidth.endsWith(DP)) {
                String[] split = strWidth.split(DP);
                strWidth = split[0];
            }
            // Only whole numbers parse, so "2.5dp" falls back to the 2.5 dp default, just as an
            // empty or missing value does.
            try {
                strokeWidth = UIUtils.convertDpToPixel(Integer.parseInt(strWidth), context);
            } catch (NumberFormatException e) {
                strokeWidth = UIUtils.convertDpToPixel(DEFAULT_STROKE_WIDTH, context);
            }
        } else {
            strokeWidth = UIUtils.convertDpToPixel(DEFAULT_STROKE_WIDTH, context);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        drawCircularMembershipProgress(canvas);
    }


    private void drawCircularMembershipProgress(Canvas canvas) {

        // getWidth()/2 is integer division, so a width of 101 gives a centre of 50.
        float screenCenterX = getWidth()/2;
        float screenCenterY = getHeight()/2;

        // Subtracting the stroke width keeps the stroke inside the view, because a stroke is drawn
        // centred on the arc's path.
        radius = screenCenterX - strokeWidth;

        Paint dependentPaint = new Paint();
        dependentPaint.setStyle(Paint.Style.STROKE);
        dependentPaint.setAntiAlias(true);
        dependentPaint.setColor(progressColor);
        dependentPaint.setStrokeWidth(strokeWidth);

        RectF arcCenter = new RectF();

        float rectCenterPointA = screenCenterX - radius;
        float rectCenterPointB = screenCenterY - radius;

        float rectCenterPointC = screenCenterX + radius;
        float rectCenterPointD = screenCenterY + radius;

        arcCenter.set(rectCenterPointA, rectCenterPointB, rectCenterPointC, rectCenterPointD);

        // With fullProgress 10 each unit is 36 degrees, so a progress of 3 sweeps 108 degrees
        // starting from 270.
        float dependentToDrawTotal = 360 / fullProgress;
        float dependentToDraw = dependentToDrawTotal * getProgress();
        canvas.drawArc(arcCenter, START_ANGLE, dependentToDraw, false, dependentPaint);

        float unusedDepenent = getRemainingProgress();
        // The gray arc starts where the blue one ends; with 7 units remaining it sweeps 252
        // degrees from 378, closing the ring. It is skipped when progress exceeds fullProgress.
        if( unusedDepenent >= 0) {

            Paint remainingPaint = new Paint();
            remainingPaint.setStyle(Paint.Style.STROKE);
            remainingPaint.setAntiAlias(true);
            remainingPaint.setColor(remainingProgressColor);
            remainingPaint.setStrokeWidth(strokeWidth);
            arcCenter.set(rectCenterPointA, rectCenterPointB, rectCenterPointC, rectCenterPointD);

            float remainingDependentToDrawTotal = 360 / fullProgress;
            float remainingDependentToDraw = remainingDependentToDrawTotal * unusedDepenent;
            canvas.drawArc(arcCenter, START_ANGLE + dependentToDraw, remainingDependentToDraw, false, remainingPaint);
        }
    }

    public float getRemainingProgress() {
        return fullProgress - this.progress;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    private int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getRemainingProgressColor() {
        return remainingProgressColor;
    }

    public void setRemainingProgressColor(int remainingProgressColor) {
        this.remainingProgressColor = remainingProgressColor;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Requests a redraw so the new arc lengths show.
        invalidate();
    }

    public float getFullProgress() {
        return fullProgress;
    }

    public void setFullProgress(float fullProgress) {
        this.fullProgress = fullProgress;
    }
}
