/*
 * Callback that receives either a token string or an AuthenticationListenerError on failure.
 */
package com.jalrazo.android.common.sso;

public interface AuthenticationListener {
	void completedAuthWithToken(final String token);
	void failedAuthWithError(final AuthenticationListenerError error);
}
