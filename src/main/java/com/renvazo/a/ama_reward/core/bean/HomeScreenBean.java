/*
 * Groups four lists of home-screen entries (spotlights, online offers, in-store offers and
 * featured offers), each typed by its own static nested class, and also defines a nested class for
 * banner slides. The outer class only stores and returns the lists; it does not sort, filter or
 * null-check them. Because the nested classes are static, an entry can be created without an outer
 * instance. Every entry class carries an int position next to its text fields, and nothing here
 * orders entries by it.
 */
package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

import java.util.List;

/**
 * Only this outer class extends BaseBean; the nested entry classes do not, so members BaseBean
 * supplies exist on the whole response but not on a single entry.
 */
public class HomeScreenBean extends BaseBean {


    /**
     * Each setter stores the list reference itself rather than a copy, so later changes to the
     * caller's list are seen through the matching getter. A getter returns null rather than an
     * empty list until its setter runs.
     */
    private List<SpotlightsBean> spotlights;
    private List<OnlineOffersBean> onlineOffers;
    private List<InstoreOffersBean> instoreOffers;
    /**
     * Typed by FeaturedOffersBean, which carries category_code and type on top of the fourteen
     * fields shared by the online and in-store offer classes.
     */
    private List<FeaturedOffersBean> featuredOffers;


    /**
     * Returns the stored list unchanged: no sorting by position and no filtering happens here.
     */
    public List<SpotlightsBean> getSpotlights() {
        return spotlights;
    }

    /**
     * Passing null is accepted with no guard, and the getter then returns null.
     */
    public void setSpotlights(List<SpotlightsBean> spotlights) {
        this.spotlights = spotlights;
    }

    public List<OnlineOffersBean> getOnlineOffers() {
        return onlineOffers;
    }

    public void setOnlineOffers(List<OnlineOffersBean> onlineOffers) {
        this.onlineOffers = onlineOffers;
    }

    public List<InstoreOffersBean> getInstoreOffers() {
        return instoreOffers;
    }

    public void setInstoreOffers(List<InstoreOffersBean> instoreOffers) {
        this.instoreOffers = instoreOffers;
    }

    public List<FeaturedOffersBean> getFeaturedOffers() {
        return featuredOffers;
    }

    /**
     * Replacing the list drops the previous one entirely; entries are not merged.
     */
    public void setFeaturedOffers(List<FeaturedOffersBean> featuredOffers) {
        this.featuredOffers = featuredOffers;
    }

    /**
     * One spotlight entry: name, heading and summary text, a custom URL, an image value and a
     * linked offer id, all Strings, plus an int position. Unlike the offer classes, it has no
     * partner or URL-suffix fields.
     */
    public static class SpotlightsBean {

        private String name;
        private String heading;
        private String summary;
        /**
         * This is a primitive int, so an entry whose position was never set reads as 0 and cannot
         * be told apart from one explicitly placed at 0.
         */
        private int position;
        private String custom_url;
        private String spotlight_image;
        /**
         * Kept as a String, while the offer classes below hold their id in an int
         * carousel_offer_id, so matching a spotlight to an offer means converting one side, e.g.
         * parsing "42" to 42.
         */
        private String spotlight_offer_id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHeading() {
            return heading;
        }

        public void setHeading(String heading) {
            this.heading = heading;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        /**
         * Returns 0 when setPosition was never called.
         */
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getCustom_url() {
            return custom_url;
        }

        /**
         * custom_url is stored as given, with no check that it is a well-formed URL;
         * spotlight_image is likewise plain text.
         */
        public void setCustom_url(String custom_url) {
            this.custom_url = custom_url;
        }

        public String getSpotlight_image() {
            return spotlight_image;
        }

        public void setSpotlight_image(String spotlight_image) {
            this.spotlight_image = spotlight_image;
        }

        public String getSpotlight_offer_id() {
            return spotlight_offer_id;
        }

        public void setSpotlight_offer_id(String spotlight_offer_id) {
            this.spotlight_offer_id = spotlight_offer_id;
        }
    }

    /**
     * One online offer: fourteen fields, twelve Strings and two ints, carousel_offer_id and
     * position. InstoreOffersBean declares the same fourteen fields with the same types, yet the
     * two are distinct classes, so a List<OnlineOffersBean> cannot be passed where a
     * List<InstoreOffersBean> is expected.
     */
    public static class OnlineOffersBean {

        /**
         * partner_class is a String in every offer class here, whereas OfferDetailsBean stores its
         * own partner_class as an int, so carrying the value from one to the other needs a
         * conversion.
         */
        private String partner_class;
        /**
         * A primitive int like position, so an offer with no id set reads as 0.
         */
        private int carousel_offer_id;
        private String offer_url;
        /**
         * partner_name and partner_image_url describe the partner, while offer_name, offer_title
         * and both descriptions describe the offer. The class keeps them side by side with no link
         * to any separate partner record.
         */
        private String partner_name;
        private String offer_name;
        private String offer_title;
        private int position;
        private String offer_description;
        private String offer_termAndCondition;
        private String partner_image_url;
        /**
         * Nothing in this class joins url_suffix with offer_url or partner_website; each of the
         * three is returned exactly as it was set.
         */
        private String url_suffix;
        private String offer_shortDescription;
        /**
         * The icon image URL and partner_image_url are separate fields, and neither getter falls
         * back to the other when one is null.
         */
        private String offer_iconImage_url;
        private String partner_website;

