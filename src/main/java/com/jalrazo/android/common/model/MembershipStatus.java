/*
 * Maps membership statuses to their stored short codes and display string resources.
 */
package com.jalrazo.android.common.model;

import com.jalrazo.android.common.R;

public enum MembershipStatus{			
	ALL("All",R.string.membership_status_all),
	ACTIVE("A",R.string.membership_status_active),
	CANCELLED("C",R.string.membership_status_cancelled),
	PENDING("P",R.string.membership_status_pending);
	
	String code;
	int resId;
	private MembershipStatus(String code, int resId){
		this.code=code;
		this.resId=resId;
	}
	
	/**
	 * Scans all constants without regard to case, so "c" gives CANCELLED and "All" or "all" gives
	 * ALL; null or unknown codes give null.
	 */
	public static MembershipStatus byCode(String code){
		for (MembershipStatus s : MembershipStatus.values()){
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
