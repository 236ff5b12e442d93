package com.renvazo.a.ama_reward.Interface;

/**
 * Result of the postal code popup: the code's position, the popup closed, or the lookup failed.
 */
public interface PostalCodeLocation {
    void onPostalCodeLocation(Double lat, Double lon);

    void onDismissPostalPopup();

    void onPostalAPIFailure();
}
