/*
 * Converts dp to pixels using the display density, and renders drawable resources into bitmaps.
 * drawableToBitmapDescriptor builds on drawableToBitmap to turn a drawable into a map icon.
 */
package com.jalrazo.android.aaamaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Screen-unit conversion and drawable-to-bitmap helpers.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by the density factor; for example, 16 dp at density 2.0 is 32 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** Draws a drawable resource (a bitmap or a shape) into a bitmap of its own size. */
    public static Bitmap drawableToBitmap(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // A bitmap drawable's own bitmap is returned without copying, so the result is shared with
        // that drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Shapes and colours can report an intrinsic size of -1; such a drawable is drawn into a
        // 1x1 bitmap, since createBitmap rejects sizes of 0 or less.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable paints into whatever bounds it had
        // before.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static BitmapDescriptor drawableToBitmapDescriptor(Context context, int drawableResId) {
        return BitmapDescriptorFactory.fromBitmap(drawableToBitmap(context, drawableResId));
    }
}
