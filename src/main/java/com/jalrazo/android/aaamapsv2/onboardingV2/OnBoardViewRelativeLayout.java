package com.jalrazo.android.aaamapsv2.onboardingV2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.wdullaer.materialdatetimepicker.Utils;

/**
 * Layout that draws a curved line with a short stroke at its start over its children, using values
 * set by drawCurvedArrow.
 */
public class OnBoardViewRelativeLayout extends RelativeLayout {


    int x1;
    int x2;
    int y1;
    int y2;
    int curveRadius;
    int padding;
    int color;
    int lineWidth;

    public OnBoardViewRelativeLayout(Context context) {
        super(context);
    }

    public OnBoardViewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnBoardViewRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The coordinates are used as raw pixels. Radius, padding and line width are given in dp and
     * converted here. Color is a color resource id, not an ARGB value.
     */
    public void drawCurvedArrow(int x1, int y1, int x2, int y2, int curveRadius,
                                int padding, int color, int lineWidth){
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.curveRadius = Utils.dpToPx(curveRadius, this.getResources());
        this.padding = Utils.dpToPx(padding, this.getResources());
        this.color = color;
        this.lineWidth = Utils.dpToPx(lineWidth, this.getResources());
        // A view group skips onDraw unless drawing is turned on; this triggers onDraw so the new
        // geometry is painted.
        this.setWillNotDraw(false);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArrow(canvas);
        drawLine(canvas);
    }

    private void drawArrow(Canvas canvas) {
        // Instantiates a drawing context and brush
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(ContextCompat.getColor(getContext(), this.color));
        Path path = new Path();

        // Straight stroke from the start point, angled 10 degrees off the curve's direction
        double lineRad = getAngleRadians(-10);
        // The end point is 50 pixels from the start point in that direction.
        float arrowX2 = (float) (x1 + 50 * Math.cos(lineRad));
        float arrowy2 = (float) (y1 + 50 * Math.sin(lineRad));
        path.moveTo(x1, y1);
        path.lineTo(arrowX2, arrowy2);
        canvas.drawPath(path, paint);
    }

    private void drawLine(Canvas canvas) {
        // Instantiates a drawing context and brush
        Paint paint = new Paint();
        paint.setAntiAlias(true);                 //smooth line
        paint.setStyle(Paint.Style.STROKE);        //line
        paint.setStrokeWidth(lineWidth);
        paint.setColor(ContextCompat.getColor(getContext(), this.color));

        Path path = new Path();
        // Integer division, so odd spans round toward x1 and y1.
        int middlePointX = x1 + (x2 - x1) / 2;          //^center on horizontal x-axis
        int middlePointY = y1 + (y2 - y1) / 2;           //^center on vertical y-axis
        double lineRad = getAngleRadians(0);


        // Calculate a control point that is on a line radiating out from the desired
        // curve's center
        float controlPointX = (float) (middlePointX + curveRadius * Math.cos(lineRad));
        float controlPointY = (float) (middlePointY + curveRadius * Math.sin(lineRad));
        // go to
        path.moveTo(x1, y1);
        // Cubic curve from x1,y1 to x2,y2 bent towards the control point
        path.cubicTo(x1, y1, controlPointX, controlPointY, x2, y2);

        canvas.drawPath(path, paint);
    }

    /**
     * Gives the direction from the start toward the midpoint, turned 90 degrees in screen
     * coordinates, plus the offset in degrees. For a horizontal line left to right, atan2 gives 0
     * and the result is -90 degrees before conversion.
     */
    private double getAngleRadians(int offset) {
        int middlePointX = x1 + (x2 - x1) / 2;          //^center on horizontal x-axis
        int middlePointY = y1 + (y2 - y1) / 2;           //^center on vertical y-axis
        float lineY = middlePointY - y1;
        float lineX = middlePointX - x1;
        double rad = Math.atan2(lineY, lineX) * (180d / Math.PI);
        rad -= 90;
        rad += offset;
        return Math.toRadians(rad);
    }
}
