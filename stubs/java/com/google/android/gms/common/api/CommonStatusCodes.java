/*
 * Stand-in for Google Play services (common.api): the status codes the stand-in's calls report.
 * The real Play services run as a service on the device, which cannot be had here.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {

	public static final int SUCCESS = 0;
	public static final int NETWORK_ERROR = 7;
	public static final int INTERNAL_ERROR = 8;
	public static final int ERROR = 13;
	public static final int TIMEOUT = 15;

	protected CommonStatusCodes() {
	}
}
