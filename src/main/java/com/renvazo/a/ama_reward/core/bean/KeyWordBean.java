/*
 * Holds a last sync date and two nested objects, partners and keywords, each carrying three
 * Strings named InStore, Online and Phone. The two nested types have identical fields but are
 * separate classes.
 */
package com.renvazo.a.ama_reward.core.bean;

import com.renvazo.a.ama_reward.base.mvp.BaseBean;

public class KeyWordBean extends BaseBean {
    /**
     * Stored as a String and never parsed, so its format is whatever was set.
     */
    String last_sync_date;
    /**
     * These fields are public as well as behind accessors, so code may read or replace partners
     * and keywords directly; a field never set stays null.
     */
    public Partners partners;
    public Keywords keywords;

    public Partners getPartners() {
        return partners;
    }

    public void setPartners(Partners partners) {
        this.partners = partners;
    }

    public Keywords getKeywords() {
        return keywords;
    }

    public void setKeywords(Keywords keywords) {
        this.keywords = keywords;
    }

    public String getLast_sync_date() {
        return last_sync_date;
    }

    public void setLast_sync_date(String last_sync_date) {
        this.last_sync_date = last_sync_date;
    }
    /**
     * An inner, non-static class, so building one needs an enclosing KeyWordBean instance, as in
     * bean.new Keywords(). Partners below works the same way.
     */
    public class Keywords
    {


        private String InStore;
        private String Online;
        private String Phone;

        public String getInStore() {
            return InStore;
        }

        public void setInStore(String InStore) {
            this.InStore = InStore;
        }

        public String getOnline() {
            return Online;
        }

        public void setOnline(String Online) {
            this.Online = Online;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }
    }

    public class Partners

    {

        private String InStore;
        private String Online;
        private String Phone;

        public String getInStore() {
            return InStore;
        }

        public void setInStore(String InStore) {
            this.InStore = InStore;
        }

        public String getOnline() {
            return Online;
        }

        public void setOnline(String Online) {
            this.Online = Online;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }
    }

}
