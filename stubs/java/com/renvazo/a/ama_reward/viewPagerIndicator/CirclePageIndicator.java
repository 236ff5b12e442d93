/*
 * Renamed copy of ViewPagerIndicator's CirclePageIndicator (the rewards module's package viewPagerIndicator), handing
 * on to the served original fr.avianey.com.viewpagerindicator:library 2.4.1.1 (an AAR of Jake Wharton's
 * ViewPagerIndicator 2.4.1, com.viewpagerindicator.CirclePageIndicator).
 */
package com.renvazo.a.ama_reward.viewPagerIndicator;

import android.content.Context;
import android.util.AttributeSet;

public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator {

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
