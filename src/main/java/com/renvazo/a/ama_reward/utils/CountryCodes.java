package com.renvazo.a.ama_reward.utils;

import java.util.Locale;

public class CountryCodes {

    /**
     * The two-letter ISO code of a country named in English or in the device's language, e.g.
     * "Canada" gives "CA"; "" when the name is unknown.
     */
    public String getCode(String countryName) {
        for (String code : Locale.getISOCountries()) {
            Locale country = new Locale("", code);
            // Matched case-insensitively against the English name, then the default-locale name;
            // the first code in getISOCountries order wins.
            if (country.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(countryName)
                    || country.getDisplayCountry().equalsIgnoreCase(countryName)) {
                return code;
            }
        }
        return "";
    }
}
