/*
 * Carries a favourite's status, id and type as three Strings, each with a plain getter and setter,
 * on top of BaseBean.
 */
package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

public class FavouriteBean extends BaseBean {
    /**
     * These fields have no access modifier, so classes in this package can also set them directly,
     * bypassing the setters.
     */
    String favourite_status;
    String favouriteId;
    String type;

    public String getFavourite_status() {
        return favourite_status;
    }

    public void setFavourite_status(String favourite_status) {
        this.favourite_status = favourite_status;
    }

    public String getFavouriteId() {
        return favouriteId;
    }

    public void setFavouriteId(String favouriteId) {
        this.favouriteId = favouriteId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
