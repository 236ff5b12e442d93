/*
 * Holds the string and number constants the app shares: membership numbers with matching
 * coordinates, keys for stored settings and member data, content codes, insurance screen names,
 * and claim and push flags. Every member is a static final literal, so the Java compiler copies
 * each value into the classes that read it. A changed value therefore takes effect only in classes
 * that are recompiled.
 */
package a.renvazo.org.tools;

public class Consts {
	public final static String UID = "YOUR_UID";
	
	//Membership IDs
	public final static String AMA_ID_GTM			= "YOUR_AMA_GTM_ID";
	/**
	 * There are nine IDs, one for each name prefix that also appears on the nine membership
	 * numbers below, for example QUEBEC_ID_GTM and QUEBEC_NUM.
	 */
	public final static String MANITOBA_ID_GTM		= "YOUR_MANITOBA_GTM_ID";
	public final static String QUEBEC_ID_GTM 		= "YOUR_QUEBEC_GTM_ID";
	public final static String SCO_ID_GA			= "YOUR_SCO_GTM_ID";
	public final static String ATLANTIC_ID_GA		= "YOUR_ATLANTIC_GA_ID";
	public final static String NEO_ID_GA			= "YOUR_NEO_GA_ID";
	public final static String NIAGARA_ID_GA		= "YOUR_NIAGARA_GA_ID";
	public final static String BCAA_ID_GA			= "YOUR_BCAA_GA_ID";
	public final static String SASK_ID_GA			= "YOUR_SASK_GA_ID";
	
	//1. Membership numbers
	public final static String AMA_NUM = "272";
	/**
	 * The numbers are Strings, so compare them with equals rather than ==. All nine are different
	 * three-digit values, and each one reappears as the suffix of a LAT/LON pair below.
	 */
	public final static String MANITOBA_NUM = "275";
	public final static String QUEBEC_NUM = "285";
	public final static String SCO_NUM = "282";
	public final static String ATLANTIC_NUM = "277";
	public final static String NEO_NUM = "290";
	public final static String NIAGARA_NUM = "288";
	public final static String BCAA_NUM = "273";
	public final static String SASK_NUM = "286";
	
	//2. Coordinates for HQs
	public final static double LAT272 = 51.046801;  // ama
	/**
	 * Each LAT/LON pair carries a membership number in its name, for example LAT282 and LON282
	 * with SCO_NUM "282". Latitudes are positive and longitudes negative, which in decimal degrees
	 * means north and west. The pairs are not listed in the same order as the numbers above.
	 */
	public final static double LON272 = -114.067976;  // ama
	public final static double LAT275 = 49.900284;  // mb
	public final static double LON275 = -97.145359;  // mb
	public final static double LAT282 = 43.655212;  // sco
	public final static double LON282 = -79.393499;  // sco
	public final static double LAT285 = 45.507236;  // Quebec
	public final static double LON285 = -73.554841;  //Quebec
	public final static double LAT277 = 44.648986;  // atlantic
	public final static double LON277 = -63.574539;  // atlantic
	public final static double LAT290 = 45.422488;  // neo
	public final static double LON290 = -75.692215;  // neo
	public final static double LAT288 = 43.09105;   // niagara
	public final static double LON288 = -79.084601;   // niagara
	public final static double LAT273 = 49.261011;   // bc
	public final static double LON273 = -123.120814;   // bc
	public final static double LAT286 = 52.133333;   // sask
	public final static double LON286 = -106.668013;   // sask
	
	//3. Device ID
	public final static String ANDROID_ID = "";
		
	public final static String LANG_WARNING = "displayFrenchWarning";
	
	
	/**
	 * SP_VERSION_NUMBER holds a key name, while SP_VERSION_CODE holds the literal "2.0" itself.
	 * Despite the shared prefix they are not the same kind of value.
	 */
	public final static String SP_VERSION_NUMBER = "VERSION_NUMBER";
	public final static String SP_VERSION_CODE = "2.0";
	
	/**
	 * The value "caaLang" differs from SP_LANGUAGE's "language", so the two name separate entries.
	 */
	public final static String CAA_APP_LANG = "caaLang";