        public String getPartner_class() {
            return partner_class;
        }

        public void setPartner_class(String partner_class) {
            this.partner_class = partner_class;
        }

        /**
         * Returns the int id as stored; it is not checked against any range, so negative ids pass
         * through.
         */
        public int getCarousel_offer_id() {
            return carousel_offer_id;
        }

        public void setCarousel_offer_id(int carousel_offer_id) {
            this.carousel_offer_id = carousel_offer_id;
        }

        public String getOffer_url() {
            return offer_url;
        }

        public void setOffer_url(String offer_url) {
            this.offer_url = offer_url;
        }

        public String getPartner_name() {
            return partner_name;
        }

        public void setPartner_name(String partner_name) {
            this.partner_name = partner_name;
        }

        public String getOffer_name() {
            return offer_name;
        }

        public void setOffer_name(String offer_name) {
            this.offer_name = offer_name;
        }

        public String getOffer_title() {
            return offer_title;
        }

        public void setOffer_title(String offer_title) {
            this.offer_title = offer_title;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getOffer_description() {
            return offer_description;
        }

        public void setOffer_description(String offer_description) {
            this.offer_description = offer_description;
        }

        public String getOffer_termAndCondition() {
            return offer_termAndCondition;
        }

        public void setOffer_termAndCondition(String offer_termAndCondition) {
            this.offer_termAndCondition = offer_termAndCondition;
        }

        public String getPartner_image_url() {
            return partner_image_url;
        }

        public void setPartner_image_url(String partner_image_url) {
            this.partner_image_url = partner_image_url;
        }

        public String getUrl_suffix() {
            return url_suffix;
        }

        public void setUrl_suffix(String url_suffix) {
            this.url_suffix = url_suffix;
        }

        public String getOffer_shortDescription() {
            return offer_shortDescription;
        }

        public void setOffer_shortDescription(String offer_shortDescription) {
            this.offer_shortDescription = offer_shortDescription;
        }

        public String getOffer_iconImage_url() {
            return offer_iconImage_url;
        }

        public void setOffer_iconImage_url(String offer_iconImage_url) {
            this.offer_iconImage_url = offer_iconImage_url;
        }

        public String getPartner_website() {
            return partner_website;
        }

        public void setPartner_website(String partner_website) {
            this.partner_website = partner_website;
        }
    }

    /**
     * Mirrors OnlineOffersBean field for field, though its accessors appear in a different order,
     * which has no effect at runtime. Since neither class derives from the other, a new field must
     * be added to both to keep them in step.
     */
    public static class InstoreOffersBean {

        private String partner_class;
        private int carousel_offer_id;
        private String offer_url;
        private String partner_name;
        private String offer_name;
        private String offer_title;
        /**
         * Defaults to 0 when unset, as in the other entry classes.
         */
        private int position;
        private String offer_description;
        private String offer_termAndCondition;
        private String partner_image_url;
        private String url_suffix;
        private String offer_shortDescription;
        private String offer_iconImage_url;
        /**
         * partner_website sits apart from offer_url; an entry can carry either, both or neither,
         * and this class does not choose between them.
         */
        private String partner_website;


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

        public String getOffer_url() {
            return offer_url;
        }

        public void setOffer_url(String offer_url) {
            this.offer_url = offer_url;
        }

        public String getPartner_website() {
            return partner_website;
        }

        public void setPartner_website(String partner_website) {
            this.partner_website = partner_website;
        }

        public int getCarousel_offer_id() {
            return carousel_offer_id;
        }

        public void setCarousel_offer_id(int carousel_offer_id) {
            this.carousel_offer_id = carousel_offer_id;
        }

        public String getOffer_name() {
            return offer_name;
        }

        public void setOffer_name(String offer_name) {
            this.offer_name = offer_name;
        }

        /**
         * Returns the int position as set, with no bounds check, so negative or repeated positions
         * pass straight through.
         */
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getOffer_title() {
            return offer_title;
        }

        public void setOffer_title(String offer_title) {
            this.offer_title = offer_title;
        }

        public String getOffer_description() {
            return offer_description;
        }

        public void setOffer_description(String offer_description) {
            this.offer_description = offer_description;
        }

        public String getOffer_shortDescription() {
            return offer_shortDescription;
        }

        public void setOffer_shortDescription(String offer_shortDescription) {
            this.offer_shortDescription = offer_shortDescription;
        }

        public String getOffer_termAndCondition() {
            return offer_termAndCondition;
        }

        public void setOffer_termAndCondition(String offer_termAndCondition) {
            this.offer_termAndCondition = offer_termAndCondition;
        }

        public String getOffer_iconImage_url() {
            return offer_iconImage_url;
        }

