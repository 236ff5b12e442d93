/*
 * Holds the club code, postal code and association in one shared static instance, backed by the
 * default shared preferences. getInstance refreshes that instance from stored values on every call
 * and attaches the Configuration singleton, so in-memory edits not yet persisted are overwritten
 * by the next call. persist writes the three fields and then the attached configuration, and
 * remove deletes both sets of keys.
 */
package com.jalrazo.android.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Club {

	/**
	 * Keys in the default preferences file that User, Configuration and MembershipInfo also use,
	 * so the names must not collide.
	 */
	public static final String CLUB_CODE="club_code";
	public static final String POSTAL_CODE="postal_code";
	public static final String ASSOCIATION="association";
	
	
	private String clubcode;
	private String postalCode;
	private String association;
	private Configuration configuration;
	
	/**
	 * Shared instance handed out by getInstance, created lazily on the first call.
	 */
	private static Club club;
	
	
	Club(){}
	
	public static Club getInstance(Context context){
		if (club==null){
			club= new Club();
		}
		
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String clubCode = preferences.getString(CLUB_CODE, null);
		String postalCode = preferences.getString(POSTAL_CODE, null);
		String association = preferences.getString(ASSOCIATION, null);
		
		// Missing keys come back as null, so a key that was removed clears the in-memory value
		// too.
		club.setClubcode(clubCode);
		club.setPostalCode(postalCode);
		club.setAssociation(association);
		
		Configuration configuration= Configuration.getInstance(context);
		club.setConfiguration(configuration);
		return club;
	}

	public void persist(Context context){
		SharedPreferences reservationPreferences = PreferenceManager.getDefaultSharedPreferences(context); 
        

		SharedPreferences.Editor editor = reservationPreferences.edit();
		
		// A null field makes the editor drop its key, since Android treats putString with null
		// like remove.
		editor.putString(CLUB_CODE, this.getClubcode());
		editor.putString(POSTAL_CODE, this.getPostalCode());
		editor.putString(ASSOCIATION, this.getAssociation());
		
		editor.apply();
		
		if (configuration!=null){
			configuration.persist(context);
		}
	}
	
	public void remove(Context context){
		SharedPreferences reservationPreferences = PreferenceManager.getDefaultSharedPreferences(context); 
        

		SharedPreferences.Editor editor = reservationPreferences.edit();
		
		editor.remove(CLUB_CODE);
		editor.remove(POSTAL_CODE);
		editor.remove(ASSOCIATION);
		
		// Reloads the configuration singleton and clears its keys with its own editor, so those
		// removals are applied before this editor's apply below.
		Configuration.getInstance(context)
		             .remove(context);
		
		editor.apply();
	}
	
	public String getClubcode() {
		return clubcode;
	}
	public void setClubcode(String clubcode) {
		this.clubcode = clubcode;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void  setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public String getAssociation() {
		return association;
	}
	public void  setAssociation(String association) {
		this.association = association;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	static void clearSingleton() {
		club= null;
	}
	
	static void setSingleton(Club clubToSet) {
		club= clubToSet;
	}
	
	
}
