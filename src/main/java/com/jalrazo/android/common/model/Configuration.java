/*
 * Loads and saves single sign-on settings (an enabled flag, a version string and OAuth scopes)
 * through one static instance kept in the default shared preferences. getInstance re-reads every
 * field on each call and fills in defaults for missing keys. persist and remove write or delete
 * the same three keys. RsoVersion maps the stored version string to an enum constant.
 */
package com.jalrazo.android.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Configuration {
	
	public static final String SINGLE_SIGN_ON_ENABLED ="sso_enabled";
	public static final String RSO_VERSION ="rso_version";
	public static final String OAUTH_SCOPES = "oauth_scopes";
	private static Configuration configuration;

	
	private boolean ssoEnabled;
	private String rsoVersion;
	private String oauthScopes;
	
	Configuration(){}
	
	public static Configuration getInstance(Context context){
		if (configuration==null){
			configuration = new Configuration();
		}
		SharedPreferences ssoPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The defaults are disabled, no version, and two space-separated scopes, so a fresh
		// install still returns a usable scope string.
		configuration.setSsoEnabled(ssoPreferences.getBoolean(SINGLE_SIGN_ON_ENABLED, Boolean.FALSE));
		// Stored as a plain string; RsoVersion.byCode turns it into a constant.
		configuration.setRsoVersion(ssoPreferences.getString(RSO_VERSION, null));
		configuration.setOauthScopes(ssoPreferences.getString(OAUTH_SCOPES,"member_inquiry member_validation"));
		
		return configuration;
	}
	
	
	public void persist(Context context){
		SharedPreferences ssoPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = ssoPreferences.edit();
		editor.putBoolean(SINGLE_SIGN_ON_ENABLED, this.isSsoEnabled());
		editor.putString(RSO_VERSION, this.getRsoVersion());
		editor.putString(OAUTH_SCOPES, this.getOauthScopes());
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}
	public void remove(Context context){
		SharedPreferences ssoPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = ssoPreferences.edit();
		editor.remove(SINGLE_SIGN_ON_ENABLED);
		editor.remove(RSO_VERSION);
		editor.remove(OAUTH_SCOPES);
		editor.apply();
	}
	
	
	public String getRsoVersion() {
		return rsoVersion;
	}

	public void setRsoVersion(String rsoVersion) {
		this.rsoVersion = rsoVersion;
	}
	
	
	public boolean isSsoEnabled() {
		return ssoEnabled;
	}

	public void setSsoEnabled(boolean ssoEnabled) {
		this.ssoEnabled = ssoEnabled;
	}

	
	public String getOauthScopes() {
		return oauthScopes;
	}


	public void setOauthScopes(String oauthScopes) {
		this.oauthScopes = oauthScopes;
	}


	public enum RsoVersion{		
		TWO_A("2A"),
		TWO_B("2B");
		
		private String versionCode;
		RsoVersion(String code){
			versionCode =code;
		}
		
		public String code(){
			return versionCode;
		}
		
		/**
		 * Matches the code without regard to case, so "2b" gives TWO_B; an unknown or null code
		 * gives null, because equalsIgnoreCase(null) is false.
		 */
		public static RsoVersion byCode(String code){
			for (RsoVersion v : RsoVersion.values()){
				if (v.versionCode.equalsIgnoreCase(code)){
					return v;
				}
			}
			return null;
		}		
	}
	
	
	/**
	 * Drops the shared instance so the next getInstance builds a new one.
	 */
	static void clearSingleton() {
		configuration= null;
	}
	
	static void setSingleton(Configuration config) {
		configuration= config;
	}
	
}
