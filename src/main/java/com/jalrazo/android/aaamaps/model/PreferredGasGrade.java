package com.jalrazo.android.aaamaps.model;

/**
 * Fuel grades. The order follows the grade codes of the price data (NONE = 0 ... PREMIUM = 5),
 * since some code matches a grade by its ordinal.
 */
public enum PreferredGasGrade {
    NONE,
    DIESEL,
    BIO_DIESEL,
    REGULAR,
    MID_GRADE,
    PREMIUM,
    /**
     * E85 is last, with ordinal 6. New grades must go after it so the existing ordinals keep their
     * codes.
     */
    E85
}
