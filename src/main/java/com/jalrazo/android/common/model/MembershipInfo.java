/*
 * Caches the member's name, membership level and status, membership dates, and a set of
 * local-office and car-rental strings in one static instance. On each call, getInstance re-reads
 * the name, level, status, date and member-since keys from the default shared preferences into
 * that instance. persist and remove write or delete the same seven keys with commit, which blocks
 * until the write finishes. Level and status are stored by their short codes and dates as epoch
 * milliseconds, and both are converted back when loaded.
 */
package com.jalrazo.android.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class MembershipInfo {

	public static final String MEMBER_SINCE = "member_since";
	public static final String VALID_THROUGH_DATE = "valid_through_date";
	public static final String EXPIRATION_DATE = "expiration_date";
	public static final String MEMBERSHIP_STATUS = "membership_status";
	public static final String MEMBERSHIP_LEVEL = "membership_level";
	public static final String LAST_NAME = "last_name";
	public static final String FIRST_NAME = "first_name";
	/**
	 * Shared instance returned by getInstance; User.getInstance also reaches it, so both see the
	 * same object.
	 */
	private static MembershipInfo membershipInfo;

	private String firstName;
	private String lastName;
	private String memberSince;
	/**
	 * Held as enum constants in memory but stored as their code strings, e.g. PLUS as "P".
	 */
	private MembershipLevel membershipLevel;
	private MembershipStatus membershipStatus;
	/**
	 * Stored as milliseconds since the epoch; null means no date was set or loaded.
	 */
	private Date expirationDate;
	private Date validThrouhgDate;
	/**
	 * The local-office and car-rental fields have no preference key: getInstance, persist and
	 * remove never touch them, so they live only in this object.
	 */
	private String localOfficeAddress;
	private String localOfficeCity;
	private String localOfficeState;
	private String localOfficePostalCode;
	private String localOfficePhone;
	private String localOfficeHoursOpen;
	private String localOfficeHoursClose;
	private String localOfficeDaysOpen;
	/**
	 * Three numbered pairs of rental name and code, with suffixes 00 to 02, each set and read on
	 * its own.
	 */
	private String carRental_00;
	private String carRentalCode_00;
	private String carRental_01;
	private String carRentalCode_01;
	private String carRental_02;
	private String carRentalCode_02;
	
	MembershipInfo(){}	

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	/**
	 * The getter and setter keep the field's spelling; persistence uses the VALID_THROUGH_DATE
	 * key.
	 */
	public Date getValidThrouhgDate() {
		return validThrouhgDate;
	}

	public void setValidThrouhgDate(Date validThrouhgDate) {
		this.validThrouhgDate = validThrouhgDate;
	}

	public static MembershipInfo getInstance(Context context){
		if (membershipInfo==null){
			membershipInfo= new MembershipInfo();
		}
		
		SharedPreferences userPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String firstName = userPreferences.getString(FIRST_NAME, null);
		String lastName = userPreferences.getString(LAST_NAME, null);
		String membershipLevel = userPreferences.getString(MEMBERSHIP_LEVEL, null);
		String membershipStatus = userPreferences.getString(MEMBERSHIP_STATUS, null);
		// The default of 0 marks a missing key; only a positive value becomes a Date below.
		Long expirationDate = userPreferences.getLong(EXPIRATION_DATE, 0);
		Long validThroughDate = userPreferences.getLong(VALID_THROUGH_DATE, 0);
		String memberSince = userPreferences.getString(MEMBER_SINCE, null);		
		
		membershipInfo.setFirstName(firstName);
		membershipInfo.setLastName(lastName);
		// Unknown or missing codes map to null, since byCode returns null when nothing matches.
		membershipInfo.setMembershipLevel(MembershipLevel.byCode(membershipLevel));
		membershipInfo.setMembershipStatus(MembershipStatus.byCode(membershipStatus));
		// When the stored value is 0 or less this branch is skipped, and the field keeps whatever
		// the shared instance already held.
		if (expirationDate>0){
			membershipInfo.setExpirationDate(new Date(expirationDate));
		}
		if (validThroughDate>0){
			membershipInfo.setValidThrouhgDate(new Date(validThroughDate));
		}		
		membershipInfo.setMemberSince(memberSince);
		return membershipInfo;
	}
	
	public void remove(Context context){
		SharedPreferences userPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.remove(FIRST_NAME);
		editor.remove(LAST_NAME);
		editor.remove(MEMBERSHIP_LEVEL);
		editor.remove(MEMBERSHIP_STATUS);
		editor.remove(EXPIRATION_DATE);
		editor.remove(VALID_THROUGH_DATE);
		editor.remove(MEMBER_SINCE);
		// commit writes synchronously, unlike the apply used by User, Club and Configuration.
		editor.commit();
		
	}
	
	
	public void persist(Context context){
		SharedPreferences userPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.putString(FIRST_NAME, this.firstName);
		editor.putString(LAST_NAME, this.lastName);
		// A null level is skipped rather than written, so any code already stored under the key
		// stays; the same holds for status and both dates.
		if (membershipLevel!= null){
			editor.putString(MEMBERSHIP_LEVEL, this.membershipLevel.code());
		}
		if (this.membershipStatus!= null){
			editor.putString(MEMBERSHIP_STATUS, this.membershipStatus.code());
		}
		if (this.expirationDate!= null){
			// getTime gives epoch milliseconds, e.g. a Date of 1500 ms is stored as 1500L and
			// rebuilt as new Date(1500) in getInstance.
			editor.putLong(EXPIRATION_DATE, this.expirationDate.getTime());
		}
		if (this.validThrouhgDate!= null){
			editor.putLong(VALID_THROUGH_DATE, this.validThrouhgDate.getTime());
		}
		
		// A null name or member-since value removes its key, since putString with null acts as
		// remove.
		editor.putString(MEMBER_SINCE, this.memberSince);
		editor.commit();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public String getMemberSince() {
		return memberSince;
	}

	public void setMemberSince(String memberSince) {
		this.memberSince = memberSince;
	}

	public MembershipLevel getMembershipLevel() {
		return membershipLevel;
	}

	public void setMembershipLevel(MembershipLevel membershipLevel) {
		this.membershipLevel = membershipLevel;
	}

	public MembershipStatus getMembershipStatus() {
		return membershipStatus;
	}

	public void setMembershipStatus(MembershipStatus membershipStatus) {
		this.membershipStatus = membershipStatus;
	}
	
	public String getLocalOfficeAddress() {
		return localOfficeAddress;
	}

	public void setLocalOfficeAddress(String localOfficeAddress) {
		this.localOfficeAddress = localOfficeAddress;
	}

	public String getLocalOfficeCity() {
		return localOfficeCity;
	}

	public void setLocalOfficeCity(String localOfficeCity) {
		this.localOfficeCity = localOfficeCity;
	}

	public String getLocalOfficeState() {
		return localOfficeState;
	}

	public void setLocalOfficeState(String localOfficeState) {
		this.localOfficeState = localOfficeState;
	}

	public String getLocalOfficePostalCode() {
		return localOfficePostalCode;
	}

	public void setLocalOfficePostalCode(String localOfficePostalCode) {
		this.localOfficePostalCode = localOfficePostalCode;
	}

	public String getLocalOfficePhone() {
		return localOfficePhone;
	}

	public void setLocalOfficePhone(String localOfficePhone) {
		this.localOfficePhone = localOfficePhone;
	}

	public String getLocalOfficeHoursOpen() {
		return localOfficeHoursOpen;
	}

	public void setLocalOfficeHoursOpen(String localOfficeHoursOpen) {
		this.localOfficeHoursOpen = localOfficeHoursOpen;
	}

	public String getLocalOfficeHoursClose() {
		return localOfficeHoursClose;
	}

	public void setLocalOfficeHoursClose(String localOfficeHoursClose) {
		this.localOfficeHoursClose = localOfficeHoursClose;
	}

	public String getLocalOfficeDaysOpen() {
		return localOfficeDaysOpen;
	}

	public void setLocalOfficeDaysOpen(String localOfficeDaysOpen) {
		this.localOfficeDaysOpen = localOfficeDaysOpen;
	}
	
	public String getCarRental_00() {
		return carRental_00;
	}

	public void setCarRental_00(String carRental_00) {
		this.carRental_00 = carRental_00;
	}

	public String getCarRentalCode_00() {
		return carRentalCode_00;
	}

	public void setCarRentalCode_00(String carRentalCode_00) {
		this.carRentalCode_00 = carRentalCode_00;
	}

	public String getCarRental_01() {
		return carRental_01;
	}

	public void setCarRental_01(String carRental_01) {
		this.carRental_01 = carRental_01;
	}

	public String getCarRentalCode_01() {
		return carRentalCode_01;
	}

	public void setCarRentalCode_01(String carRentalCode_01) {
		this.carRentalCode_01 = carRentalCode_01;
	}

	public String getCarRental_02() {
		return carRental_02;
	}

	public void setCarRental_02(String carRental_02) {
		this.carRental_02 = carRental_02;
	}

	public String getCarRentalCode_02() {
		return carRentalCode_02;
	}

	public void setCarRentalCode_02(String carRentalCode_02) {
		this.carRentalCode_02 = carRentalCode_02;
	}

	/**
	 * Resets the shared instance, so the next getInstance starts from an empty object and any
	 * dates it skips stay null.
	 */
	static void clearSingleton() {
		membershipInfo= null;
	}
	
	static void setSingleton(MembershipInfo membershipInfoToSet) {
		membershipInfo= membershipInfoToSet;
	}
}
