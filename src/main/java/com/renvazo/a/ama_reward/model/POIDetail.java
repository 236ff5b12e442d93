/*
 * Wraps one location from an offer's details as a map cluster item, choosing its unselected icon
 * from the category code with the same table POI uses. Position is parsed from the record's
 * latitude and longitude strings, the snippet is the category code, and the title is an offer
 * label set separately. The other getters pass record fields straight through.
 */
package com.renvazo.a.ama_reward.model;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.core.bean.OfferDetailsBean;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class POIDetail implements ClusterItem {

    /**
     * Null after clean; getSnippet and the coordinate getters handle that, while the other getters
     * that read the record throw NullPointerException.
     */
    private OfferDetailsBean.locations info;
    private int iconID;
    /**
     * Not taken from the record, so it stays null, and getTitle returns null, until setOfferLabel
     * is called.
     */
    private String offerLabel;

    public String getOfferLabel() {
        return offerLabel;
    }

    public void setOfferLabel(String offerLabel) {
        this.offerLabel = offerLabel;
    }

    /**
     * Codes that match nothing fall back to automotive; a null record or a null category code
     * throws NullPointerException.
     */
    public POIDetail(OfferDetailsBean.locations info) {
        this.info = info;
        if (info.getCategory_code().equals("1")) {
            this.iconID = R.mipmap.automotive;
        } else if (info.getCategory_code().equals("3")) {
            this.iconID = R.mipmap.entertainment;
        } else if (info.getCategory_code().equals("14")) {
            this.iconID = R.mipmap.finance;
        } else if (info.getCategory_code().equals("9")) {
            this.iconID = R.mipmap.home_business;
        } else if (info.getCategory_code().equals("13")) {
            this.iconID = R.mipmap.insurance;
        } else if (info.getCategory_code().equals("10")) {
            this.iconID = R.mipmap.personal;
        } else if (info.getCategory_code().equals("12")) {
            this.iconID = R.mipmap.restaurant;
        } else if (info.getCategory_code().equals("11")) {
            this.iconID = R.mipmap.shopping;
        } else if (info.getCategory_code().equals("7")) {
            this.iconID = R.mipmap.travel;
        } else {
            this.iconID = R.mipmap.automotive;
        }
    }

    public OfferDetailsBean.locations getInfo() {
        return info;
    }

    public int getIconID() {
        return iconID;
    }

    @Override
    public LatLng getPosition() {
        LatLng latLng = new LatLng(getLatitude(), getLongitude());
        return latLng;
    }

    public double getLatitude() {
        try {
            // A null coordinate string or a cleaned record throws NullPointerException, which is
            // turned into 0, so the item sits at (0, 0); non-numeric text still throws
            // NumberFormatException.
            return Double.parseDouble(info.getLatitude());
        } catch (NullPointerException ex) {
            return 0D;
        }
    }

    public double getLongitude() {
        try {
            return Double.parseDouble(info.getLongitude());
        } catch (NullPointerException ex) {
            return 0D;
        }
    }

    @Override
    public String getTitle() {
        return getOfferLabel();
    }

    @Override
    public String getSnippet() {
        // Returns an empty string instead of throwing once clean has run; a null category code on
        // a live record is returned as null.
        String snippet = "";
        if (info != null) {
            snippet = getCategoryCode();
        }
        return snippet;
    }

    public String getCategoryCode() {
        return info.getCategory_code();
    }

    public String getDist() {
        return info.getDist();
    }

    public String getAddress() {
        return info.getAddress();
    }

    public String getCity() {
        return info.getCity();
    }

    public String getState() {
        return info.getState();
    }

    public String getZip() {
        return info.getPostal_code();
    }

    public void clean() {
        info = null;
    }

    public String getOfferId() {
        return info.getOffer_id();
    }

    public String getPartnerName() {
        return info.getPartner_name();
    }

    public String getOfferShortDescription() {
        return info.getOffer_short_description();
    }
}
