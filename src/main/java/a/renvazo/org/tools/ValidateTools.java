/*
 * Static checks for form input: postal codes, membership numbers, phone numbers, emails, VINs and
 * a chosen map route. The validate methods and isHaveRoute run their checks in a fixed order and
 * stop at the first failure. On failure they show a one-button dialog through showDialog and
 * return false. The other checks only return a boolean and show nothing. Membership numbers must
 * pass the isMod10 Luhn sum and be exactly 16 characters long, and VINs are checked with a
 * weighted sum built from getWeight and getValue. isHaveRoute reads start, end and route data from
 * static fields of MapCategoryTools and MapTools, so those must be set before it runs.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.R;
import a.renvazo.org.listener.OnDialogListener;
import a.renvazo.org.map.MapTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.MessageDialog;

import android.widget.CheckBox;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateTools {

	// check to make sure the postal code is valid
	public static boolean validatePostalCode(BaseActivity activity, String postalCode, CheckBox checkBox) {
		// The empty check comes before the format check, so an empty field gets its own message
		// instead of the invalid-format one.
		if (postalCode.equalsIgnoreCase("")) {
			showDialog(activity, "", activity.getString(R.string.MSG_TTL_EMPTY_POSTALCODE), activity.getString(R.string.MSG_TXT_EMPTY_POSTALCODE));
			return false;
		}
		if (!ValidateTools.isPostalCodeValidCheck(postalCode)) {
			showDialog(activity, "", activity.getString(R.string.MSG_TTL_INVALID_POSTALCODE), activity.getString(R.string.MSG_TXT_INVALID_POSTALCODE));
			return false;
		}
		// With a checkbox, the box must be ticked. Without one, the call instead requires loaded
		// app info, so each call applies only one of these two extra conditions.
		if (checkBox != null) {
			if (!checkBox.isChecked()) {
				showDialog(activity, "", activity.getString(R.string.MSG_TTL_TERMS_CONDITIONS), activity.getString(R.string.MSG_TXT_TERMS_CONDITIONS));
				return false;
			}
		} else {
   		if (!AppInfoTools.isHaveAppInfo()) {
   			showDialog(activity, "", "", activity.getString(R.string.MSG_TXT_GETAPPINFO_FAIL));
   			return false;
   		}
   	}
		return true;
	}

	// check to make sure the membership number is valid
	public static boolean validateMemberShipNumber(BaseActivity activity, String membershipNumber) {
		if (membershipNumber.equalsIgnoreCase("")) {
			showDialog(activity, "", activity.getString(R.string.MSG_TTL_EMPTY_MEMBERSHIP), activity.getString(R.string.MSG_TXT_EMPTY_MEMBERSHIP));
			return false;
		}
			// Check users membership number
			if (!ValidateTools.isMod10(membershipNumber) || (membershipNumber.length() != 16)) {
				showDialog(activity, "", activity.getString(R.string.MSG_TTL_INVALID_MEMBERSHIP), activity.getString(R.string.MSG_TXT_INVALID_MEMBERSHIP));
				return false;
			}
   	// make sure the static app info is available
   	if (!AppInfoTools.isHaveAppInfo()) {
   		showDialog(activity, "", "", activity.getString(R.string.MSG_TXT_GETAPPINFO_FAIL));
   		return false;
   	}
		return true;
	}
	
	// check to see if membership number is mod10 valid
	public static boolean isValidMemberShipNumber(String membershipNumber) {
		// Same test as the membership check above, but with no dialogs.
		if (ValidateTools.isMod10(membershipNumber) && (membershipNumber.length() == 16)) { 
			return true;
		}
		else {
			return false;
		}
	}

	// check to make sure route is valid
	public static boolean isHaveRoute(BaseActivity activity) {
		/* choose start && end point */
		if (MapCategoryTools.start == null) {
			showDialog(activity, "", activity.getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), activity.getString(R.string.MSG_TXT_SPECIFY_START_POS));
			return false;
		}
		if (MapCategoryTools.end == null) {
			showDialog(activity, "", activity.getString(R.string.MSG_TTL_MORE_INFO_REQUIRED), activity.getString(R.string.MSG_TXT_TT_END_POS_MISSING));
			return false;
		}
		// Elements 0 and 1 are compared as a pair, then elements 2 and 3. A match on either pair
		// counts as the same location even if the other pair differs.
		if (MapCategoryTools.start[0].equals(MapCategoryTools.end[0]) && MapCategoryTools.start[1].equals(MapCategoryTools.end[1])) {
			showDialog(activity, "", activity.getString(R.string.MSG_TTL_LOCATION_SAME), activity.getString(R.string.MSG_TXT_LOCATION_SAME));
			return false;
		}
		if (MapCategoryTools.start[2].equals(MapCategoryTools.end[2]) && MapCategoryTools.start[3].equals(MapCategoryTools.end[3])) {
			showDialog(activity, "", activity.getString(R.string.MSG_TTL_LOCATION_SAME), activity.getString(R.string.MSG_TXT_LOCATION_SAME));
			return false;
		}
		// This runs last, so an empty route is reported only once start and end are known and
		// distinct.
		if (MapTools.routeDTO.getListSteps().size() == 0) {
			showDialog(activity, "", activity.getString(R.string.TXT_LBL_TT_ROUTE_NOT_FOUND), activity.getString(R.string.MSG_TXT_ROUTE_NOT_FOUND));
			return false;
		}
		return true;
	}

	// check to make sure the postal code is in a Canadian format
	public static boolean isPostalCodeValidCheck(String postalCode) {
		// Only strings of 6 or 7 characters reach the pattern, which covers the forms without and
		// with the middle space.
		if (postalCode == null || postalCode.length() < 6 || postalCode.length() > 7)
			return false;

		if (postalCode == null)
			return false;

		// Match String
		String ZIP_CODE_PATTERN = "([0-9]{4}[1-9])" +
				"|([ABCEGHJ-NPRSTVXYabceghj-nprstvxy]{1}[0-9]{1}[ABCEGHJ-NPRSTV-Zabceghj-nprstv-z]{1}[ ]?"
						+ "[0-9]{1}[ABCEGHJ-NPRSTV-Zabceghj-nprstv-z]{1}[0-9]{1})" + "|([ABCEGHJ-NPRSTVXYabceghj-nprstvxy]{1}[0-9]{1}[ABCEGHJ-NPRSTV-Zabceghj-nprstv-z]{1})";
		// The letter classes leave out D, F, I, O, Q and U in every letter slot, and also W and Z
		// in the first slot. One optional space may sit in the middle, so both "K1A0B1" and "K1A
		// 0B1" match, and matches() requires the whole string to fit.
		Matcher matcher = Pattern.compile(ZIP_CODE_PATTERN).matcher(postalCode);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	// check the phone number to make sure it is a ten-digit number not starting with 0 or 1
	public static boolean isPhoneNumberValidCheck(String phoneNumber) {
		boolean mValid = false;
		// The number must be ten digits with a first digit from 2 to 9. Since matches() tests the
		// whole string, "6135550123" passes while "613-555-0123" and numbers with a country code
		// fail.
		String EMAIL_PATTERN = "[2-9][0-9]{9}";
		Matcher matcher = Pattern.compile(EMAIL_PATTERN).matcher(phoneNumber);
		if (matcher.matches()) {
			mValid = true;
		}
		return mValid;
	}

	// check to make sure an email is valid
	public static boolean isEmailValidCheck(String email) {
		boolean mValid = false;
		// email pattern
		String EMAIL_PATTERN = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		Matcher matcher = Pattern.compile(EMAIL_PATTERN).matcher(email);
		if (matcher.matches()) {
			mValid = true;
		}
		return mValid;
	}

	// check to make sure a string is valid mod10
	public static boolean isMod10(String aNumericField) {
		int aOddSumOfDigits=0;
		int aDouble=0;
		int aNumLen = aNumericField.length();
		// parity makes doubling start at the second-to-last digit for any length. For 79927398713
		// (11 digits, parity 1), indices 1, 3, 5, 7 and 9 hold 9, 2, 3, 8 and 1, which double and
		// reduce to 9, 4, 6, 7 and 2, summing to 28. The other digits sum to 42, the total is 70,
		// and the number passes.
		int parity = aNumLen % 2;
		try{
			for (int index = 0; index < aNumLen; index++) {
				// A non-digit character makes parseInt throw, and the catch turns that into false.
				// An empty string sums to 0 and passes, so callers add their own length test.
				aDouble = Integer.parseInt(aNumericField.charAt(index) + "");
				if((index % 2) == parity){
					aDouble = 2 *aDouble;
					// A doubled digit above 9 has its two digits added, done here by subtracting
					// 9: 8 doubles to 16, which gives 7.
					if(aDouble >9){
						aDouble = aDouble-9;
					}
				}
				aOddSumOfDigits += aDouble;
			}
			return aOddSumOfDigits % 10 == 0;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	// show the builtin dialog box
	public static void showDialog(final BaseActivity activity, String title, String dialogtitle, String message) {
		// Each dialog shown here has a single dismiss button.
		String[] buttons = new String[]{ activity.getString(R.string.MSG_BTN_DISMISS)};
		MessageDialog mlgDialog = new MessageDialog(activity, title, MessageDialog.STYLE_HORIZONTAL_1, dialogtitle, message, buttons);
		// The click forwards the dialog's tag to the activity with null data, so the activity can
		// react after the dialog is dismissed.
		mlgDialog.setOnDialogListener(new OnDialogListener() {
			@Override
			public void onDialogClick(String tag, int clickedIndex, String selectedItem) {
				activity.onHandleEvent(tag,null);
			}
		});
		mlgDialog.show();
	}

	// check to make sure VIN number is valid
	public static boolean startVinValidation(String vin) {

		int len = vin.length();

		// Any length other than 17 fails before any character is read.
		if (len != 17) {
			return false;
		}

		String check = "";
		int vpos = 0;
		int vvalue = 0;

		// Each character's value is multiplied by its position weight. Position 8 has weight 0, so
		// the check digit does not count toward its own sum.
		for (int i = 0; i < vin.length(); i++) {
			vvalue = getValue(vin.substring(i, i + 1)) * getWeight(i);
			vpos = vpos + vvalue;
		}

		// the ninth character is the check digit
		int checkValue = (vpos % 11);
		// The remainder mod 11 is the expected check character, with 10 written as x. A sum of 357
		// gives 357 % 11 = 5, so the ninth character must be 5. The comparison ignores case, so an
		// uppercase X also passes.
		check = (checkValue == 10) ? "x" : String.valueOf(checkValue);
		if (check.equalsIgnoreCase(vin.substring(8, 9))) {
			return true;
		}
		return false;
	}

	/**
	 * Weights run from 8 down to 2 for positions 0 to 6, then 10, then 0 for the check digit, then
	 * 9 down to 2. Any other position gets 0.
	 */
	public static int getWeight(int position) {
		switch (position) {
			case 0:
				return 8;
			case 1:
				return 7;
			case 2:
				return 6;
			case 3:
				return 5;
			case 4:
				return 4;
			case 5:
				return 3;
			case 6:
				return 2;
			case 7:
				return 10;
			case 8:
				return 0;
			case 9:
				return 9;
			case 10:
				return 8;
			case 11:
				return 7;
			case 12:
				return 6;
			case 13:
				return 5;
			case 14:
				return 4;
			case 15:
				return 3;
			case 16:
				return 2;
		}
		return 0;
	}

	/**
	 * Digits return their own value and the listed letters return 1 to 9. Any other character,
	 * including I, O and Q, returns 0 rather than failing the VIN.
	 */
	public static int getValue(String s) {
		if (isNumeric(s)) {
			int x = Integer.parseInt(s);
			return x;
		}

		if (s.equalsIgnoreCase("a")) {
			return 1;
		}

		if (s.equalsIgnoreCase("b")) {
			return 2;
		}

		if (s.equalsIgnoreCase("c")) {
			return 3;
		}

		if (s.equalsIgnoreCase("d")) {
			return 4;
		}

		if (s.equalsIgnoreCase("e")) {
			return 5;
		}

		if (s.equalsIgnoreCase("f")) {
			return 6;
		}

		if (s.equalsIgnoreCase("g")) {
			return 7;
		}

		if (s.equalsIgnoreCase("h")) {
			return 8;
		}

		if (s.equalsIgnoreCase("j")) {
			return 1;
		}

		if (s.equalsIgnoreCase("k")) {
			return 2;
		}

		if (s.equalsIgnoreCase("l")) {
			return 3;
		}

		if (s.equalsIgnoreCase("m")) {
			return 4;
		}

		if (s.equalsIgnoreCase("n")) {
			return 5;
		}

		if (s.equalsIgnoreCase("p")) {
			return 7;
		}

		if (s.equalsIgnoreCase("r")) {
			return 9;
		}

		if (s.equalsIgnoreCase("s")) {
			return 2;
		}

		if (s.equalsIgnoreCase("t")) {
			return 3;
		}

		if (s.equalsIgnoreCase("u")) {
			return 4;
		}

		if (s.equalsIgnoreCase("v")) {
			return 5;
		}

		if (s.equalsIgnoreCase("w")) {
			return 6;
		}

		if (s.equalsIgnoreCase("x")) {
			return 7;
		}

		if (s.equalsIgnoreCase("y")) {
			return 8;
		}

		if (s.equalsIgnoreCase("z")) {
			return 9;
		}
		return 0;
	}

	/**
	 * Returns true only when parseInt accepts the whole string, so a lone sign or a letter is not
	 * numeric.
	 */
	public static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same ten-digit pattern as isPhoneNumberValidCheck.
	 */
	public static boolean isPhoneNumberVerified(String pCustomerPhoneNumber) {
		boolean flag = false;
		String EMAIL_PATTERN = "[2-9][0-9]{9}";
		Matcher matcher = Pattern.compile(EMAIL_PATTERN).matcher(pCustomerPhoneNumber);
		if (matcher.matches()) {
			flag = true;
		}
		return flag;
	}
}