	public final static String SP_MEMBER_CITY = "memberCity"; 			// member city
	public final static String SP_MEMBER_PROVINCE = "memberProvince";	// member province
	public final static String SP_RRA_PROVINCE = "SP_RRA_PROVINCE";		// search roadservices agents by this province if not empty
	public final static String SP_RRA_POSTAL_CODE = "SP_RRA_POSTAL_CODE";	// search roadservices agents by this postal code
	//For Dynamic contents
	public final static String SP_DYNAMIC_MENU_TIME = "dynamicMenuTime";
	public final static String SP_DYNAMIC_TIME = "dynamicTime";
	/**
	 * The content codes are three-digit Strings. Home and auto share the first digit 1, and each
	 * other area has its own first digit from 2 to 5. Compare them with equals.
	 */
	public final static String DYNAMIC_CONTENTS_HOME = "100";
	public final static String DYNAMIC_CONTENTS_AUT0 = "101";
	public final static String DYNAMIC_CONTENTS_TRIPTIK = "201";
	public final static String DYNAMIC_CONTENTS_REWARDS = "301";
	public final static String DYNAMIC_CONTENTS_INSURANCE = "401";
	public final static String DYNAMIC_CONTENTS_MY_CAA = "501";
	// Insurance
	public final static String AUTO_POLICY_SUMMARY = "auto_policy_summary";
	/**
	 * The insurance values are lower-case snake-case names, grouped by prefix into auto, home and
	 * shared holder details. No two are equal, so each can serve as a unique key.
	 */
	public final static String AUTO_POLICY_DRIVERS = "auto_policy_drivers";
	public final static String AUTO_POLICY_COVERAGES = "auto_policy_coverages";
	public final static String AUTO_POLICY_ENDORSEMENTS = "auto_policy_endorsements";
	public final static String AUTO_POLICY_HOLDER_VERIFY = "auto_policy_holder_verify";
	public final static String AUTO_POLICY_HOLDER_POLICIES = "auto_policy_holder_policies";
	
	public final static String HOME_POLICY_SUMMARY = "home_policy_summary";
	public final static String HOME_POLICY_HOLDER_VERIFY = "home_policy_holder_verify";
	public final static String HOME_POLICY_HOLDER_POLICIES = "home_policy_holder_policies";

	public final static String POLICY_HOLDER_POLICY_DETAILS = "policy_holder_policy_details";
//For MainActivity
	public final static String SP_PERMISSION_WARNING = "SP_PERMISSION_WARNING";
	/**
	 * The three popup names differ only in their final digit, and REMEMBERED_POPUPS is a fourth,
	 * separate name.
	 */
	public final static String POPUP1 = "show_popup_1";
	public final static String POPUP2 = "show_popup_2";
	public final static String POPUP3 = "show_popup_3";
	public final static String REMEMBERED_POPUPS = "remembered_popups";

	public final static String SP_LANGUAGE = "language";
	/**
	 * The STR_ values are lower-case field names, except STR_MEMBER_NUMBER, which is
	 * "Member_Number". Matching on these names is case sensitive, so use the constant rather than
	 * retyping the text.
	 */
	public final static String STR_FIRST_NAME = "first_name";
	public final static String STR_LAST_NAME = "last_name";
	public final static String STR_EMAIL = "email";
	public final static String STR_VEHICLE_INFO = "vehicle_info";
	public final static String STR_POSTAL_CODE = "postal_code";
	public final static String STR_ADDRESS = "address";
	public final static String STR_GPS = "gps";
	public final static String STR_ACCESS_TOKEN = "access_token";
	public final static String STR_MEMBER_NUMBER = "Member_Number";
	/**
	 * The claim values mix snake-case and camel-case, such as "confirmation_number" and
	 * "draftClaim". Exact spelling matters wherever they are compared.
	 */
	public final static String CONFIRMATION_NUMBER = "confirmation_number";
	public final static String ESTIMATED_TIME = "estimated_time";
	public final static String CLAIMID = "claimID";
	public final static String STATUS = "status";
	public final static String USER_SHOW = "user_show";
	public final static String DRAFT_CLAIM = "draftClaim";
	public final static String UPLOADING_CLAIM = "uploadingClaim";
	public final static String SUBMIT_CLAIM = "submitClaim";
	public final static String EDIT_CLAIM = "editClaim";
	public final static String ADD_CLAIM="addClaim";

	public final static String LOG_ACTIVITY = "logActivity";
	public final static String LOG_ACTIVITY_DETAIL = "logActivityDetail";
	/**
	 * The value "rewards_details_search" does not follow from the name LOG_AAA, so refer to it
	 * only through the constant.
	 */
	public final static String LOG_AAA = "rewards_details_search";
	
