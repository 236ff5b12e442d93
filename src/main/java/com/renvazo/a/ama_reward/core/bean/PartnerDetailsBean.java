/*
 * Holds one partner's details (name, description, image, icon, website and a favourite value kept
 * as text) together with that partner's offers as the nested PartnerOffersBean. Every accessor
 * reads or writes its field directly with no checks, so null and empty values pass through
 * unchanged. A PartnerOffersBean can be turned into the common offer shape through the matching
 * constructor of SearchOffersBean.OffersBean, which copies only some of its fields.
 */
package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

import java.util.List;

public class PartnerDetailsBean extends BaseBean {

    private String partner_name;
    private String partner_description;
    private String partner_image;
    private String partner_icon;
    /**
     * The setter stores the given list reference and the getter returns that same reference, so
     * changes made through either side show in the other; the field stays null until set.
     */
    private List<PartnerOffersBean> partnerOffers;
    /**
     * The favourite state is a String rather than a boolean, and nothing in this class interprets
     * it.
     */
    private String partner_favourite;
    private String partner_website;

    public String getPartner_website() {
        return partner_website;
    }

    public void setPartner_website(String partner_website) {
        this.partner_website = partner_website;
    }

    public String getPartner_favourite() {
        return partner_favourite;
    }

    public void setPartner_favourite(String partner_favourite) {
        this.partner_favourite = partner_favourite;
    }

    public List<PartnerOffersBean> getPartnerOffers() {
        return partnerOffers;
    }

    public void setPartnerOffers(List<PartnerOffersBean> partnerOffers) {
        this.partnerOffers = partnerOffers;
    }

    public String getPartner_image() {
        return partner_image;
    }

    public void setPartner_image(String partner_image) {
        this.partner_image = partner_image;
    }

    public String getPartner_icon() {
        return partner_icon;
    }

    public void setPartner_icon(String partner_icon) {
        this.partner_icon = partner_icon;
    }

    public String getPartner_name() {
        return partner_name;

    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getPartner_description() {
        return partner_description;
    }

    public void setPartner_description(String partner_description) {
        this.partner_description = partner_description;
    }


    /**
     * Static nested, so an offer exists without an enclosing PartnerDetailsBean. It has only the
     * implicit no-argument constructor, so it is created empty and filled through setters.
     */
    public static class PartnerOffersBean {

        /**
         * Start and end dates are kept as text and are never parsed or compared here.
         */
        private String offer_startDate;
        private String offer_endDate;
        private String offer_id;
        private String partner_name;
        private String partner_image;
        private String offer_url;
        private String offer_description;
        private String offer_short_description;
        private String partner_website;
        private String partner_class;
        private String url_suffix;
        private String category_code;
        /**
         * Online state, coordinates and phone details are all plain Strings, so a value such as a
         * latitude is not checked for being numeric.
         */
        private String online;
        private String latitude;
        private String longitude;
        private String phone_type;
        private String phone_number;
        /**
         * Read by the SearchOffersBean.OffersBean constructor that takes this type, which copies
         * it into that class's favourite field.
         */
        private String offer_favourite;

        /**
         * offer_url, phone_type, phone_number and online have accessors here, but the
         * SearchOffersBean.OffersBean constructor that takes this type does not read them. An
         * offer converted that way keeps those fields null.
         */
        public String getOffer_url() {
            return offer_url;
        }

        public void setOffer_url(String offer_url) {
            this.offer_url = offer_url;
        }

        public String getPhone_type() {
            return phone_type;
        }

        public void setPhone_type(String phone_type) {
            this.phone_type = phone_type;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public String getOffer_favourite() {
            return offer_favourite;
        }

        public void setOffer_favourite(String offer_favourite) {
            this.offer_favourite = offer_favourite;
        }


        public String getOffer_id() {
            return offer_id;
        }

        public void setOffer_id(String offer_id) {
            this.offer_id = offer_id;
        }

        public String getPartner_name() {
            return partner_name;
        }

        public void setPartner_name(String partner_name) {
            this.partner_name = partner_name;
        }

        public String getPartner_image() {
            return partner_image;
        }

        public void setPartner_image(String partner_image) {
            this.partner_image = partner_image;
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

        public String getOffer_short_description() {
            return offer_short_description;
        }

        public void setOffer_short_description(String offer_short_description) {
            this.offer_short_description = offer_short_description;
        }

        public String getPartner_website() {
            return partner_website;
        }

        public void setPartner_website(String partner_website) {
            this.partner_website = partner_website;
        }

        public String getPartner_class() {
            return partner_class;
        }

        public void setPartner_class(String partner_class) {
            this.partner_class = partner_class;
        }

        public String getUrl_suffix() {
            return url_suffix;
        }

        public void setUrl_suffix(String url_suffix) {
            this.url_suffix = url_suffix;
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

        public String getCategory_code() {
            return category_code;
        }

        public void setCategory_code(String category_code) {
            this.category_code = category_code;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }
    }
}
