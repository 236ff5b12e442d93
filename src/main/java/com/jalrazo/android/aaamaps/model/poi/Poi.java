/*
 * Models one point of interest as a mutable bean whose @Expose fields mirror keys read or written
 * through Gson. Most values (name, address, ratings, indicators and links) are kept as raw
 * strings. Coordinates live in the boxed lat and _long fields, and getLatLng derives a LatLng from
 * them on demand unless setLatLng or setLatlng has cached one. The address helpers join street,
 * city, state and zip, skipping each null part, and isCANADAPoi tests state against a fixed list
 * of codes. The copy constructor fills every field of the new instance through the source's
 * getters.
 */
package com.jalrazo.android.aaamaps.model.poi;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class is Serializable while latlng is transient, so an instance restored by Java
 * serialization has latlng null and getLatLng falls back to rebuilding the pair from lat and
 * _long.
 */
public class Poi implements Serializable {

    /**POI category type */
    @Expose
    private String type;
    /**POI category id */
    @Expose
    private String id;
    /**POI longitude value (alternate) */
    @Expose
    @SerializedName("long")
    private Double _long;
    /**POI latitude value */
    @Expose
    private Double lat;
    @Expose
    private transient LatLng latlng;
    /**Industry POI code */
    @Expose
    private String priceCode;
    /** Book Online; value Y or null only **/
    @Expose
    private String bookOnlineInd;
    /**
     * Tariff indicator: null=non tariff*
     * value 1= Operated by third party*
     * value X= Unable to provide information*
     */
    @Expose
    private String taRating;
    /**
     * ONline Availability indicator: value Y or null
     */
    @Expose
    private String oaInd;
    /**
     * Save indicator: value Y or null only
     */
    @Expose
    private String saveInd;
    /**
     * Save Your Car Saver: value Y or null only
     */
    @Expose
    private String sycsInd;
    /**
     * Available Offer: value 'UNLOCK OFFER' or null
     */
    @Expose
    private String offer;
    /**
     * GIS Authorization Level (for money/status)
     */
    @Expose
    private String gis;
    /**
     * Partners or Affiliate
     */
    @Expose
    private String assoc;
    /**
     * Phone in the format (NNN) NNN-NNNN
     */
    @Expose
    private String phone;
    /**
     * Array of gas prices at provided search distance
     */

    @Expose
    private List<GasPrice> prices = new ArrayList<GasPrice>();

    /**
     * POI Top Tier indicator (0/1)
     */
    @Expose
    private String topTierInd;
    /**
     * Gas station hours in a regular/readable format Examples , Mon - Sat:
     * 06:00 am - 12:30 am
     * <p/>
     * Tue: 04:00 am - 01:30 am
     * <p/>
     * Apr 1 through July 31: Mon - Fri: 08:30 am - 10:00 pm Sat - Sun: 09:00
     * am - 11:00 pm
     * <p/>
     * Aug 1 through Nov 30: Mon - Fri: 08:30 am - 10:00 pm Sat - Sun: 09:00 am
     * - 11:00 pm
     * <p/>
     * Dec 1 through Mar 31: Mon - Fri: 08:00 am - 10:00 pm Sat - Sun: 09:00 am
     * - 11:00 pm
     */
    @Expose
    private String hours;

    /**
     * POI street address
     */
    @Expose
    private String street;
    /**
     * POI city address
     */
    @Expose
    private String city;
    /**
     * POI state address
     */
    @Expose
    private String state;
    /**
     * POI zip address
     */
    @Expose
    private String zip;

    /**
     * POI Business listing rating (0-100)
     */
    @Expose
    private String rating;

    /**
     * POI tag ( string attached to POI})
     */
    @Expose
    private String wso;

    /**
     * POI star assignment for Auto (if applicable)
     */
    @Expose
    private String sso;

    /**
     * POI categories (eg: breakfast, lunch)
     */
    @Expose
    private List<String> categories = new ArrayList<String>();

    /**
     * POI diamond-rated discounts
     */
    @Expose
    private List<Integer> discounts = new ArrayList<Integer>();

    /**
     * POI sub-classes (eg: pizza, burgers)
     */
    @Expose
    private List<String> subClass = new ArrayList<String>();

    @Expose
    private String cuisine;

