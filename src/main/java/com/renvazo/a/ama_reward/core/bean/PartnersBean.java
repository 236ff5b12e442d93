/*
 * Holds a list of partners, each with an id and a name, and lets partners be sorted by name.
 * compareTo trims both names and compares them ignoring case, so " apple" sorts before "Banana".
 */
package com.renvazo.a.ama_reward.core.bean;

import android.support.annotation.NonNull;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

import java.util.List;

public class PartnersBean extends BaseBean {

    private List<partners> partners;

    public List<PartnersBean.partners> getPartners() {
        return partners;
    }

    public void setPartners(List<PartnersBean.partners> partners) {
        this.partners = partners;
    }

    public static class partners implements Comparable<partners> {
        private String partner_name;

        public String getPartner_name() {
            return partner_name;
        }

        public void setPartner_name(String partner_name) {
            // Requires a non-null name, because trim is called on it. Leading and trailing
            // whitespace is stripped before the name is stored.
            this.partner_name = partner_name.trim();
        }

        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public int compareTo(@NonNull partners partners) {
            // Both names must be set, since a null partner_name on either side throws
            // NullPointerException.
            return this.partner_name.trim().compareToIgnoreCase(partners.partner_name.trim());
        }
    }


}
