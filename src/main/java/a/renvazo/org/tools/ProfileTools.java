/*
 * Keeps the signed-in member's profile as one lazily created shared instance whose fields mirror
 * keys in the Globals.store preferences. The private constructor loads every persisted field from
 * the store, decrypting the access token, and most setters write the new value back with commit()
 * at once, so values survive a restart, while a handful of fields live only in memory. Derived
 * getters such as getMemberFlag, getExpireTime, membershipLevel and checkMemberStatus read these
 * fields. logout clears the store except for a few kept keys and then replaces the instance, so
 * the fresh constructor reads the cleared values.
 */
package a.renvazo.org.tools;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.bcaa.connections.JSONConnection;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.CookieManager;

import com.jalrazo.android.common.model.Club;
import com.jalrazo.android.common.model.User;

import java.util.Calendar;
import java.util.TimeZone;

public class ProfileTools {
// singleton model
	private static ProfileTools instance = null;
	/**
	 * Persisted under memberClubID and 0 when nothing is stored; 0 matches no case in
	 * clubIdTranslation and takes the non-3, non-6 path in membershipLevel.
	 */
	private int clubID;
	private String lastName;
	private String firstName;
	private String memberNumber;
	/**
	 * This field and memberERSAbuse live only in memory: they are null until their setters run and
	 * are not restored by the constructor or kept across logout.
	 */
	private String memberStatusForActual;
	private String memberERSAbuse;
	private String postalCode;
	private String memberLevel;
	private String memberSince;
	private String memberExpiryDate;
	private String memberStatus;
	private boolean agree;
	/**
	 * Never written to the store, so it is false after every construction, including the one
	 * logout triggers.
	 */
	private boolean validateMember;
	/**
	 * Held decrypted in memory; the store keeps only the encrypted Base64 form under accessToken,
	 * and an empty stored value loads as an empty string.
	 */
	private String accessToken;
	/**
	 * A decimal string of a duration; "0" is the load default when none was saved, which
	 * getExpireTime replaces with the club default.
	 */
	private String expireTime;

	/**
	 * Overwritten by every getMemberFlag call, so a value passed to setMemberFlag lasts only until
	 * the next read.
	 */
	private String memberFlag;

	/**
	 * This field and tempPostalCode are kept only in memory and start as null.
	 */
	private String memberTempNumber;
	private String tempPostalCode;

	private String address;
	private String phoneNumber;
	private String city;
	private String province;
//	utc timestamp
	private String UTCTime;
	private boolean validMemberStatus;

	public boolean isValidMemberStatus() {
		return validMemberStatus;
	}

	/**
	 * Writes through to the store so the flag survives restarts; the constructor reads it back
	 * with false as the default.
	 */
	public void setValidMemberStatus(boolean validMemberStatus) {
		this.validMemberStatus = validMemberStatus;
		Globals.store.edit().putBoolean("validMemberStatus", this.validMemberStatus).commit();
	}

	/**
	 * Derives the flag from current state on each call: "1" if a member number is set, else "2" if
	 * an access token is set, else "0". Both strings default to "" in the constructor, so after a
	 * fresh load or logout the result is "0".
	 */
	public String getMemberFlag() {
		if(!getInstance().getMemberNumber().equals(""))
			setMemberFlag("1");
		else{	
			if (!getInstance().getAccessToken().equalsIgnoreCase("")) {
				setMemberFlag("2");
			}
			else
				setMemberFlag("0");
		}
		return memberFlag;
		
	}

	public void setMemberFlag(String memberFlag) {
		this.memberFlag = memberFlag;
	}

	/**
	 * Turns a null field into "" on first read, so callers can call string methods on the result.
	 */
	public String getMemberTempNumber() {
		if (this.memberTempNumber == null) {
			this.memberTempNumber = "";
		}
		return memberTempNumber;
	}

	public void setMemberTempNumber(String memberTempNumber) {
		this.memberTempNumber = memberTempNumber;
	}

