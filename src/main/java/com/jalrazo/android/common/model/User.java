/*
 * Holds the logged-in member's number, customer key, ident, OAuth token and login flag in one
 * static instance, and ties it to the Club and MembershipInfo singletons. getInstance refreshes
 * all of them from the default shared preferences, and Club also reloads Configuration, so one
 * call rebuilds the whole cached graph and discards unsaved in-memory edits. persist writes this
 * object's keys and then cascades to the attached club and membership info. remove clears the user
 * and membership keys.
 */
package com.jalrazo.android.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class User {

	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String MEMBERSHIP_NUMBER = "membership_number";
	public static final String CUST_KEY = "cust_key";
	public static final String LOGIN_COMPLETED = "login_completed";
	public static final String IDENT = "ident";

	private String memberNumber;
	private String custKey;
	/**
	 * Mirrors the LOGIN_COMPLETED key and is false when the key is missing.
	 */
	private boolean logingCompleted;
	private String oauthToken;
	private String ident;
	private MembershipInfo membershipInfo;
	private Club club;

	private static User user;
	
	User(){}

	/**
	 * Removes the stored user data; use remove on an instance instead
	 * @param context
	 */
	@Deprecated
	public static void logOut(Context context) {
		// Goes through getInstance first, which reloads the shared user before its keys are
		// removed.
		getInstance(context).remove(context);
	}
	/**
	 * Removes the stored user fields and membership info from preferences
	 * @param context
	 */
	public void remove(Context context) {
		SharedPreferences loginPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = loginPreferences.edit();
		editor.remove(MEMBERSHIP_NUMBER);
		editor.remove(CUST_KEY);
		editor.remove(IDENT);
		editor.remove(OAUTH_TOKEN);
		editor.remove(LOGIN_COMPLETED);
		// Club and Configuration keys are not removed here, so they stay stored after this call.
		editor.apply();
		
		// Membership info is reloaded only so that remove can be called on it, and that remove
		// commits synchronously.
		MembershipInfo.getInstance(context).remove(context);
	}

	/**
	 * Returns a User instance with fields populated with stored preferences
	 * @param context
	 * @return
	 */
	public static User getInstance(Context context) {
		if (user == null) {
			user = new User();
		}
		
		SharedPreferences loginPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String membershipNumber = loginPreferences.getString(
				MEMBERSHIP_NUMBER, null);
		String custKey = loginPreferences.getString(CUST_KEY, null);
		String ident = loginPreferences.getString(IDENT, null);
		String oauthToken = loginPreferences.getString(OAUTH_TOKEN, null);
		boolean isLoginCompleted = loginPreferences.getBoolean(LOGIN_COMPLETED,
				false);

		user.setMemberNumber(membershipNumber);
		user.setCustKey(custKey);
		user.setIdent(ident);
		user.setOauthToken(oauthToken);
		user.setLogingCompleted(isLoginCompleted);
		
		// Club.getInstance also reloads Configuration, so the club's configuration is current too.
		Club club= Club.getInstance(context);
		user.setClub(club);
		
		MembershipInfo info= MembershipInfo.getInstance(context);
		user.setMembershipInfo(info);
		return user;
	}

	/**
	 * Persists the current instance of the user
	 * @param context
	 */
	public void persist(Context context){
		SharedPreferences loginPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = loginPreferences.edit();

		// Null strings remove their keys, since putString with null acts as remove.
		editor.putString(MEMBERSHIP_NUMBER, this.memberNumber);
		editor.putString(CUST_KEY, this.custKey);
		editor.putString(IDENT, this.ident);
		editor.putString(OAUTH_TOKEN, this.oauthToken);
		editor.putBoolean(LOGIN_COMPLETED, this.logingCompleted);

		editor.apply();
		
		// Configuration is saved only through the club, so a user with no club leaves the stored
		// configuration unchanged.
		if (club!=null){
			club.persist(context);	
		}
		if (membershipInfo!=null){
			membershipInfo.persist(context);
		}
	}

	public String getIdent() {
		return ident;
	}

	public void setIdent(String ident) {
		this.ident = ident;
	}

	public MembershipInfo getMembershipInfo() {
		return membershipInfo;
	}

	public void setMembershipInfo(MembershipInfo membershipInfo) {
		this.membershipInfo = membershipInfo;
	}

	public Club getClub() {
		return club;
	}

	public void setClub(Club club) {
		this.club = club;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getCustKey() {
		return custKey;
	}

	public void setCustKey(String custKey) {
		this.custKey = custKey;
	}

	public boolean isLogingCompleted() {
		return logingCompleted;
	}

	public void setLogingCompleted(boolean logingCompleted) {
		this.logingCompleted = logingCompleted;
	}

	public String getOauthToken() {
		return oauthToken;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}
	
	/**
	 * Package-level hook that resets the cached user, so the next getInstance creates a fresh
	 * object.
	 */
	static void clearSingleton() {
		user= null;
	}
	
	static void setSingleton(User userToSet) {
		user= userToSet;
	}
}
