package com.jalrazo.android.aaamapsv2.utilsv2;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Every call creates a new Typeface from assets; callers who call these often may want to cache
 * the result.
 */
public class TypeFaceHelperV2 {

	/**
	 * Will return HEAVY typeface of Lato font from assets dir
	 * 
	 * @param context
	 * @return HEAVY typeface of Lato font
	 */
	public static Typeface getTypeFaceLatoHeavy(Context context) {
				// The path is relative to the assets root; a missing file makes createFromAsset
				// throw.
				return Typeface.createFromAsset(context.getAssets(), "lato_fonts/Lato_Heavy.ttf");
	}

	/**
	 * Will return REGULAR typeface of Lato font from assets dir
	 * 
	 * @param context
	 * @return REGULAR typeface of Lato font
	 */
	public static Typeface getTypeFaceLatoRegular(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "lato_fonts/Lato_Regular.ttf");
	}
	
	/**
	 * Will return LIGHT typeface of Lato font from assets dir
	 * 
	 * @param context
	 * @return LIGHT typeface of Lato font
	 */
	public static Typeface getTypeFaceLatoLight(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "lato_fonts/Lato_Light.ttf");
	}
	
	/**
	 * Will return SEMI-BOLD typeface of Lato font from assets dir
	 * 
	 * @param context
	 * @return SEMI-BOLD typeface of Lato font
	 */
	public static Typeface getTypeFaceLatoSemiBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "lato_fonts/Lato_Semibold.ttf");
	}

	public static Typeface getTypefaceOnBoarding(Context context) {
		Typeface tf;
		tf = Typeface.createFromAsset(context.getAssets(),
				"Architects_Daughter.ttf");
		return tf;
	}
}
