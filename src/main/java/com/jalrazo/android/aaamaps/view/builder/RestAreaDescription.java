package com.jalrazo.android.aaamaps.view.builder;

/**
 * enum that describes interstate rest areas in terms of what amenities
 * are offered for travelers
 */
public enum RestAreaDescription {
    /**
     * Each constant maps to a category code string; byCode compares these ignoring case.
     */
    FULL_FACILITIES("3325"),
    PRIMITIVE_FACILITIES("3330"),
    NO_FACILITIES("3335"),
    SERVICE_PLAZA("3338"),
    WELLCOME_CENTER("3415")
    ;
    private String code;

    RestAreaDescription(String code){
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static RestAreaDescription byCode(String code){
        for(RestAreaDescription restAreaDescription : values()){
            if(restAreaDescription.getCode().equalsIgnoreCase(code)){
                return restAreaDescription;
            }
        }
        // Returns null for an unknown code or a null code, so callers must check before use.
        return null;
    }
}
