/*
 * Wraps one offer record as a map cluster item and picks its marker icons from the offer's
 * category code. The constructor sets the unselected icon once, getTempIconID works out the
 * selected icon on each call, and the static setImage repeats the same code-to-icon table for a
 * live Marker by reading the code from the marker's snippet. Position comes from parsing the
 * record's latitude and longitude strings, the title is the offer id and the snippet is the
 * category code, so a marker given this snippet maps back to the same icons. After clean, getters
 * that call into the record throw NullPointerException, while the coordinate getters return 0.
 */
package com.renvazo.a.ama_reward.model;

import com.renvazo.a.ama_reward.R;
import com.renvazo.a.ama_reward.core.bean.SearchOffersBean;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Point of Interest
 */

public class POI implements ClusterItem, Cloneable {
    /**
     * The offer record that every getter reads; it is public, so callers can replace it directly,
     * and it is null after clean.
     */
    public SearchOffersBean.OffersBean info;
    /**
     * Resource id of the unselected icon. The constructor sets it from the category code, and only
     * setIconID changes it afterwards, so it does not follow later changes to the record's
     * category.
     */
    private int iconID;

    /**
     * Maps the category code to the unselected icon by exact string match, e.g. "12" gives
     * restaurant and "5" falls through to automotive; a null record or a null category code throws
     * NullPointerException here.
     */
    public POI(SearchOffersBean.OffersBean info) {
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

    public SearchOffersBean.OffersBean getInfo() {
        return info;
    }

    public int getIconID() {
        return iconID;
    }

    /**
     * Works out the selected icon from the current category code on every call instead of caching
     * it, using the constructor's table with the _select resources; codes that match nothing
     * return automotive_select directly.
     */
    public int getTempIconID() {
        int iconIDTemp = 0;
        if (info.getCategory_code().equals("1")) {

            iconIDTemp = R.mipmap.automotive_select;
        } else if (info.getCategory_code().equals("3")) {
            iconIDTemp = R.mipmap.entertainment_select;
        } else if (info.getCategory_code().equals("14")) {
            iconIDTemp = R.mipmap.finance_select;
        } else if (info.getCategory_code().equals("9")) {
            iconIDTemp = R.mipmap.home_business_select;
        } else if (info.getCategory_code().equals("13")) {
            iconIDTemp = R.mipmap.insurance_select;
        } else if (info.getCategory_code().equals("10")) {
            iconIDTemp = R.mipmap.personal_select;
        } else if (info.getCategory_code().equals("12")) {
            iconIDTemp = R.mipmap.restaurants_select;
        } else if (info.getCategory_code().equals("11")) {
            iconIDTemp = R.mipmap.shopping_select;
        } else if (info.getCategory_code().equals("7")) {
            iconIDTemp = R.mipmap.travel_select;
        } else {
            return R.mipmap.automotive_select;
        }
        return iconIDTemp;
    }

    /**
     * Overrides the constructor's choice only for getIconID; getTempIconID and setImage ignore
     * this value.
     */
    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the same record, and edits made
     * through setLatitude or setLongitude show on both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public LatLng getPosition() {
        // Builds a new LatLng on each call, so coordinate edits made through setLatitude and
        // setLongitude show up in the next call.
        LatLng latLng = new LatLng(getLatitude(), getLongitude());
        return latLng;
    }

    public double getLatitude() {
        // Double.parseDouble throws NullPointerException on a null string, so both a missing
        // latitude and a cleaned POI land here and give 0; other parse failures, such as "abc",
        // propagate as NumberFormatException.
        try {
            return Double.parseDouble(info.getLatitude());
        } catch (NullPointerException ex) {
            return 0D;
        }
    }

    public double getLongitude() {
        // Same fallback as getLatitude: a null string or a cleaned POI gives 0.
        try {
            return Double.parseDouble(info.getLongitude());
        } catch (NullPointerException ex) {
            return 0D;
        }
    }

    /**
     * Writes through to the shared record, so the position of this POI and of any clone changes;
     * it does nothing once clean has run.
     */
    public void setLatitude(String latitude) {
        if (info != null) {
            info.setLatitude(latitude);
        }
    }

    public void setLongitude(String longitude) {
        if (info != null) {
            info.setLongitude(longitude);
        }
    }

    @Override
    public String getTitle() {
        // The offer id serves as the cluster item title.
        return getOfferId();
    }

    @Override
    public String getSnippet() {
        // Returning the category code lets setImage work out the icon from a marker's snippet.
        return getCategoryCode();
    }

    public String getOfferId() {
        return info.getOffer_id();
    }

    public String getCategoryCode() {
        return info.getCategory_code();
    }

    public String getPartnerName() {
        return info.getPartner_name();
    }

    public SearchOffersBean.OffersBean getSearchOffersBean() {
        return info;
    }

    public void clean() {
        // Drops the record. Afterwards getPosition gives (0, 0), the coordinate setters do
        // nothing, and getters that read fields of the record throw.
        info = null;
    }

    /**
     * Sets the marker icon from the category code held in its snippet.
     */
    public static void setImage(Marker marker, boolean select) {
        // A null marker is ignored without any change.
        if (marker == null) {
            return;
        }

        int iconIDTemp;

        // May be null; then the first equals call throws inside the try, the catch swallows it and
        // the icon stays as it was.
        String snippet = marker.getSnippet();

        // Any exception from the comparisons or from setIcon is swallowed, so callers get no sign
        // that the icon did not change.
        try {
            // When select is true, the _select table is used, matching getTempIconID; otherwise
            // the plain table is used, matching the constructor. E.g. snippet "7" gives
            // travel_select when true and travel when false, and an unknown code gets the
            // automotive pair.
            if (select) {
                if (snippet.equals("1")) {
                    iconIDTemp = R.mipmap.automotive_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("3")) {

                    iconIDTemp = R.mipmap.entertainment_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("14")) {
                    iconIDTemp = R.mipmap.finance_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("9")) {
                    iconIDTemp = R.mipmap.home_business_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("13")) {
                    iconIDTemp = R.mipmap.insurance_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("10")) {
                    iconIDTemp = R.mipmap.personal_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("12")) {
                    iconIDTemp = R.mipmap.restaurants_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("11")) {
                    iconIDTemp = R.mipmap.shopping_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("7")) {
                    iconIDTemp = R.mipmap.travel_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else {
                    iconIDTemp = R.mipmap.automotive_select;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));
                }
            } else {
                if (snippet.equals("1")) {
                    iconIDTemp = R.mipmap.automotive;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("3")) {

                    iconIDTemp = R.mipmap.entertainment;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("14")) {
                    iconIDTemp = R.mipmap.finance;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("9")) {
                    iconIDTemp = R.mipmap.home_business;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("13")) {
                    iconIDTemp = R.mipmap.insurance;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("10")) {
                    iconIDTemp = R.mipmap.personal;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("12")) {
                    iconIDTemp = R.mipmap.restaurant;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("11")) {
                    iconIDTemp = R.mipmap.shopping;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else if (snippet.equals("7")) {
                    iconIDTemp = R.mipmap.travel;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));

                } else {
                    iconIDTemp = R.mipmap.automotive;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(iconIDTemp));
                }
            }
        } catch (Exception e) {
        }
    }
}