    /**
     * The rating strings from here through facRating carry trailing notes on which kinds of POI
     * fill them. This class never parses, compares or range-checks any of them.
     */
    @Expose
    private String faclRating;    // Hotel & Restaurant

    @Expose
    private String rrRating;    // Attraction

    @Expose
    private String appealRating;    // Hotel & Attraction

    @Expose
    private String perfectRating;    // Hotel

    @Expose
    private String perRating;    // Attraction

    @Expose
    private String facyRating;    // Restaurant

    @Expose
    private String visRating;    // Restaurant

    @Expose
    private String facRating;    // Hotel

    @Expose
    private String sponsoredListing;

    /**
     * This is a boxed Integer, null when no value was supplied. Unboxing it into an int without a
     * null check throws NullPointerException.
     */
    @Expose
    private Integer sponsoredListingOrder;

    @Expose
    private String kalpaDealId;

    @Expose
    private String kalpaPartnerId;

    @Expose
    private String pricelineID;

    @Expose
    private String brandName;

    @Expose
    private String topTierLogoPath;

    @Expose
    private String brandLogoPath;

    @Expose
    private String featureType;

    @Expose
    private String ratingText;

    @Expose
    private String ratingCount;

    @Expose
    private String overallRating;

    /**
     * This is the only snake-case field, and it is reached through getGemInd and setGemInd. Under
     * Gson's default naming its JSON key is gem_ind, while the accessors say GemInd, so renaming
     * the field would change the key.
     */
    @Expose
    private String gem_ind ;

    @Expose
    private String openTableInd ;

    @Expose
    private String openTablePath ;

    @Expose
    private String fromDate ;

    @Expose
    private String toDate ;

    @Expose
    private String level1;

    @Expose
    private String level2;

    @Expose
    private String evdcFast;

    /**
     * Unlike prices, categories, discounts and subClass, this list has no initializer. getImages
     * therefore returns null on a new Poi until setImages runs or deserialization fills it.
     */
    @Expose
    private List<Image> images;

    @Expose
    private String oaVideoLinkInd ;

    @Expose
    private String oaVideoLink ;

    /**
     * POI name
     */
    @Expose
    private String name;

    /**
     * These are thirteen upper-case two-letter codes that isCANADAPoi matches exactly against
     * state. Arrays.asList gives a fixed-size list, so add or remove on this shared constant
     * throws UnsupportedOperationException.
     */
    public static final List<String> CANADIAN_PROVINCES = Arrays.asList("AB","BC","MB","NB","NL","NT","NS","NU","ON","PE","QC","SK","YT");

    /**
     * The no-arg constructor leaves the four initialized lists empty and every other field null.
     * Gson uses a no-arg constructor when one exists and then assigns the fields.
     */
    public Poi() { }