	public String getTempPostalCode() {
		return tempPostalCode;
	}

	public void setTempPostalCode(String tempPostalCode) {
		this.tempPostalCode = tempPostalCode;
	}

	private String signIn;
	private String accessCode;
	
	/**
	 * The first call runs the constructor, which reads Globals.store, so the store must be ready
	 * before then.
	 */
	public static ProfileTools getInstance() {
		if (instance == null)
			instance = new ProfileTools();
		return instance;
	}
	
//	Download the customer key in the background
	private class AsyncKey extends AsyncTask<Context, Integer, String> {
		/**
		 * Runs the customer key download off the main thread with the first Context passed to
		 * execute; it returns null, so there is no result to use.
		 */
		@Override
		protected String doInBackground(Context... params) {
			JSONConnection.dlCustKey(params[0]);
			return null;
		}
	}
	
	/**
	 * Starts the background download only when Globals.UseAAAMaps is on, a member number is set
	 * and the user's customer key is null or empty, so repeat calls after a key exists do nothing.
	 */
	public void dlCustKey(Context context) {
		if (Globals.UseAAAMaps && !memberNumber.equals("") && (User.getInstance(context).getCustKey() == null || User.getInstance(context).getCustKey().equals("")))
			new AsyncKey().execute(context);
	}
	
	/**
	 * Every persisted field gets an empty or false default, so a fresh install or a cleared store
	 * yields empty strings rather than nulls; clubID falls back to 0 and expireTime to "0".
	 */
	private ProfileTools() {
		clubID = Globals.store.getInt("memberClubID", 0);
		lastName = Globals.store.getString("memberLastName", "");
		firstName = Globals.store.getString("memberFirstName", "");
		memberNumber = Globals.store.getString("membershipNumber", "");
		postalCode = Globals.store.getString("memberPostalCode", "");
		memberLevel = Globals.store.getString("memberLevel", "");
		memberSince = Globals.store.getString("memberSince", "");
		memberExpiryDate = Globals.store.getString("memberExpiryDate", "");
		memberStatus = Globals.store.getString("memberStatus", "");
		address = Globals.store.getString("memberAddress", "");
		phoneNumber = Globals.store.getString("memberPhoneNumber", "");
		city = Globals.store.getString("memberCity", "");
		province = Globals.store.getString("memberProvince", "");
		signIn = Globals.store.getString("signedIn", "");
		agree = Globals.store.getBoolean("agreeTerms", false);
		validMemberStatus = Globals.store.getBoolean("validMemberStatus", false);
		String tmp = Globals.store.getString("accessToken", "");
		// A non-empty stored token is decrypted with AppInfoTools.cipherKey, the reverse of
		// setAccessToken.
		if(!tmp.equals(""))
			accessToken = AESBase64EncryptionTools.decrypteBase64Decode(AppInfoTools.cipherKey, tmp);
		else
			accessToken = "";
		expireTime = Globals.store.getString("expireTime", "0");
	}

	public int getClubID() {
		return clubID;
	}

	public void setClubID(int clubID) {
		this.clubID = clubID;
		Globals.store.edit().putInt("memberClubID", this.clubID).commit();
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
		Globals.store.edit().putString("memberLastName", this.lastName).commit();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
		Globals.store.edit().putString("memberFirstName", this.firstName).commit();
	}

	public String getPostalCode() {
		return postalCode;
	}

	@SuppressLint("DefaultLocale")
	public void setPostalCode(String postalCode) {
		// Inserts a space after the third character of a six-character code, e.g. "v5k0a1" becomes
		// "V5K 0A1" after the uppercase step; other lengths pass through unsplit, and a null
		// argument throws here.
		if (postalCode.length() == 6)
			postalCode = postalCode.substring(0, 3) + " " + postalCode.substring(3);
		this.postalCode = postalCode;
		// Uppercasing also makes the case-sensitive prefix test in checkIsInQuebec match lowercase
		// input.
		this.postalCode = this.postalCode.toUpperCase();
		Globals.store.edit().putString("memberPostalCode", this.postalCode).commit();
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
		Globals.store.edit().putString("membershipNumber", this.memberNumber).commit();
	}

