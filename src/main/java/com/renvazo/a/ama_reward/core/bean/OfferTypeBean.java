package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

import java.util.List;

/**
 * Answer of GetOfferTypes: the offer types the filter dialogs list.
 */
public class OfferTypeBean extends BaseBean {
    private List<OfferTypesBean> offer_types;

    public List<OfferTypesBean> getOffer_types() {
        return offer_types;
    }

    public void setOffer_types(List<OfferTypesBean> offer_types) {
        this.offer_types = offer_types;
    }

    public static class OfferTypesBean {
        private int id;
        private String description;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