    /**
     * Copy Constructor for POI class
     * @param poi POI to copy
     */
    public Poi(Poi poi) {
        // Shallow copy: the lists (prices, categories, discounts, subClass, images) are shared
        // with the source, so changing one changes both.
        this.name = poi.getName();
        // A null argument has already thrown NullPointerException on the line above. Each field
        // needs its own assignment in this constructor; a field added to the class without one
        // keeps its default in every copy.
        this.type = poi.getType();
        this.id = poi.getId();
        this._long = poi.getLong();
        this.lat = poi.getLat();
        // This copies through getLatLng rather than the raw field. When the source has no cached
        // pair but has both coordinates, the copy gets a freshly built LatLng cached in its own
        // latlng.
        this.latlng = poi.getLatLng();
        this.priceCode = poi.getPriceCode();
        this.bookOnlineInd = poi.getBookOnlineInd();
        this.taRating = poi.getTaRating();
        this.oaInd = poi.getOaInd();
        this.saveInd = poi.getSaveInd();
        this.sycsInd = poi.getSycsInd();
        this.offer = poi.getOffer();
        this.gis = poi.getGis();
        this.assoc = poi.getAssoc();
        this.phone = poi.getPhone();
        this.prices = poi.getPrices();
        this.topTierInd = poi.getTopTierInd();
        this.hours = poi.getHours();
        this.street = poi.getStreet();
        this.city = poi.getCity();
        this.state = poi.getState();
        this.zip = poi.getZip();
        this.rating = poi.getRating();
        this.wso = poi.getWso();
        this.sso = poi.getSso();
        this.categories = poi.getCategories();
        this.discounts = poi.getDiscounts();
        this.subClass = poi.getSubClass();
        this.cuisine = poi.getCuisine();
        this.faclRating = poi.getFaclRating();
        this.rrRating = poi.getRrRating();
        this.appealRating = poi.getAppealRating();
        this.perfectRating = poi.getPerfectRating();
        this.perRating = poi.getPerRating();
        this.facyRating = poi.getFacyRating();
        this.visRating = poi.getVisRating();
        this.facRating = poi.getFacRating();
        this.sponsoredListing = poi.getSponsoredListing();
        this.sponsoredListingOrder = poi.getSponsoredListingOrder();
        this.kalpaDealId = poi.getKalpaDealId();
        this.kalpaPartnerId = poi.getKalpaPartnerId();
        this.openTableInd = poi.getOpenTableInd() ;
        this.openTablePath = poi.getOpenTablePath() ;
        this.fromDate = poi.getFromDate() ;
        this.toDate = poi.getToDate() ;
        this.pricelineID = poi.getPricelineID();
        this.brandName = poi.getBrandName();
        this.topTierLogoPath = poi.getTopTierLogoPath();
        this.brandLogoPath = poi.getBrandLogoPath();
        this.featureType = poi.getFeatureType();
        this.ratingText = poi.getRatingText();
        this.ratingCount = poi.getRatingCount();
        this.overallRating = poi.getOverallRating();
        this.gem_ind = poi.getGemInd();
        this.level1 = poi.getLevel1();
        this.level2 = poi.getLevel2();
        this.evdcFast = poi.getEvdcFast();
        this.images = poi.getImages();
        this.oaVideoLinkInd = poi.getOaVideoLinkInd();
        this.oaVideoLink = poi.getOaVideoLink();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getLong() {
        return this._long;
    }

    public void setLong(Double longitude) {
        this._long = longitude;
    }

    public Double getLat() {
        return this.lat;
    }

    /**
     * Changing lat or _long here does not touch a cached latlng. getLatLng keeps returning the old
     * pair until setLatLng or setLatlng replaces it.
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * This caches a LatLng built from the current lat and _long. Both must be non-null, because
     * unboxing a null Double in this call throws NullPointerException.
     */
    public void setLatLng() {
        this.latlng = new LatLng(this.getLat(), this.getLong());
    }

    /**
     * When a pair is cached it is returned as is. Otherwise a new LatLng is built from lat and
     * _long on every call without being stored, and null is returned if either is missing. For
     * example, lat 43.65 with long null gives null; with both set, each call returns a new object,
     * so results should be compared with equals, not ==.
     */
    public LatLng getLatLng() {
        LatLng ll;

        if (this.latlng == null) {
            if ((this.getLat() != null) && (this.getLong() != null)) {
                ll = new LatLng(this.getLat(), this.getLong());
            } else {
                ll = null;
            }
        } else {
            ll = this.latlng;
        }
        return ll;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public String getTopTierInd() {
        return topTierInd;
    }

    public void setTopTierInd(String topTierInd) {
        this.topTierInd = topTierInd;
    }

    public String getTopTierLogoPath() {
        return topTierLogoPath;
    }

    public void setTopTierLogoPath(String topTierLogoPath) {
        this.topTierLogoPath = topTierLogoPath;
    }

    public String getBrandLogoPath() {
        return brandLogoPath;
    }

    public void setBrandLogoPath(String brandLogoPath) {
        this.brandLogoPath = brandLogoPath;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getTaRating() {
        return taRating;
    }

    public void setTaRating(String taRating) {
        this.taRating = taRating;
    }


    public String getOaInd() {
        return oaInd;
    }

    public void setOaInd(String oaInd) {
        this.oaInd = oaInd;
    }

    public String getSaveInd() {
        return saveInd;
    }

    public void setSaveInd(String saveInd) {
        this.saveInd = saveInd;
    }

    public String getSycsInd() {
        return sycsInd;
    }

    public void setSycsInd(String sycsInd) {
        this.sycsInd = sycsInd;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public String getGis() {
        return gis;
    }

    public void setGis(String gis) {
        this.gis = gis;
    }

    public String getAssoc() {
        return assoc;
    }

    public void setAssoc(String assoc) {
        this.assoc = assoc;
    }

    public String getPricelineID() {
        return this.pricelineID;
    }

    public void setPricelineID(String pricelineID) {
        this.pricelineID = pricelineID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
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

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getWso() {
        return wso;
    }

    public void setWso(String wso) {
        this.wso = wso;
    }

    public String getSso() {
        return sso;
    }

    public void setSso(String sso) {
        this.sso = sso;
    }

    /**
     * This returns the stored list itself, so adding to it changes this Poi. It is empty on a new
     * instance but becomes null after setCategories(null).
     */
    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<Integer> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(List<Integer> discounts) {
        this.discounts = discounts;
    }

    public List<String> getSubClass() {
        return subClass;
    }

    public void setSubClass(List<String> subClass) {
        this.subClass = subClass;
    }

    /**
     * As with the other list getters, the live list is returned. A caller that sorts or filters it
     * in place changes what every holder of this Poi sees.
     */
    public List<GasPrice> getPrices() {
        return prices;
    }

    public void setPrices(List<GasPrice> prices) {
        this.prices = prices;
    }

    /**
     * This never returns null. The result is street itself, or the empty string when street is
     * null.
     */
    public String getStreetAddress() {
        String address = "";

        if (this.getStreet() != null) {
            address += this.getStreet();
        }
        return address;
    }

    /**
     * Returns a single address line for displaying in lists.
     * @return String
     */
    public String getSingleLineAddress() {

        // Each present part is appended with its own leading separator. For example, street Main
        // St, city Town, state ON and zip 12345 give "Main St Town, ON 12345". A null street
        // leaves a leading space, as in " Town, ON 12345", a null city gives "Main St, ON 12345",
        // and all four null give the empty string.
        String address = "";

        if (this.getStreet() != null) {
            address += this.getStreet();
        }

        if (this.getCity() != null) {
            address += " " + this.getCity();
        }

        if (this.getState() != null) {
            address += ", " + this.getState();
        }

        if (this.getZip() != null) {
            address += " " + this.getZip();
        }

        return address;

    }

    /**
     * gets the city, state, and zip fields of a POI in a String
     *
     * @return String
     */
    public String getCityStateZip() {
        // The joining matches getSingleLineAddress without the street, except that city is
        // assigned rather than appended. With city null, state ON and zip 12345 the result is ",
        // ON 12345". With all three null it is the empty string, never null.
        String cityStateZip = "";

        if (this.getCity() != null) {
            cityStateZip = this.getCity();
        }

        if (this.getState() != null) {
            cityStateZip += ", " + this.getState();
        }

        if (this.getZip() != null) {
            cityStateZip += " " + this.getZip();
        }

        return cityStateZip;
    }

    /**
     * @return the gemInd
     */
    public String getGemInd() {
        return gem_ind;
    }

    /**
     * @param i the gemInd to set
     */
    public void setGemInd(String i) {
        this.gem_ind = i;
    }

    /**
     * @return the featureType
     */
    public String getFeatureType() {
        return featureType;
    }

    /**
     * @param categoryid the featureType to set
     */
    public void setFeatureType(String categoryid) {
        // Whatever the parameter is called, the value is stored in featureType and returned by
        // getFeatureType.
        this.featureType = categoryid;
    }

    /**
     * @return the ratingText
     */
    public String getRatingText() {
        return ratingText;
    }

    /**
     * @param rating the ratingText to set
     */
    public void setRatingText(String rating) {
        // The parameter is stored in ratingText only. The separate rating field is left unchanged.
        this.ratingText = rating;
    }

    /**
     * This returns the raw cached field with no fallback, so it is null whenever nothing was
     * cached, even if lat and long are set. getLatLng is the variant that rebuilds the pair from
     * the coordinates.
     */
    public LatLng getLatlng() {
        return latlng;
    }

    /**
     * Any LatLng is accepted, including null or one that disagrees with lat and _long. getLatLng
     * prefers a non-null value set here over the stored coordinates, and after null it falls back
     * to them.
     */
    public void setLatlng(LatLng latlng) {
        this.latlng = latlng;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(String ratingCount) {
        this.ratingCount = ratingCount;
    }

    public String getOverallRating() {
        return overallRating;
    }

    public void setOverallRating(String overallRating) {
        this.overallRating = overallRating;
    }

    /**
     * @return the cuisine
     */
    public String getCuisine() {
        return cuisine;
    }

    /**
     * @param cuisine the cuisine to set
     */
    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    /**
     * This returns the first subClass entry, or null when the list is null or empty. Later entries
     * are ignored, so ["Motel", "Pool"] gives "Motel".
     */
    public String getHotelDescription() {
        String text = null;

        List<String> subs = this.getSubClass();
        if (subs != null && subs.size() > 0) {
            text = subs.get(0);
        }

        return text;
    }

    public String getFaclRating() {
        return faclRating;
    }

    public void setFaclRating(String faclRating) {
        this.faclRating = faclRating;
    }

    public String getRrRating() {
        return rrRating;
    }

    public void setRrRating(String rrRating) {
        this.rrRating = rrRating;
    }

    public String getAppealRating() {
        return appealRating;
    }

    public void setAppealRating(String appealRating) {
        this.appealRating = appealRating;
    }

    public String getPerfectRating() {
        return perfectRating;
    }

    public void setPerfectRating(String perfectRating) {
        this.perfectRating = perfectRating;
    }

    public String getFacyRating() {
        return facyRating;
    }

    public void setFacyRating(String facyRating) {
        this.facyRating = facyRating;
    }

    public String getPerRating() {
        return perRating;
    }

    public void setPerRating(String perRating) {
        this.perRating = perRating;
    }

    public String getVisRating() {
        return visRating;
    }

    public void setVisRating(String visRating) {
        this.visRating = visRating;
    }

    public String getFacRating() {
        return facRating;
    }

    public void setFacRating(String facRating) {
        this.facRating = facRating;
    }

    /**
     * state is matched exactly and case-sensitively against CANADIAN_PROVINCES. "QC" gives true,
     * while "qc", "Quebec" and a null state give false; the list's contains accepts null without
     * throwing.
     */
    public boolean isCANADAPoi() {
        boolean result = false;

        if(Poi.CANADIAN_PROVINCES.contains(this.getState())) {
            result = true;
        }

        return result;
    }

    public String getSponsoredListing() {
        return sponsoredListing;
    }

    public void setSponsoredListing(String sponsoredListing) {
        this.sponsoredListing = sponsoredListing;
    }

    public Integer getSponsoredListingOrder() {
        return sponsoredListingOrder;
    }

    public void setSponsoredListingOrder(Integer sponsoredListingOrder) {
        this.sponsoredListingOrder = sponsoredListingOrder;
    }

    public String getKalpaPartnerId() {
        return kalpaPartnerId;
    }

    public void setKalpaPartnerId(String kalpaPartnerId) {
        this.kalpaPartnerId = kalpaPartnerId;
    }

    public String getKalpaDealId() {
        return kalpaDealId;
    }

    public void setKalpaDealId(String kalpaDealId) {
        this.kalpaDealId = kalpaDealId;
    }

    public String getOpenTableInd() {
        return openTableInd;
    }

    public void setOpenTableInd(String openTableInd) {
        this.openTableInd = openTableInd;
    }

    public String getOpenTablePath() {
        return openTablePath;
    }

    public void setOpenTablePath(String openTablePath) {
        this.openTablePath = openTablePath;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getLevel1() {
        return level1;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public String getLevel2() {
        return level2;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    public String getEvdcFast () {
        return evdcFast ;
    }
    public void setEvdcFast ( String evdcFast ) {
        this.evdcFast  = evdcFast ;
    }

    /**
     * The stored list itself is returned, and it may be null because the field has no initializer.
     * Callers that iterate over it must check for null first.
     */
    public List<Image> getImages () {
        return images ;
    }

    public void setImages (List<Image > images ) {
        this.images = images ;
    }

    /**
     * The field's documented values are "Y" or null. A test written as
     * "Y".equals(getBookOnlineInd()) therefore handles the null case without a separate check.
     */
    public String getBookOnlineInd() {
        return bookOnlineInd;
    }

    public void setBookOnlineInd(String bookOnlineInd) {
        this.bookOnlineInd = bookOnlineInd;
    }

    /**
     * The indicator and the link are independent fields. Setting one neither sets nor clears the
     * other, so each needs its own setter call.
     */
    public String getOaVideoLinkInd() { return oaVideoLinkInd ; }

    public void setOaVideoLinkInd (String videoLinkInd ) {
        this.oaVideoLinkInd = videoLinkInd ;
    }

    public String getOaVideoLink() { return oaVideoLink ; }

    public void setOaVideoLink (String videoLink ) {
        this.oaVideoLink = videoLink ;
    }
}
