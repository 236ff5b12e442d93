package com.renvazo.a.ama_reward.Interface;

/**
 * Result of an address lookup: its position, or the lookup failed.
 */
public interface AddressLocation {
    void onAddressLocation(Double lat, Double lon);

    /**
     * Called instead of onAddressLocation when the lookup fails.
     */
    void onAddressAPIFailure();
}
