/*
 * A mutable holder for one response that carries a PoisPackage along with zoom, centre and
 * coordinate values kept as raw strings, a String count, a LatLng centre and three boolean flags.
 * Every accessor only reads or assigns its field, so no value is parsed, validated or derived from
 * another. Object fields are null and the booleans false until they are set.
 */
package com.jalrazo.android.aaamaps.model.poi;

import com.google.android.gms.maps.model.LatLng;

public class PoiCardsResponse {
	private String responseType;
	private PoisPackage poisPackage;
	private String zoomLevel;
	private String centerX;
	private String centerY;
	/**
	 * aX through dY are eight raw strings, each with its own getter and setter. None is parsed or
	 * range-checked here, and none is linked to the centre fields.
	 */
	private String aX;
	private String aY;
	private String bX;
	private String bY;
	private String cX;
	private String cY;
	private String dX;
	private String dY;
	/**
	 * count is kept as text, so a caller that needs a number must parse it and handle both null
	 * and non-numeric values.
	 */
	private String count;
	private boolean showResultsOnMap;
	/**
	 * centerLatLng is stored independently of centerX and centerY. Setting either the pair or the
	 * LatLng leaves the other unchanged, so callers must keep them consistent themselves.
	 */
	private LatLng centerLatLng;
	private boolean showBubbleOnResult;
	private boolean isAreaSearch;

	public String getResponseType() {
		return responseType ;
	}

	public void setResponseType ( String responseType ) {
		this.responseType = responseType ;
	}

    public PoisPackage getPoisPackage() {
        return poisPackage;
    }

    public void setPoisPackage(PoisPackage poisPackage) {
        this.poisPackage = poisPackage;
    }

    public String getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(String zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public String getCenterX() {
        return centerX;
    }

    public void setCenterX(String centerX) {
        this.centerX = centerX;
    }

    public String getCenterY() {
        return centerY;
    }

    public void setCenterY(String centerY) {
        this.centerY = centerY;
    }

	/**
	 * Accessors such as getAX capitalize both letters. The JavaBeans decapitalize rule keeps a
	 * name starting with two capitals as is, so bean tools report the property as AX, not aX.
	 */
	public String getAX() {
		return aX;
	}

	public void setAX(String aX) {
		this.aX = aX;
	}

	public String getAY() {
		return aY;
	}

	public void setAY(String aY) {
		this.aY = aY;
	}

	public String getBX() {
		return bX;
	}

	public void setBX(String bX) {
		this.bX = bX;
	}

	public String getBY() {
		return bY;
	}

	public void setBY(String bY) {
		this.bY = bY;
	}

	public String getCX() {
		return cX;
	}

	public void setCX(String cX) {
		this.cX = cX;
	}

	public String getCY() {
		return cY;
	}

	public void setCY(String cY) {
		this.cY = cY;
	}

	public String getDX() {
		return dX;
	}

	public void setDX(String dX) {
		this.dX = dX;
	}

	public String getDY() {
		return dY;
	}

	public void setDY(String dY) {
		this.dY = dY;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean isShowResultsOnMap() {
		return showResultsOnMap;
	}

	public void setShowResultsOnMap(boolean showResultsOnMap) {
		this.showResultsOnMap = showResultsOnMap;
	}

	public LatLng getCenterLatLng() {
		return this.centerLatLng;
	}

	public void setCenterLatLng(LatLng centerLatLng) {
		this.centerLatLng = centerLatLng;
	}

	public boolean isShowBubbleOnResult() {
		return showBubbleOnResult;
	}

	public void setShowBubbleOnResult(boolean showBubbleOnResult) {
		this.showBubbleOnResult = showBubbleOnResult;
	}

	public boolean isAreaSearch() {
		return isAreaSearch;
	}

	public void setAreaSearch(boolean areaSearch) {
		isAreaSearch = areaSearch;
	}

}
