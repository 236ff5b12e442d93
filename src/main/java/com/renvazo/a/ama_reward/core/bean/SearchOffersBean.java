/*
 * Holds one page of offer search results: paging values, a list of category codes and a list of
 * offers in the nested OffersBean. OffersBean is the common offer shape. Besides its accessors, it
 * has constructors that build it from a partner's offer, from three kinds of home-screen offer,
 * from a favourites-search offer, or from another OffersBean at one of its locations. Each
 * converting constructor copies what its source supplies and either fills the rest with empty
 * strings or leaves them null. Which fields are usable therefore depends on the constructor that
 * built the instance.
 */
package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

import java.util.List;

public class SearchOffersBean extends BaseBean {

    /**
     * Current and next page are text while previous page and page count are int, so unset ints
     * read as 0.
     */
    private String current_page;
    private String next_page;
    private int previous_page;
    /**
     * Both list setters store the caller's reference directly, and both lists stay null until set.
     */
    private List<OffersBean> offers;
    private List<String> category_codes;
    private int pages;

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

    public List<OffersBean> getOffers() {
        return offers;
    }

    public void setOffers(List<OffersBean> offers) {
        this.offers = offers;
    }

    public List<String> getCategory_codes() {
        return category_codes;
    }

    public void setCategory_codes(List<String> category_codes) {
        this.category_codes = category_codes;
    }

    /**
     * Because this class declares constructors, it has no implicit no-argument constructor, so
     * every instance is built through one of the constructors below.
     */
    public static class OffersBean {

        private String offer_startDate;
        private String offer_endDate;
        private String offer_id;
        private String partner_name;
        private String partner_image;
        private String offer_description;
        private String offer_short_description;
        private String partner_website;
        private String partner_class;
        private String url_suffix;
        private String category_code;
        private String offer_url;
        private String phone_number;
        private String phone_type;
        private String favourite;
        /**
         * dist is set only by the fifteen-argument constructor, the location copy constructor and
         * setDist. Instances built from partner, home-screen or favourites data keep it null.
         */
        private String dist;
        /**
         * No constructor sets offer_type, so it stays null unless setOffer_type is called.
         */
        private String offer_type;

        /**
         * A list of points, separate from the single latitude and longitude pair below. The copy
         * constructor reads one entry of this list by index.
         */
        private List<locations> locations;

        public List<OffersBean.locations> getLocations() {
            return locations;
        }

        public void setLocations(List<OffersBean.locations> locations) {
            this.locations = locations;
        }

        public String getOffer_type() {
            return offer_type;
        }

        public void setOffer_type(String offer_type) {
            this.offer_type = offer_type;
        }

        public String getOffer_url() {
            return offer_url;
        }

        public void setOffer_url(String offer_url) {
            this.offer_url = offer_url;
        }

