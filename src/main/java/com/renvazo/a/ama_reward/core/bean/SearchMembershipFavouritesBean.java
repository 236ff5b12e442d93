/*
 * Holds one page of favourite offers with the paging values returned alongside it. The nested
 * offer type carries each offer's partner, date, link and contact fields as text.
 * SearchOffersBean.OffersBean has a constructor that turns one such offer into its common offer
 * shape and marks it as a favourite with "1". All accessors store and return values as given, with
 * no checks.
 */
package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

import java.util.List;

public class SearchMembershipFavouritesBean extends BaseBean {

    /**
     * The list reference is stored and returned as is, and it stays null until setOffers is
     * called.
     */
    private List<offer> offers;
    /**
     * current_page and next_page are text, while previous_page and pages are int. An unset
     * previous page or page count therefore reads as 0 rather than null. These four fields have
     * package-private access, so other classes in this package can reach them without the
     * accessors.
     */
    String current_page;
    String   next_page;
    int previous_page;
    int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getNext_page() {
        return next_page;
    }

    public void setNext_page(String next_page) {
        this.next_page = next_page;
    }

    public String getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    public int getPrevious_page() {
        return previous_page;
    }

    public void setPrevious_page(int previous_page) {
        this.previous_page = previous_page;
    }

    public List<offer> getOffers() {
        return offers;
    }

    public void setOffers(List<offer> offers) {
        this.offers = offers;
    }

    /**
     * Static nested with only the implicit no-argument constructor, so each offer is created empty
     * and filled through setters.
     */
    public static class offer {

        private String offer_startDate;
        private String offer_endDate;
        private String offer_id;
        /**
         * partner_id and data_type have no counterpart in SearchOffersBean.OffersBean, so its
         * converting constructor drops them.
         */
        private String partner_id;
        private String partner_name;
        private String partner_image;
        /**
         * The converting constructor in SearchOffersBean does not read partner_description and
         * sets offer_description there to an empty string instead.
         */
        private String partner_description;
        private String offer_short_description;
        private String partner_class;
        private String url_suffix;
        private String category_code;
        /**
         * The converting constructor in SearchOffersBean sets offer_url to an empty string rather
         * than copying this field. It leaves phone_number and phone_type unset, so they are null
         * in the converted offer.
         */
        private String offer_url;
        private String phone_number;

        private String phone_type;
        private String partner_website;
        private String data_type;

        public String getPartner_website() {
            return partner_website;
        }

        public void setPartner_website(String partner_website) {
            this.partner_website = partner_website;
        }

        public String getOffer_url() {
            return offer_url;
        }

        public void setOffer_url(String offer_url) {
            this.offer_url = offer_url;
        }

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


        public String getCategory_code() {
            return category_code;
        }

        public void setCategory_code(String category_code) {
            this.category_code = category_code;
        }

        public String getOffer_id() {
            return offer_id;
        }

        public void setOffer_id(String offer_id) {
            this.offer_id = offer_id;
        }

        public String getPartner_id() {
            return partner_id;
        }

        public void setPartner_id(String partner_id) {
            this.partner_id = partner_id;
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

        public String getPartner_description() {
            return partner_description;
        }

        public void setPartner_description(String partner_description) {
            this.partner_description = partner_description;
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


        public String getOffer_short_description() {
            return offer_short_description;
        }

        public void setOffer_short_description(String offer_short_description) {
            this.offer_short_description = offer_short_description;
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

        public String getData_type() {
            return data_type;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }
    }
}
