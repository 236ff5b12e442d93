/*
 * Stores nine String values on top of whatever BaseBean supplies, each behind its own getter and
 * setter. No accessor touches any field but its own, so setters may be called in any order, and a
 * field never set reads as null.
 */
package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

public class ExampleBean extends BaseBean{


    /**
     * All nine fields are Strings, including DOCTOR_ID, HX_ID and HOSPITAL_ID, so each holds any
     * text exactly as given and no numeric range or format is checked.
     */
    private String SC;
    private String HOSPITAL_NAME;
    private String DOCTOR_ID;
    private String HX_ID;
    private String HOSPITAL_ID;
    private String TX;
    private String ZC;
    private String JS;
    private String XM;

    /**
     * Accessor names repeat the upper-case field names exactly, for example getHOSPITAL_NAME, so
     * anything that finds values through accessor names must use these spellings.
     */
    public String getSC() {
        return SC;
    }

    public void setSC(String SC) {
        this.SC = SC;
    }

    public String getHOSPITAL_NAME() {
        return HOSPITAL_NAME;
    }

    public void setHOSPITAL_NAME(String HOSPITAL_NAME) {
        this.HOSPITAL_NAME = HOSPITAL_NAME;
    }

    public String getDOCTOR_ID() {
        return DOCTOR_ID;
    }

    public void setDOCTOR_ID(String DOCTOR_ID) {
        this.DOCTOR_ID = DOCTOR_ID;
    }

    public String getHX_ID() {
        return HX_ID;
    }

    public void setHX_ID(String HX_ID) {
        this.HX_ID = HX_ID;
    }

    public String getHOSPITAL_ID() {
        return HOSPITAL_ID;
    }

    public void setHOSPITAL_ID(String HOSPITAL_ID) {
        this.HOSPITAL_ID = HOSPITAL_ID;
    }

    public String getTX() {
        return TX;
    }

    public void setTX(String TX) {
        this.TX = TX;
    }

    public String getZC() {
        return ZC;
    }

    public void setZC(String ZC) {
        this.ZC = ZC;
    }

    public String getJS() {
        return JS;
    }

    public void setJS(String JS) {
        this.JS = JS;
    }

    public String getXM() {
        return XM;
    }

    public void setXM(String XM) {
        this.XM = XM;
    }
}
