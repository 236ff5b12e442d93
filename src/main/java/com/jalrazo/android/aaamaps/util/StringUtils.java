/*
 * Splits an address title onto two lines after its first comma, but only when it contains at least
 * two commas; otherwise the title is returned unchanged.
 */
package com.jalrazo.android.aaamaps.util;

import android.text.TextUtils;

public class StringUtils {

    public static String formatAddressString(String addressTitle){
        String returnString = addressTitle;
        int firstComma = TextUtils.indexOf(returnString, ',');
        int lastComma = TextUtils.lastIndexOf(returnString, ',');
        StringBuilder builder = new StringBuilder();
        if(firstComma != lastComma){
            builder.append(TextUtils.substring(returnString, 0, firstComma + 1));
            builder.append("\n");
            // Starting at firstComma + 2 also drops the character after the comma. For example, "1
            // Main St, Springfield, FL" becomes "1 Main St," then a newline, then "Springfield,
            // FL".
            builder.append(TextUtils.substring(returnString, firstComma + 2, returnString.length()));
            returnString = builder.toString();
        }
        return returnString;
    }
}
