/*
 * Renamed copy of SwitchButton (the rewards module's package switchLibrary), handing on to the served original
 * com.kyleduo.switchbutton:library 2.1.0 (com.kyleduo.switchbutton.SwitchButton, a CompoundButton with
 * setCheckedImmediatelyNoEvent).
 */
package com.renvazo.a.ama_reward.switchLibrary;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
