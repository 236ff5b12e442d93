/*
 * Authentication failure reasons, each holding a readable message that toString returns in place
 * of the constant name.
 */
package com.jalrazo.android.common.sso;

public enum AuthenticationListenerError {
	AUTHENTICATION_REQUIRED("User skipped login."),
	COMMUNICATIONS_ERROR("There was a network connection issue."),
	GENERAL_FAILURE("There was an error while getting an access token");


	private final String text;

	private AuthenticationListenerError(final String text) {
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// String concatenation and logging therefore show this message rather than the constant
		// name.
		return text;
	}
}
