/*
 * Builds its three child views in code rather than from a layout and routes every change through
 * setValue, which keeps the shown text in step with the stored value.
 */
package com.jalrazo.android.aaamaps.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number picker laid out in a row: "-", the value, "+". The buttons keep the value within the
 * minimum and maximum.
 */
public class HorizontalNumberPicker extends LinearLayout {

    private int value;
    private int minValue;
    /**
     * With minValue left at its default of 0, the range starts as 0 to Integer.MAX_VALUE.
     */
    private int maxValue = Integer.MAX_VALUE;
    private final TextView valueText;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps down only while strictly above the minimum; for example, with min 0 and
                // value 0 a tap does nothing.
                if (value > minValue) {
                    setValue(value - 1);
                }
            }
        });
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setMinEms(2);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because value must be below maxValue first, value + 1 cannot overflow past
                // Integer.MAX_VALUE.
                if (value < maxValue) {
                    setValue(value + 1);
                }
            }
        });
        addView(minus);
        addView(valueText);
        addView(plus);
        // Starts at 0 whatever limits are set later, and this call also fills the text view.
        setValue(0);
    }

    public int getValue() {
        return value;
    }

    /**
     * No clamping happens here: a value set from code outside the range is shown as given, and
     * only the buttons respect the limits.
     */
    public void setValue(int value) {
        this.value = value;
        valueText.setText(String.valueOf(value));
    }

    /**
     * Changing either limit leaves the current value and its text as they are.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
