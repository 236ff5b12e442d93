/*
 * Holds a contact's display name and postal address as fixed values set once in the constructor.
 */
package com.jalrazo.android.aaamaps.model.contacts;

/**
 * A contact's display name and postal address.
 */
public class ContactAddress {

    private final String name;
    private final String address;

    public ContactAddress(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