        /**
         * Both setLongitude and setLocation_longitude write the same longitude field, so either
         * one changes what getLongitude returns.
         */
        public void setLongitude(String longitude) {
            this.longitude = longitude;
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


        public String getFavourite() {
            return favourite;
        }

        public void setFavourite(String favourite) {
            this.favourite = favourite;
        }

        /**
         * Declared after the methods that use them, which Java allows. They hold the single point
         * this offer carries.
         */
        private String latitude;
        private String longitude;

        public void setDist(String dist) {
            this.dist = dist;
        }

        public String getDist() {
            return dist;
        }

        /**
         * Static nested type holding one latitude and longitude pair as text, with no range or
         * format check.
         */
        public static class locations{
            private String latitude;
            private String longitude;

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

        /**
         * A second setter for the same longitude field that setLongitude writes.
         */
        public void setLocation_longitude(String location_longitude) {
            this.longitude = location_longitude;
        }

        public String getCategory_code() {
            return category_code;
        }

        public void setCategory_code(String category_code) {
            this.category_code = category_code;
        }

        /**
         * Sets the fifteen listed fields. offer_url, phone_number, phone_type, offer_type and
         * locations are not set here and stay null.
         */
        public OffersBean(String offer_id, String partner_name, String partner_image, String offer_startDate, String offer_endDate, String offer_description, String offer_short_description, String partner_website, String partner_class, String url_suffix, String latitude, String longitude, String category_code, String favourite, String dist) {
            this.offer_id = offer_id;
            this.partner_name = partner_name;
            this.partner_image = partner_image;
            this.offer_startDate = offer_startDate;
            this.offer_endDate = offer_endDate;
            this.offer_description = offer_description;
            this.offer_short_description = offer_short_description;
            this.partner_website = partner_website;
            this.partner_class = partner_class;
            this.url_suffix = url_suffix;
            this.latitude = latitude;
            this.longitude = longitude;
            this.category_code = category_code;
            this.favourite = favourite;
            this.dist = dist;
        }

        /**
         * Maps offer_favourite into favourite and copies the coordinates. offer_url, phone fields,
         * dist, offer_type and locations stay null, and the source's online value is not carried
         * over.
         */
        public OffersBean(PartnerDetailsBean.PartnerOffersBean result) {
            this.offer_id = result.getOffer_id();
            this.partner_name = result.getPartner_name();
            this.partner_image = result.getPartner_image();
            this.offer_startDate = result.getOffer_startDate();
            this.offer_endDate = result.getOffer_endDate();
            this.offer_description = result.getOffer_description();
            this.offer_short_description = result.getOffer_short_description();
            this.partner_website = result.getPartner_website();
            this.partner_class = result.getPartner_class();
            this.url_suffix = result.getUrl_suffix();
            this.latitude = result.getLatitude();
            this.longitude = result.getLongitude();
            this.category_code = result.getCategory_code();
            this.favourite = result.getOffer_favourite();
        }

        /**
         * Appending "" converts the carousel offer id to a String, whatever type its getter
         * returns.
         */
        public OffersBean(HomeScreenBean.OnlineOffersBean data) {
            this.offer_id = data.getCarousel_offer_id()+"";
            this.partner_name = data.getPartner_name();
            this.partner_image = data.getPartner_image_url();
            // Fields the home-screen source does not supply are set to empty strings rather than
            // null. dist, phone fields, offer_type and locations are left null.
            this.offer_startDate = "";
            this.offer_endDate = "";
            this.offer_description = data.getOffer_description();
            this.offer_short_description = data.getOffer_shortDescription();
            this.partner_website = data.getPartner_website();
            this.offer_url = data.getOffer_url();
            this.partner_class = data.getPartner_class();
            this.url_suffix = data.getUrl_suffix();
            this.latitude = "";
            this.longitude = "";
            this.category_code = "";
            this.favourite = "";

        }

        /**
         * Same field mapping as the online home-screen constructor, applied to a featured offer.
         */
        public OffersBean(HomeScreenBean.FeaturedOffersBean data) {
            this.offer_id = data.getCarousel_offer_id()+"";
            this.partner_name = data.getPartner_name();
            this.partner_image = data.getPartner_image_url();
            this.offer_startDate = "";
            this.offer_endDate = "";
            this.offer_description = data.getOffer_description();
            this.offer_short_description = data.getOffer_shortDescription();
            this.partner_website = data.getPartner_website();
            this.offer_url = data.getOffer_url();
            this.partner_class = data.getPartner_class();
            this.url_suffix = data.getUrl_suffix();
            this.latitude = "";
            this.longitude = "";
            this.category_code = "";
            this.favourite = "";
        }

        /**
         * Same field mapping again, for an in-store home-screen offer.
         */
        public OffersBean(HomeScreenBean.InstoreOffersBean data) {
            this.offer_id = data.getCarousel_offer_id()+"";
            this.partner_name = data.getPartner_name();
            this.partner_image = data.getPartner_image_url();
            this.offer_startDate = "";
            this.offer_endDate = "";
            this.offer_description = data.getOffer_description();
            this.offer_short_description = data.getOffer_shortDescription();
            this.partner_website = data.getPartner_website();
            this.offer_url = data.getOffer_url();
            this.partner_class = data.getPartner_class();
            this.url_suffix = data.getUrl_suffix();
            this.latitude = "";
            this.longitude = "";
            this.category_code = "";
            this.favourite = "";
        }

        /**
         * Builds an offer from a favourites-search entry. Description, coordinates and offer_url
         * become empty strings, and the phone fields, dist, offer_type and locations stay null.
         */
        public OffersBean(SearchMembershipFavouritesBean.offer offers) {
            this.offer_id = offers.getOffer_id();
            this.partner_name = offers.getPartner_name();
            this.partner_image = offers.getPartner_image();
            this.offer_startDate = offers.getOffer_startDate();
            this.offer_endDate = offers.getOffer_endDate();
            this.offer_description = "";
            this.offer_short_description = offers.getOffer_short_description();
            this.partner_website = offers.getPartner_website();
            this.partner_class = offers.getPartner_class();
            this.url_suffix = offers.getUrl_suffix();
            this.latitude = "";
            this.longitude = "";
            this.offer_url = "";
            this.category_code = offers.getCategory_code();
            // Every offer built from the favourites result is marked favourite with "1", whatever
            // the source entry holds.
            this.favourite = "1";
        }

        // Copies an offer, taking its coordinates from the location at the given index
        public OffersBean(OffersBean offersBean, int i) {
            this.offer_id = offersBean.getOffer_id();
            this.partner_name = offersBean.getPartner_name();
            this.partner_image = offersBean.getPartner_image();
            this.offer_startDate = offersBean.getOffer_startDate();
            this.offer_endDate = offersBean.getOffer_endDate();
            this.offer_description = offersBean.getOffer_description();
            this.offer_short_description = offersBean.getOffer_short_description();
            this.partner_website = offersBean.getPartner_website();
            this.partner_class = offersBean.getPartner_class();
            this.url_suffix = offersBean.getUrl_suffix();
            // Requires a non-null locations list and 0 <= i < its size; otherwise get throws. For
            // example, i = 2 on a two-entry list throws IndexOutOfBoundsException. Calling this
            // once per index yields one copy per location, each with its own coordinates.
            this.latitude = offersBean.getLocations().get(i).getLatitude();
            this.longitude = offersBean.getLocations().get(i).getLongitude();
            this.offer_url = offersBean.getOffer_url();
            this.category_code = offersBean.getCategory_code();
            // Unlike the partner-based constructor, this copy also carries favourite, phone fields
            // and dist. offer_type and locations are not copied, so the new instance has null
            // locations.
            this.favourite = offersBean.getFavourite();
            this.phone_number = offersBean.getPhone_number();
            this.phone_type = offersBean.getPhone_type();
            this.dist = offersBean.getDist();
        }


    }
}
