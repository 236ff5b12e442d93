/*
 * Declares one no-argument callback, closeMe, for an implementer to handle a close request.
 */
package com.jalrazo.android.aaamapsv2.onboardingV2;

public interface OnBoardingCallback {
    void closeMe();
}
