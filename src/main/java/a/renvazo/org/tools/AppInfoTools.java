package a.renvazo.org.tools;

import a.renvazo.bcaa.OauthLogin;

import java.util.Hashtable;

/**
 * What getAppInfo delivers (JSONParser.parserAppInfo): the cipher key, the encrypt flag and, per club id, four
 * segments ("en", "fr", "en_non_member", "fr_non_member") of the club's settings and OAuth addresses.
 */
public class AppInfoTools {

	/** club id -> segment -> key -> value. */
	public static Hashtable<String, Hashtable<String, Hashtable<String, String>>> appInfo = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
	/**
	 * Key for encrypted log and web parameters, set together with encrypt by the app-info parser.
	 */
	public static String cipherKey;
	/** "1" when log and web parameters are sent encrypted. */
	public static String encrypt = "";

	/**
	 * Any app language other than English reads the "fr" segments; non-member adds a suffix, e.g.
	 * French non-member gives "fr_non_member".
	 */
	private static String segment(boolean nonMember) {
		String language = SettingsTools.getInstance().getLanguage() == SettingsTools.LANGUAGE_EN ? "en" : "fr";
		return nonMember ? language + "_non_member" : language;
	}

	/**
	 * Clubs are keyed by their decimal id, so club 12 is looked up as "12"; null when the club or
	 * its segment is missing.
	 */
	private static Hashtable<String, String> values(int club, boolean nonMember) {
		Hashtable<String, Hashtable<String, String>> segments = appInfo.get(String.valueOf(club));
		return segments == null ? null : segments.get(segment(nonMember));
	}

	/**
	 * The value for the club in the app's language, from the non-member segment while a non-member OAuth
	 * sign-in runs (OauthLogin.isNonMember); null for a club getAppInfo did not describe.
	 */
	public static String getAppInfoByKey(int club, String key) {
		Hashtable<String, String> values = values(club, OauthLogin.isNonMember);
		return values == null ? null : values.get(key);
	}

	/** The values of the keys, in their order, from the member or non-member segment; null for an unknown club. */
	public static String[] getAppInfoByKeys(int club, String[] keys, boolean nonMember) {
		Hashtable<String, String> values = values(club, nonMember);
		if (values == null) {
			return null;
		}
		// A key missing from the segment leaves null at its position, so the result always has
		// keys.length entries.
		String[] result = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			result[i] = values.get(keys[i]);
		}
		return result;
	}

	/** secure_login / secure_login_non_member: "1" means the club signs in through OAuth. */
	public static boolean isOauthLogin(String value) {
		return "1".equals(value);
	}

	/** barcode: "1" shows the barcode on the membership card. */
	public static boolean isShowBarcode(String value) {
		return "1".equals(value);
	}

	/** st_enabled: "1" means the club has the live service tracker. */
	public static boolean isServiceTracker(String value) {
		return "1".equals(value);
	}

	/**
	 * True once any club has been stored; it says nothing about a given club.
	 */
	public static boolean isHaveAppInfo() {
		return !appInfo.isEmpty();
	}
}
