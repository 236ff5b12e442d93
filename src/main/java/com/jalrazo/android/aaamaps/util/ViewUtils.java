/*
 * Shows a short Snackbar with a string resource message, and turns its text white when the
 * Snackbar layout exposes the expected text view.
 */
package com.jalrazo.android.aaamaps.util;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.jalrazo.android.aaamapsv2.R;

public class ViewUtils {

    public static void showMessageSnackBar(View rootView, int stringResId) {
        Snackbar snackbar = Snackbar.make(rootView, stringResId, Snackbar.LENGTH_SHORT);
        // Changing message text color
        TextView messageTextView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // If R.id.snackbar_text is not found, the Snackbar still shows with its default text
        // color.
        if(messageTextView != null) {
            messageTextView.setTextColor(Color.WHITE);
        }
        snackbar.show();
    }
}
