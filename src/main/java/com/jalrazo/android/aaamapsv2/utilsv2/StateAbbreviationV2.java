/*
 * Maps state and province names to two-letter codes through one lazily created shared instance.
 * The constructor fills a map keyed by the lowercased name from a flat name and code array.
 * Lookups trim and lowercase the name first, so "new york" and " New York " both give NY.
 */
package com.jalrazo.android.aaamapsv2.utilsv2;

import java.util.HashMap;
import java.util.Map;

/**
 * Two-letter codes of the US states and Canadian provinces and territories, by name.
 */
public class StateAbbreviationV2 {

    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static StateAbbreviationV2 instance;
    private final Map<String, String> abbreviations = new HashMap<String, String>();

    /**
     * Names and codes alternate: each even index holds a name and the next odd index holds its
     * code. The length must stay even, or the constructor's i + 1 would run past the end. Quebec
     * appears with and without the accent so that either spelling finds QC.
     */
    private static final String[] NAMES_AND_CODES = {
            "Alabama", "AL", "Alaska", "AK", "Arizona", "AZ", "Arkansas", "AR", "California", "CA",
            "Colorado", "CO", "Connecticut", "CT", "Delaware", "DE", "District of Columbia", "DC", "Florida", "FL",
            "Georgia", "GA", "Hawaii", "HI", "Idaho", "ID", "Illinois", "IL", "Indiana", "IN", "Iowa", "IA",
            "Kansas", "KS", "Kentucky", "KY", "Louisiana", "LA", "Maine", "ME", "Maryland", "MD",
            "Massachusetts", "MA", "Michigan", "MI", "Minnesota", "MN", "Mississippi", "MS", "Missouri", "MO",
            "Montana", "MT", "Nebraska", "NE", "Nevada", "NV", "New Hampshire", "NH", "New Jersey", "NJ",
            "New Mexico", "NM", "New York", "NY", "North Carolina", "NC", "North Dakota", "ND", "Ohio", "OH",
            "Oklahoma", "OK", "Oregon", "OR", "Pennsylvania", "PA", "Rhode Island", "RI", "South Carolina", "SC",
            "South Dakota", "SD", "Tennessee", "TN", "Texas", "TX", "Utah", "UT", "Vermont", "VT",
            "Virginia", "VA", "Washington", "WA", "West Virginia", "WV", "Wisconsin", "WI", "Wyoming", "WY",
            "Alberta", "AB", "British Columbia", "BC", "Manitoba", "MB", "New Brunswick", "NB",
            "Newfoundland and Labrador", "NL", "Northwest Territories", "NT", "Nova Scotia", "NS", "Nunavut", "NU",
            "Ontario", "ON", "Prince Edward Island", "PE", "Quebec", "QC", "Québec", "QC", "Saskatchewan", "SK",
            "Yukon", "YT"
    };

    private StateAbbreviationV2() {
        for (int i = 0; i < NAMES_AND_CODES.length; i += 2) {
            // Keys are lowercased with the default locale. If a name were listed twice, the later
            // code would replace the earlier one.
            abbreviations.put(NAMES_AND_CODES[i].toLowerCase(), NAMES_AND_CODES[i + 1]);
        }
    }

    /**
     * Synchronized, so two first calls arriving together still build only one map.
     */
    public static synchronized StateAbbreviationV2 getInstance() {
        if (instance == null) {
            instance = new StateAbbreviationV2();
        }
        return instance;
    }

    /** The code of a state or province name, or null when the name is not known. */
    public String getStateAbbreviation(String name) {
        // Example: " Ontario " trims to "ontario" and gives ON. A code such as "ON" is not a key,
        // so it gives null.
        return name == null ? null : abbreviations.get(name.trim().toLowerCase());
    }
}
