/*
 * Renamed copy of me.grantland:autofittextview (package me.grantland.widgetv2), handing on to the served original
 * me.grantland.widget.AutofitTextView 0.2.1.
 */
package me.grantland.widgetv2;

import android.content.Context;
import android.util.AttributeSet;

public class AutofitTextView extends me.grantland.widget.AutofitTextView {

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