	/**
	 * CategoryTabsTools uses these two as key prefixes and appends the button index. The nine trip
	 * keys are therefore "categoryTriptik0" to "categoryTriptik8", and the eight rewards keys are
	 * "categoryRewards0" to "categoryRewards7". Renaming either value drops every selection saved
	 * under the old keys.
	 */
	public static final String SP_CATEGORY_TRIPTIK = "categoryTriptik";
	public static final String SP_CATEGORY_REWARDS = "categoryRewards";
	public static final String SP_CDX_IN = "cdxIn";
	
	public static final String SP_OAUTH_IN = "oauthIn";
    
	public static final String SP_ACCESS_TOKEN = "accessToken";
	/**
	 * The token and its acquire and expire times sit under three separate keys, so updating one
	 * does not change the others.
	 */
	public static final String SP_ACQUIRE_TIME = "acquireTime";
	public static final String SP_EXPIRE_TIME = "expireTime";
	public static final String SP_TRACKING_ID = "trackingID";
	public static final String SP_SIGNED_IN = "signedIn";										// signed in or use tracking ID
    
	
	/**
	 * Map display preferences get their own keys, apart from the category selections above.
	 */
	public static final String SP_MAP_UNITS = "mapUnits";
	public static final String SP_MAP_SORT = "mapSort";
	public static final String SP_MAP_DISTANCE_FROM = "distanceFrom";

	/**
	 * Each push channel has its own key, with SP_PUSH_ALL kept separate from the individual
	 * channels.
	 */
	public static final String SP_PUSH_ALL = "notificationAll";
	public static final String SP_PUSH_BROAD_CAST = "broadCast";
	public static final String SP_PUSH_MULTI_LOGIN = "multiLogin";
	public static final String SP_PUSH_UNI_CAST = "uniCast";
	public static final String SP_PUSH_ROAD_SERVICE = "roadService";
	
	public static final String SP_PUSH_AMA_CLAIM = "amaClaim";
	/**
	 * These date keys have no SP_ prefix, but they are key names just the same.
	 */
	public static final String DATE_LOG_SENT = "dateLogSent";
	public static final String DATE_LOG_SENT_EXTENDED = "dateLogSentExtended";
	public static final String DATE_MSGDELETE_SENT = "dateMsgDeleteSent";
	public static final String DATE_MSGUPDATE_SENT = "dateMsgUpdateSent";
	
	/**
	 * This value equals its own constant name, unlike most keys here, which use camelCase values.
	 */
	public static final String SP_DEVICE_ID = "SP_DEVICE_ID";
	public static final String SP_EMP_PUSH_ID = "empPushID";
	/**
	 * New and old tokens sit under two separate keys, so both can be held at the same time.
	 */
	public static final String SP_NEW_TOKEN = "newGCMToken";
	public static final String SP_OLD_TOKEN = "oldGCMToken";
	public static final String SP_VALID_MEMBER_STATUS = "validMemberStatus";

	public static final String SP_MEMBER_AGREE = "agreeTerms";
	public static final String SP_MEMBER_FIRST_NAME = "memberFirstName";
	public static final String SP_MEMBER_LAST_NAME = "memberLastName";
	public static final String SP_MEMBER_ADDRESS = "memberAddress";
	public static final String SP_MEMBER_POSTAL_CODE = "memberPostalCode";
	public static final String SP_MEMBER_PHONE_NUMBER = "memberPhoneNumber";
	public static final String SP_MEMBER_CLUB_ID = "memberClubID";
	public static final String SP_MEMBER_SINCE = "memberSince";
	public static final String SP_MEMBER_EXPIRY_DATE = "memberExpiryDate";
	public static final String SP_MEMBER_LEVEL = "memberLevel";
	public static final String SP_MEMBER_STATUS = "memberStatus";
	public static final String SP_MEMBER_SHIP_NUMBER = "membershipNumber";
	public static final String SENT_CLAIMINFO_TO_AMA = "sentClaimInfoToAMA";
	public static final String LOGOUT_RELOAD = "logout_reload";
	public static final String PUSH_EXPAND_ID="pushExpandId";
	public static final String ENVISION_ENCRYPTION_SEED = "YOUR_ENCRYPTION_SEED";
	public static final String CLAIM_MODE = "claimMode";
}
