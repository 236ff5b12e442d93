/*
 * Builds an AAATag by chaining setters. The constructor fills in defaults: event type, category
 * "Publishing", subcategory "TTP", and the club code from the Club singleton. Each setter
 * overwrites one field and returns the same builder, and build hands back the one tag instance.
 */
package com.jalrazo.android.aaamaps.tagging;

import android.content.Context;

import com.jalrazo.android.aaatagggingcommon.models.AAATag;
import com.jalrazo.android.common.model.Club;

/**
 * Class used to more easily build up a AAATag.
 */
public class TTPTagBuilder {
    /**
     * The single tag that every setter changes in place; build returns this same reference.
     */
    private AAATag      ttpTag;

    public TTPTagBuilder(Context context) {
        ttpTag = new AAATag();
        ttpTag.setEventType("TTPANDROID");
        ttpTag.setCategory("Publishing");
        ttpTag.setSubCategory("TTP");

        // The club code is read once here, and no setter changes it afterwards.
        ttpTag.setClub(Club.getInstance(context).getClubcode());
    }

    /**
     * Replaces only the "Publishing" default. For example, category("TQS1") leaves the subcategory
     * as "TTP" unless subCategory is also called.
     */
    public TTPTagBuilder category( String category ) {
        ttpTag.setCategory(category);
        return this;
    }

    public TTPTagBuilder subCategory( String subCategory ) {
        ttpTag.setSubCategory(subCategory);
        return this;
    }

    public TTPTagBuilder pageType( String pageType ) {
        ttpTag.setPageType(pageType);
        return this;
    }

    public TTPTagBuilder pageTitle( String pageTitle ) {
        ttpTag.setPageTitle(pageTitle);
        return this;
    }

    public TTPTagBuilder action( String action ) {
        ttpTag.setAction(action);
        return this;
    }

    public TTPTagBuilder eventAction( String eventAction ) {
        ttpTag.setEventAction(eventAction);
        return this;
    }

    public TTPTagBuilder itemType( String itemType ) {
        ttpTag.setItemType(itemType);
        return this;
    }

    public TTPTagBuilder itemName( String itemName ) {
        ttpTag.setItemName(itemName);
        return this;
    }

    public TTPTagBuilder itemId( String itemId ) {
        ttpTag.setItemId(itemId);
        return this;
    }

    /**
     * Setter calls made on this builder after build still change the tag already returned.
     */
    public AAATag build() {
        return ttpTag;
    }
}
