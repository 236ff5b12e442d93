/*
 * Holds an intent action string constant; the private constructor blocks instantiation.
 */
package com.jalrazo.android.common.sso;

public class SSOConstants {
    public static final String AAA_LOGIN_INTENT_FOR_RESULT = "android.intent.action.AAA_LOGIN_INTENT_FOR_RESULT";

    private SSOConstants() {
    }
}
