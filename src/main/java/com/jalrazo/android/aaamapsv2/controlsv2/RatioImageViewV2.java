package com.jalrazo.android.aaamapsv2.controlsv2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps a square shape: its height follows its measured width.
 */
public class RatioImageViewV2 extends ImageView {

    public RatioImageViewV2(Context context) {
        super(context);
    }

    public RatioImageViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure must run first so getMeasuredWidth returns this pass's width. The height
        // spec is then ignored, so the height can exceed its bounds.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
