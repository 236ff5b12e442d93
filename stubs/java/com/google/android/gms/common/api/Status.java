/*
 * Stand-in for Google Play services (common.api): the status of a call (see CommonStatusCodes).
 * The real Play services run as a service on the device, which cannot be had here.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode) {
		this(statusCode, null);
	}

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode <= CommonStatusCodes.SUCCESS;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
	}
}
