/*
 * Text span that draws and measures its range with a fixed Typeface, text size in pixels and
 * color. Both the draw pass and the measure pass go through one static helper, so measured widths
 * match the drawn glyphs.
 */
package com.jalrazo.android.aaamaps.util;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan {
	private final Typeface newType;
	private int newSize;
	private int newColor;

	public CustomTypefaceSpan(String family, Typeface type, int newSize, int newColor) {
		super(family);

		newType = type;
		this.newSize = newSize;
		this.newColor = newColor;
	}

	private static void applyCustomTypeFace(Paint paint, Typeface tf, int newSize, int newColor) {
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();

		// Style bits that the surrounding text has but the new typeface lacks are faked. For
		// example, old BOLD_ITALIC with a NORMAL typeface gives fake bold plus a -0.25 skew.
		int fake = oldStyle & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}

		paint.setTextSize(newSize);
		paint.setColor(newColor);
		paint.setTypeface(tf);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyCustomTypeFace(ds, newType, newSize, newColor);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyCustomTypeFace(paint, newType, newSize, newColor);
	}
}