	public String getMemberStatusForActual() {
		return memberStatusForActual;
	}

	public void setMemberStatusForActual(String memberStatusForActual) {
		this.memberStatusForActual = memberStatusForActual;
	}

	public String getMemberERSAbuse() {
		return memberERSAbuse;
	}

	public void setMemberERSAbuse(String memberERSAbuse) {
		this.memberERSAbuse = memberERSAbuse;
	}

	public String getMemberLevel() {
		return memberLevel;
	}

	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
		Globals.store.edit().putString("memberLevel", this.memberLevel).commit();
	}

	public String getMemberSince() {
		return memberSince;
	}

	public void setMemberSince(String memberSince) {
		this.memberSince = memberSince;
		Globals.store.edit().putString("memberSince", this.memberSince).commit();
	}

	public String getMemberExpiryDate() {
		return memberExpiryDate;
	}

	public void setMemberExpiryDate(String memberExpiryDate) {
		this.memberExpiryDate = memberExpiryDate;
		Globals.store.edit().putString("memberExpiryDate", this.memberExpiryDate).commit();
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
		Globals.store.edit().putString("memberAddress", this.address).commit();
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		Globals.store.edit().putString("memberPhoneNumber", this.phoneNumber).commit();
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
		Globals.store.edit().putString("memberCity", this.city).commit();
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
		Globals.store.edit().putString("memberProvince", this.province).commit();
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
		Globals.store.edit().putString("memberStatus", this.memberStatus).commit();
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public String getSignIn() {
		return signIn;
	}

	/**
	 * signIn is a string flag: "true" when signed in and "" when not, both stored under signedIn.
	 */
	public void setSignIn() {
		this.signIn = "true";
		Globals.store.edit().putString("signedIn", signIn).commit();
	}
	
	public void setNoSignIn() {
		this.signIn = "";
		Globals.store.edit().putString("signedIn", signIn).commit();
	}

	public String getAccessCode() {
		return accessCode;
	}

	/**
	 * Not persisted, so it is null after each construction.
	 */
	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	/**
	 * Keeps the plain token in memory but stores only the encrypted Base64 form, which the
	 * constructor decrypts on the next load.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		Globals.store
		.edit()
		.putString("accessToken", AESBase64EncryptionTools.encryptBase64Encode(AppInfoTools.cipherKey, accessToken))
		.commit();
	}

	/**
	 * Falls back to the club's expire_in value only while no time is stored: stored "0" with a
	 * default of "3600" returns "3600", stored "1800" returns "1800", and an empty default returns
	 * "0".
	 */
	public String getExpireTime() {
		String defaultExpireTime = AppInfoTools.getAppInfoByKey(getInstance().getClubID(), "expire_in");
		if(expireTime.equalsIgnoreCase("0") && !defaultExpireTime.equalsIgnoreCase(""))
			return defaultExpireTime;
		else
			return this.expireTime;
	}

	/**
	 * Long.parseLong throws NumberFormatException if either string is not a decimal long,
	 * including an empty default, before anything is stored.
	 */
	public void setExpireTime(String expireTime) {
//		the smaller expire time wins.
		String defaultExpireTime = AppInfoTools.getAppInfoByKey(getInstance().getClubID(), "expire_in");
		// Example: with a default of "7200", "3600" is kept as given, while "9000" or "7200" store
		// "7200" through the else branch.
		if(Long.parseLong(expireTime) < Long.parseLong(defaultExpireTime)) {
			Globals.store
			.edit()
			.putString("expireTime", expireTime)
			.commit();
			this.expireTime = expireTime;
		}
		else {
			this.expireTime = defaultExpireTime;
			Globals.store
			.edit()
			.putString("expireTime", defaultExpireTime)
			.commit();
		}
	}

	public boolean isAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
		Globals.store.edit().putBoolean("agreeTerms", agree).commit();
	}

	public boolean isValidateMember() {
		return validateMember;
	}

	public void setValidateMember(boolean validateMember) {
		this.validateMember = validateMember;
	}

	/**
	 * Accepts only the listed one-letter codes or their full words, matched without regard to
	 * case; any other status, including "", shows a two-button dialog with the call-now and
	 * dismiss labels and returns false.
	 */
	public boolean checkMemberStatus(ApplicationNavigationActivity act) {
		if (memberStatus.equalsIgnoreCase("A")
				|| memberStatus.equalsIgnoreCase("Active")
				|| memberStatus.equalsIgnoreCase("P")
				|| memberStatus.equalsIgnoreCase("Prepaid")
				|| memberStatus.equalsIgnoreCase("B")
				|| memberStatus.equalsIgnoreCase("Billing")
				|| memberStatus.equalsIgnoreCase("C")
				|| memberStatus.equalsIgnoreCase("Credit")
				|| memberStatus.equalsIgnoreCase("T")
				|| memberStatus.equalsIgnoreCase("Transfer-In")) {
			return true;
		} else {
			String btns[] = new String[2];
			btns[0] = act.getString(R.string.MSG_BTN_CALL_NOW);
			btns[1] = act.getString(R.string.MSG_BTN_DISMISS);
			MessageDialog dlg = new MessageDialog(act, "10000", MessageDialog.STYLE_HORIZONTAL_2, "", act.getString(R.string.MSG_TXT_SKIP_OAUTH_SIGNIN), btns);
			dlg.show();
			return false;

		}

	}

	/**
	 * True when the postal code starts with uppercase G, H or J; an empty postal code gives false.
	 */
	public boolean checkIsInQuebec(ApplicationNavigationActivity act) {
		if(postalCode.startsWith("G")||postalCode.startsWith("H")||postalCode.startsWith("J"))
			return true;
		return false;
	}

	/**
	 * Maps the one-letter level, case-sensitive, to a localized label; "B" depends on the club,
	 * giving the classic label for club IDs 3 and 6 and the basic label otherwise, and any unknown
	 * level returns "N/A".
	 */
	public String membershipLevel(Context context) {
		String str = "N/A";
		
		if (memberLevel.equals("V"))
			return context.getString(R.string.TXT_LBL_PREMIER_RV);
		
		if (memberLevel.equals("E"))
			return context.getString(R.string.TXT_LBL_PREMIER);
		
		if (memberLevel.equals("R"))
			return context.getString(R.string.TXT_LBL_PLUS_RV);

		if (memberLevel.equals("P"))
			return context.getString(R.string.TXT_LBL_PLUS);
		
		if (memberLevel.equals("B")) {
			if(clubID == 3 || clubID == 6 )
				return context.getString(R.string.TXT_LBL_CLASSIC);	
			else
				return context.getString(R.string.TXT_LBL_BASIC);
		}
		
		return str;
	}

	/**
	 * Returns a fixed short name for each of nine club IDs and "" for any other, including the
	 * default 0.
	 */
	public String clubIdTranslation() {
		String clubName = "";

		switch (clubID) {
		case 272:
			clubName = "AMA";
			break;
		case 273:
			clubName = "BCAA";
			break;
		case 275:
			clubName = "Manitoba";
			break;
		case 277:
			clubName = "Atlantic";
			break;
		case 282:
			clubName = "SCO";
			break;
		case 288:
			clubName = "Niagara";
			break;
		case 290:
			clubName = "NEO";
			break;
		case 285:
			clubName = "Quebec";
			break;
		case 286:
			clubName = "SASK";
			break;
		}

		return clubName;
	}

	/**
	 * Matches the thirteen two-letter codes without regard to case and returns the localized name;
	 * an unknown or empty code gives "".
	 */
	public String getProvinceNameFromProvinceCode(Context cont) {
		String deci = "";
		if (province.equalsIgnoreCase("AB"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_AL);
		else if (province.equalsIgnoreCase("BC"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_BC);
		else if (province.equalsIgnoreCase("MB"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_MAN);
		else if (province.equalsIgnoreCase("NB"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_NB);
		else if (province.equalsIgnoreCase("NL"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_NL);
		else if (province.equalsIgnoreCase("NT"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_NT);
		else if (province.equalsIgnoreCase("NS"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_NS);
		else if (province.equalsIgnoreCase("NU"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_NUN);
		else if (province.equalsIgnoreCase("ON"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_ON);
		else if (province.equalsIgnoreCase("PE"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_PEI);
		else if (province.equalsIgnoreCase("QC"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_QUE);
		else if (province.equalsIgnoreCase("SK"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_SASK);
		else if (province.equalsIgnoreCase("YT"))
			deci = cont.getString(R.string.TXT_RR_PROVINCE_YUK);

		return deci;
	}

	/**
	 * Order matters: the kept keys are read before the clear, written back after it, and only then
	 * is the instance rebuilt, so it sees the cleared store with the postal code still present.
	 */
	public void logout(Context context) {
		Globals.rememberPopups = Globals.store.getString("remembered_popups", "");
		String postalCode = Globals.store.getString("memberPostalCode", "");
		String oldGCMToken = Globals.store.getString("oldGCMToken", "");
		String newGCMToken = Globals.store.getString("newGCMToken", "");
		String trackId = Globals.store.getString("trackingID", "");
		// Wipes every preference, including the access token, member number and signedIn flag,
		// before the saved five values are restored.
		Globals.store.edit().clear().commit();
		Globals.store.edit().putString("remembered_popups", Globals.rememberPopups).commit();
		Globals.store.edit().putString("memberPostalCode", postalCode).commit();
		Globals.store.edit().putString("oldGCMToken", oldGCMToken).commit();
		Globals.store.edit().putString("newGCMToken", newGCMToken).commit();
		Globals.store.edit().putString("trackingID", trackId).commit();
		
		Globals.displayPopUps = true;
		
		// API 21 and later use removeAllCookies with no callback, while older devices use the
		// older synchronous call.
		if (Integer.valueOf(Build.VERSION.SDK_INT) >= 21)
			CookieManager.getInstance().removeAllCookies(null);
		else
			CookieManager.getInstance().removeAllCookie();
		
		// Replacing the singleton drops the in-memory fields too, such as the member flag, access
		// code and temporary number.
		instance = new ProfileTools();
		
		// The database and the vehicle last sync date are reset so the next user starts a fresh
		// sync.
		context.deleteDatabase("CAAServiceTracker.db");
		
		VehicleTools.getInstance().setLastSyncDate("");
		
//		for AAAMap, remove the user's key when the user logs out
		if(Globals.UseAAAMaps) {
			// Blanks and persists the customer key so dlCustKey downloads a new one after the next
			// sign-in, and clears the club's postal code and club code.
			User user = User.getInstance(context);
			user.setCustKey("");
			user.persist(context);
			
			Club club = Club.getInstance(context);
			club.setPostalCode("");
			club.setClubcode("");
		}
	}

	/**
	 * Stores the given millisecond value as a string without any time zone conversion.
	 */
	public void setUTCTimeFromLocal(long localTime) {
		UTCTime = String.valueOf(localTime);
	}

	public String getUTCTimeFromLocal() {
		return UTCTime;
	}

	/**
	 * Epoch milliseconds do not depend on the Calendar's zone, so this equals the current time as
	 * System.currentTimeMillis would give it.
	 */
	public static long getUTCTime() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		return cal.getTimeInMillis();

	}

}
