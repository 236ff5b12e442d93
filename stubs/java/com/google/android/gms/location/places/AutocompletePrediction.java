/*
 * Stand-in for Google Play services (the old location.places API): one autocomplete suggestion.
 * The real API reached Google's servers through Play services on the device, which cannot be had here. The texts
 * are plain: the Web Service answer the stand-in reads names no matched ranges to style.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

	private final String placeId;
	private final String fullText;
	private final String primaryText;

	AutocompletePrediction(String placeId, String fullText, String primaryText) {
		this.placeId = placeId;
		this.fullText = fullText;
		this.primaryText = primaryText;
	}

	public String getPlaceId() {
		return placeId;
	}

	public CharSequence getFullText(CharacterStyle matchStyle) {
		return fullText;
	}

	public CharSequence getPrimaryText(CharacterStyle matchStyle) {
		return primaryText;
	}

	@Override
	public String toString() {
		return "AutocompletePrediction{" + placeId + ", " + fullText + "}";
	}
}
