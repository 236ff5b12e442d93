/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): one autocomplete suggestion.
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here. The texts
 * are plain: the Web Service answer the stand-in reads names no matched ranges to style.
 */
package com.google.android.libraries.places.api.model;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {

	private final String placeId;
	private final String fullText;
	private final String secondaryText;

	/** Made by the stand-in's PlacesClient only. */
	public AutocompletePrediction(String placeId, String fullText, String secondaryText) {
		this.placeId = placeId;
		this.fullText = fullText;
		this.secondaryText = secondaryText;
	}

	public String getPlaceId() {
		return placeId;
	}

	public CharSequence getFullText(CharacterStyle matchStyle) {
		return fullText;
	}

	public CharSequence getSecondaryText(CharacterStyle matchStyle) {
		return secondaryText;
	}

	@Override
	public String toString() {
		return "AutocompletePrediction{" + placeId + ", " + fullText + "}";
	}
}
