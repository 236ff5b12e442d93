/*
 * Assembles an AAATag for page-view analytics by chaining setters on one tag that the constructor
 * pre-fills. Each setter overwrites one field and returns the builder, and build hands back that
 * same tag instance.
 */
package com.jalrazo.android.aaamapsv2.taggingv2;

import android.content.Context;

import com.jalrazo.android.aaatagggingcommon.models.AAATag;
import com.jalrazo.android.common.model.Club;

public class TTPTagBuilderV2 {

    public static String DeviceType = "deviceType";
    public static String Phone = "Phone";
    public static String TTPANDROIDNATIVE = "TTPANDROIDNATIVE";
    public static String TTP = "TTP";
    public static String PAGEVIEW = "PAGEVIEW";


    private AAATag ttpTag;

    /**
     * Defaults are event type and app id TTPANDROIDNATIVE, event action PAGEVIEW, category TTP,
     * the club code from the Club singleton for this context, and a deviceType extra of Phone. The
     * eventAction and category setters can replace the matching defaults.
     */
    public TTPTagBuilderV2(Context context) {
        ttpTag = new AAATag();
        ttpTag.setEventType(TTPANDROIDNATIVE);
        ttpTag.setEventAction(PAGEVIEW);
        ttpTag.setCategory(TTP);
        ttpTag.setClub(Club.getInstance(context).getClubcode());
        ttpTag.setAppId(TTPANDROIDNATIVE);
        ttpTag.getExtraTags().put("deviceType", Phone);
    }

    public TTPTagBuilderV2 category(String category) {
        ttpTag.setCategory(category);
        return this;
    }

    public TTPTagBuilderV2 subCategory(String subCategory) {
        ttpTag.setSubCategory(subCategory);
        return this;
    }

    public TTPTagBuilderV2 pageType(String pageType) {
        ttpTag.setPageType(pageType);
        return this;
    }

    public TTPTagBuilderV2 pageTitle(String pageTitle) {
        ttpTag.setPageTitle(pageTitle);
        return this;
    }

    public TTPTagBuilderV2 action(String action) {
        ttpTag.setAction(action);
        return this;
    }

    public TTPTagBuilderV2 eventAction(String action) {
        ttpTag.setEventAction(action);
        return this;
    }

    public TTPTagBuilderV2 itemType(String itemType) {
        ttpTag.setItemType(itemType);
        return this;
    }

    public TTPTagBuilderV2 itemName(String itemName) {
        ttpTag.setItemName(itemName);
        return this;
    }

    public TTPTagBuilderV2 itemId(String itemId) {
        ttpTag.setItemId(itemId);
        return this;
    }

    /**
     * Returns the live tag rather than a copy, so calling setters after build also changes the tag
     * already returned.
     */
    public AAATag build() {
        return ttpTag;
    }

}