        public void setOffer_iconImage_url(String offer_iconImage_url) {
            this.offer_iconImage_url = offer_iconImage_url;
        }

        public String getPartner_name() {
            return partner_name;
        }

        public void setPartner_name(String partner_name) {
            this.partner_name = partner_name;
        }


        public String getPartner_image_url() {
            return partner_image_url;
        }

        public void setPartner_image_url(String partner_image_url) {
            this.partner_image_url = partner_image_url;
        }
    }

    /**
     * One featured offer: the same fourteen fields as OnlineOffersBean plus category_code and
     * type. Being a separate class, it cannot stand in for an online or in-store offer even though
     * it holds all of their fields.
     */
    public static class FeaturedOffersBean {

        private String partner_class;
        private int carousel_offer_id;
        private String offer_url;
        private String partner_name;
        private String offer_name;
        private String offer_title;
        private int position;
        private String offer_description;
        private String offer_termAndCondition;
        private String partner_image_url;
        private String url_suffix;
        private String offer_shortDescription;
        private String offer_iconImage_url;
        private String partner_website;
        /**
         * category_code is free text; no list of allowed codes is checked here.
         */
        private String category_code;
        /**
         * type is also free text, set and returned without checks; a null type simply reads back
         * as null.
         */
        private String type;

        public String getPartner_class() {
            return partner_class;
        }

        public void setPartner_class(String partner_class) {
            this.partner_class = partner_class;
        }

        public int getCarousel_offer_id() {
            return carousel_offer_id;
        }

        public void setCarousel_offer_id(int carousel_offer_id) {
            this.carousel_offer_id = carousel_offer_id;
        }

        public String getOffer_url() {
            return offer_url;
        }

        public void setOffer_url(String offer_url) {
            this.offer_url = offer_url;
        }

        public String getPartner_name() {
            return partner_name;
        }

        public void setPartner_name(String partner_name) {
            this.partner_name = partner_name;
        }

        public String getOffer_name() {
            return offer_name;
        }

        public void setOffer_name(String offer_name) {
            this.offer_name = offer_name;
        }

        public String getOffer_title() {
            return offer_title;
        }

        public void setOffer_title(String offer_title) {
            this.offer_title = offer_title;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getOffer_description() {
            return offer_description;
        }

        public void setOffer_description(String offer_description) {
            this.offer_description = offer_description;
        }

        public String getOffer_termAndCondition() {
            return offer_termAndCondition;
        }

        public void setOffer_termAndCondition(String offer_termAndCondition) {
            this.offer_termAndCondition = offer_termAndCondition;
        }

        public String getPartner_image_url() {
            return partner_image_url;
        }

        public void setPartner_image_url(String partner_image_url) {
            this.partner_image_url = partner_image_url;
        }

        public String getUrl_suffix() {
            return url_suffix;
        }

        public void setUrl_suffix(String url_suffix) {
            this.url_suffix = url_suffix;
        }

        public String getOffer_shortDescription() {
            return offer_shortDescription;
        }

        public void setOffer_shortDescription(String offer_shortDescription) {
            this.offer_shortDescription = offer_shortDescription;
        }

        public String getOffer_iconImage_url() {
            return offer_iconImage_url;
        }

        public void setOffer_iconImage_url(String offer_iconImage_url) {
            this.offer_iconImage_url = offer_iconImage_url;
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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
    /**
     * One banner slide: an int position, a slide name, separate image_url and mobile_image_url
     * values, heading, summary, button text and link. Slide type, alignment and colour are kept as
     * free text, with no allowed values enforced here.
     */
    public static class HeroBannersBean {

        /**
         * A primitive int, so it defaults to 0 when unset.
         */
        private int position;
        private String slide_name;
        private String image_url;
        private String heading;
        private String summary;
        private String button_text;
        /**
         * url and button_text are independent fields; nothing here requires one when the other is
         * set.
         */
        private String url;
        /**
         * Kept apart from image_url, with no fallback between the two, so a slide without a mobile
         * image reads null here even when image_url is set.
         */
        private String mobile_image_url;
        private String slide_type;
        private String slide_align;
        /**
         * The colour is stored as a plain String and is not parsed or validated here, so any
         * format given is returned unchanged.
         */
        private String slide_color;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getSlide_name() {
            return slide_name;
        }

        public void setSlide_name(String slide_name) {
            this.slide_name = slide_name;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getHeading() {
            return heading;
        }

        public void setHeading(String heading) {
            this.heading = heading;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMobile_image_url() {
            return mobile_image_url;
        }

        public void setMobile_image_url(String mobile_image_url) {
            this.mobile_image_url = mobile_image_url;
        }

        public String getSlide_type() {
            return slide_type;
        }

        public void setSlider_type(String slide_type) {
            this.slide_type = slide_type;
        }

        public String getSlide_align() {
            return slide_align;
        }

        public void setSlide_align(String slide_align) {
            this.slide_align = slide_align;
        }

        public String getSlide_color() {
            return slide_color;
        }

        public void setSlide_color(String slide_color) {
            this.slide_color = slide_color;
        }
    }
}
