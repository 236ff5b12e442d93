package com.jalrazo.android.common.util;

/**
 * Keys and values for the extras of the map intent; the private constructor blocks instantiation.
 */
public class MapKeys {
    /**
     * Constant for parameter "MAPPING_ACTION" denoting the current mapping action.
     */
    public static final String PARAMETER_MAPPING_ACTION = "MAPPING_ACTION";

    /**
     * Constant for parameter value "MAP_IT".
     */
    public static final String PARAMETER_VALUE_MAP_IT = "MAP_IT";

    /**
     * Constant for parameter value "ROUTE".
     */
    public static final String PARAMETER_VALUE_ROUTE = "ROUTE";

    /**
     * Constant for parameter "LATLNG".
     */
    public static final String PARAMETER_LATLNG = "LATLNG";

    /**
     * Constant for parameter "LANGUAGE_CODE".
     */
    public static final String PARAMETER_LANGUAGE_CODE = "LANGUAGE_CODE";

    /**
     * Constant for parameter "CATEGORY".
     */
    public static final String PARAMETER_CATEGORY = "CATEGORY";
    /**
     * Action string for the map screen intent, used together with the parameter keys above.
     */
    public static final String AAA_MAPS_INTENT = "android.intent.action.GO_AAA_MAP";

    private MapKeys() {
    }
}
