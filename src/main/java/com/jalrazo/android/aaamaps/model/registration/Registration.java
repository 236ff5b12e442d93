/*
 * Holds a registration reply: a return code, a user key, a mobile id and a user status. Each field
 * carries Gson's @Expose, so a Gson instance set to require that annotation still reads and writes
 * all four. The class adds nothing beyond getters and setters.
 */
package com.jalrazo.android.aaamaps.model.registration;

import com.google.gson.annotations.Expose;

public class Registration {

    @Expose
    private int retCode;
    @Expose
    private String userKey;
    @Expose
    private String mobileId;
    @Expose
    private String userStatus;



    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}
