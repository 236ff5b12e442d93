/*
 * Holds the details of one offer: partner name, image, description, class and website; start and
 * end dates; descriptions, restriction, URL, URL suffix and category code; a phone number and
 * type; a favourite value; and a list of locations. Accessors store and return values unchanged,
 * except getDist in the nested locations class, which reformats its text as a number with two
 * decimals. Dates, coordinates and the favourite value are kept as Strings and are never parsed on
 * set.
 */
package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

import java.util.List;

public class OfferDetailsBean extends BaseBean {
    /**
     * A package-private String, so classes in this package can set it without setFavourite; its
     * allowed values are not checked here.
     */
    String favourite;

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPhone_type() {
        return phone_type;
    }

    public void setPhone_type(String phone_type) {
        this.phone_type = phone_type;
    }

    /**
     * Declared below their accessors; Java fields can be used anywhere in the class body
     * regardless of where they are declared.
     */
    private String phone_number;
    private String phone_type;
    public String getOffer_url() {
        return offer_url;
    }

    public void setOffer_url(String offer_url) {
        this.offer_url = offer_url;
    }

    private String offer_url;

    /**
     * The element type is the nested class locations, lower-case like this field, so inside this
     * class the name locations means the type in a type position and the field elsewhere.
     */
    private List<locations> locations;
    /**
     * An int here, while each locations entry keeps its own offer_id as a String, so comparing the
     * two means converting, e.g. parsing "42" before comparing it with 42.
     */
    private int offer_id;
    private String partner_name;
    /**
     * Start and end dates are plain Strings with no parsing, so comparing them compares text, not
     * dates.
     */
    private String offer_startDate;
    private String offer_endDate;
    private String offer_description;
    private String partner_image;
    private String offer_short_description;
    private String partner_description;
    private String restriction;
    private String url_suffix;
    /**
     * An int here, unlike the String partner_class in the home-screen offer classes.
     */
    private int partner_class;
    private String partner_website;
    private String category_code;

    public String getFavourite() {
        return favourite;
    }

    public void setFavourite(String favourite) {
        this.favourite = favourite;
    }

    public void setLocations(List<locations> locations) {
        this.locations = locations;
    }

    public List<locations> getLocations() {
        return locations;
    }

    public int getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(int offer_id) {
        this.offer_id = offer_id;
    }

    public String getPartner_name() {
        return partner_name;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getOffer_startDate() {
        return offer_startDate;
    }

    public void setOffer_startDate(String offer_startDate) {
        this.offer_startDate = offer_startDate;
    }

    public String getOffer_endDate() {
        return offer_endDate;
    }

    public void setOffer_endDate(String offer_endDate) {
        this.offer_endDate = offer_endDate;
    }

    public String getOffer_description() {
        return offer_description;
    }

    public void setOffer_description(String offer_description) {
        this.offer_description = offer_description;
    }

    public String getPartner_image() {
        return partner_image;
    }

    public void setPartner_image(String partner_image) {
        this.partner_image = partner_image;
    }

    public String getOffer_short_description() {
        return offer_short_description;
    }

    public void setOffer_short_description(String offer_short_description) {
        this.offer_short_description = offer_short_description;
    }

    public String getPartner_description() {
        return partner_description;
    }

    public void setPartner_description(String partner_description) {
        this.partner_description = partner_description;
    }

    public String getRestriction() {
        return restriction;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public String getUrl_suffix() {
        return url_suffix;
    }

    public void setUrl_suffix(String url_suffix) {
        this.url_suffix = url_suffix;
    }

    public int getPartner_class() {
        return partner_class;
    }

    public void setPartner_class(int partner_class) {
        this.partner_class = partner_class;
    }

    public String getPartner_website() {
        return partner_website;
    }

    public void setPartner_website(String partner_website) {
        this.partner_website = partner_website;
    }

    public String getCategory_code() {
        return category_code;
    }

    public void setCategory_code(String category_code) {
        this.category_code = category_code;
    }

    /**
     * One location of the offer: address parts, coordinates and a distance, all Strings, plus
     * copies of the offer id, partner name, category code and short description.
     */
    public static class locations {

        String address;
        String city;
        String state;
        String country;
        String postal_code;
        /**
         * Latitude and longitude stay as text and are not parsed on set, so invalid numbers pass
         * through until something converts them.
         */
        String latitude;
        String longitude;
        String dist;
        String category_code;
        String offer_short_description;
        String partner_name;

        public String getOffer_id() {
            return offer_id;
        }

        public void setOffer_id(String offer_id) {
            this.offer_id = offer_id;
        }

        String offer_id;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getPostal_code() {
            return postal_code;
        }

        public void setPostal_code(String postal_code) {
            this.postal_code = postal_code;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        /**
         * Parses the stored text as a double and formats it with two decimals, rounding half up,
         * e.g. "1.456" gives "1.46" and "2" gives "2.00". String.format here uses the default
         * locale, so the decimal separator can be a comma. A null dist makes Double.parseDouble
         * throw NullPointerException, and non-numeric text throws NumberFormatException.
         */
        public String getDist() {
            return String.format("%.2f", Double.parseDouble(dist));
        }

        /**
         * Stores dist unchanged and formats it on every read, so a value that getDist cannot parse
         * is accepted here without error.
         */
        public void setDist(String dist) {
            this.dist = dist;
        }

        public String getCategory_code() {
            return category_code;
        }

        public void setCategory_code(String category_code) {
            this.category_code = category_code;
        }

        public String getOffer_short_description() {
            return offer_short_description;
        }

        public void setOffer_short_description(String offer_short_description) {
            this.offer_short_description = offer_short_description;
        }

        public String getPartner_name() {
            return partner_name;
        }

        public void setPartner_name(String partner_name) {
            this.partner_name = partner_name;
        }
    }
}
