/*
 * Builds a tag through chained calls and then either returns it or sends it. The builder is itself
 * an AAATag, so each chained method writes straight into the inherited fields and returns this.
 * build and send copy those fields into a new plain AAATag before it leaves the builder. The club
 * is the only value the constructor requires.
 */
package com.jalrazo.android.aaatagggingcommon.builders;

import android.content.Context;
import android.support.annotation.NonNull;

import com.jalrazo.android.aaatagggingcommon.AAATagSender;
import com.jalrazo.android.aaatagggingcommon.models.AAATag;

public class AAATagBuilder extends AAATag {


    public AAATagBuilder(@NonNull String club) {
        setClub(club);
    }

    public AAATagBuilder eventType(@NonNull String eventType) {
        setEventType(eventType);
        return this;
    }

    public AAATagBuilder category(@NonNull String category) {
        setCategory(category);
        return this;
    }

    public AAATagBuilder subCategory(@NonNull String subCategory) {
        setSubCategory(subCategory);
        return this;
    }

    public AAATagBuilder pageType(@NonNull String pageType) {
        setPageType(pageType);
        return this;
    }


    public AAATagBuilder pageTitle(@NonNull String pageTitle) {
        setPageTitle(pageTitle);
        return this;
    }


    public AAATagBuilder action(@NonNull String action) {
        setAction(action);
        return this;
    }

    public AAATagBuilder eventAction(@NonNull String eventAction) {
        setEventAction(eventAction);
        return this;
    }

    public AAATagBuilder itemType(@NonNull String itemType) {
        setItemType(itemType);
        return this;
    }

    public AAATagBuilder itemName(@NonNull String itemName) {
        setItemName(itemName);
        return this;
    }

    public AAATagBuilder itemId(@NonNull String itemId) {
        setItemId(itemId);
        return this;
    }

    /**
     * Writes into the inherited extra-tag map; a repeated key replaces the earlier value.
     */
    public AAATagBuilder addExtraTag(String key, String value) {
        getExtraTags().put(key, value);
        return this;
    }


    public AAATag build() {
        return new AAATag(this);

    }

    public void send(@NonNull Context context) {
        // Passed to the shared AAATagSender, whose broadcast AAATagReceiver picks up.
        AAATag tag = new AAATag(this);

        AAATagSender.getInstance(context).sendAAATag(tag);

    }

}
