package com.jalrazo.android.aaamaps.model.poi;

import java.io.Serializable;

/**
 * One fuel price of a station: the grade code and the price as text.
 */
public class GasPrice implements Serializable {

    private String grade;
    /**
     * Kept as the text the server sent; it is not parsed.
     */
    private String price;

    public String getGrade() {
        return grade;
    }

    public String getPrice() {
        return price;
    }
}
