/*
 * Token source that reports its outcome through the given listener rather than a return value.
 */
package com.jalrazo.android.common.sso;

import android.content.Context;

public interface AuthenticationRepository {

	public void getToken(final Context context, final AuthenticationListener authenticationListener);
}
