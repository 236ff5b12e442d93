/*
 * Maps membership levels to the short codes stored in preferences and to their display string
 * resources; byCode looks a code up without regard to case.
 */
package com.jalrazo.android.common.model;

import com.jalrazo.android.common.R;

public enum MembershipLevel{
			
	ALL("All",R.string.membership_level_all),
	BASIC("B",R.string.membership_level_basic),
	PLUS("P",R.string.membership_level_plus),
	RV("R",R.string.membership_level_rv),
	PREMIER("E",R.string.membership_level_premier),
	PREMIER_RV("V",R.string.membership_level_premier_rv);
	
	
	String code;
	int resId;
	private MembershipLevel(String code, int resId){
		this.code=code;
		this.resId=resId;
	}
	
	/**
	 * For example, "v" gives PREMIER_RV, and a null or unknown code gives null.
	 */
	public static MembershipLevel byCode(String code){
		for (MembershipLevel s : MembershipLevel.values()){
			if (s.code.equalsIgnoreCase(code)){
				return s;
			}
		}
		return null;
	}
	
	public String code(){
		return code;
	}
	
	public int resId(){
		return resId;
	}
}
