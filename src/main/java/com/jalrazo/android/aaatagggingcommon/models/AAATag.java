/*
 * Serializable tag record with a fixed set of string fields plus free-form extra key-value pairs,
 * carried inside a broadcast intent from sender to receiver. Builders use the copy constructor to
 * produce the value that is sent. getMap flattens a tag into one map for listeners and drops null
 * fields.
 */
package com.jalrazo.android.aaatagggingcommon.models;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AAATag implements Serializable {
    private String appId;
    private String club;
    private String itemId;
    private String subCategory;
    private String action;
    private String eventAction;
    private String category;
    private String eventType;
    private String itemName;
    private String itemType;
    private String pageType;
    private String pageTitle;

    /**
     * Starts as an empty map, so getExtraTags does not return null for a tag built through either
     * constructor.
     */
    private Map<String, String> extraTags = new HashMap<>();


    public AAATag() {
    }

    public AAATag(AAATag builder) {
        setAppId(builder.getAppId());
        setClub(builder.getClub());
        setItemId(builder.getItemId());
        setSubCategory(builder.getSubCategory());
        setAction(builder.getAction());
        setEventAction(builder.getEventAction());
        setCategory(builder.getCategory());
        setEventType(builder.getEventType());
        setItemName(builder.getItemName());
        setItemType(builder.getItemType());
        setPageType(builder.getPageType());
        setPageTitle(builder.getPageTitle());
        // When the source has extra tags, the copy holds the same map object rather than a new
        // one, so later puts on either are seen by both. When the source has none, the copy keeps
        // its own empty map.
        if (!builder.extraTags.isEmpty()) {
            extraTags = builder.extraTags;
        }
    }


    public Map<String, String> getExtraTags() {
        return extraTags;
    }


    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }


    
    public Map getMap() {
        Map map = new HashMap();
        // Uses reflection on the runtime class's declared fields, so a new String field added to
        // this class appears in the map without changes here. A field of any other type, apart
        // from extraTags, would fail the String cast below.
        Class cls = getClass();
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {

            try {
                String key = field.getName();
                // Extra tags are merged separately below as their own top-level keys, not as one
                // nested map.
                if (key.equals("extraTags"))
                    continue;
                String value = (String) field.get(this);
                // Null fields are left out, so a tag with only club and appId set yields a
                // two-entry map.
                if (value != null)
                    map.put(key, value);


            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }


        if (extraTags != null && !extraTags.isEmpty()) {
            for (String key : extraTags.keySet()) {
                // Extra tags are added after the declared fields, so an extra key equal to a field
                // name wins: addExtraTag("club", "X") makes the map's club "X".
                map.put(key, extraTags.get(key));
            }
        }
        return map;
    }

    public String getEventAction() {
        return eventAction;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }
}
