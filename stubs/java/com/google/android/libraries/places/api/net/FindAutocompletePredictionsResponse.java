/*
 * Stand-in for the Places SDK (com.google.android.libraries.places): the suggestions a request found.
 * The real SDK reaches Google's servers through Play services on the device, which cannot be had here.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

public final class FindAutocompletePredictionsResponse {

	private final List<AutocompletePrediction> predictions;

	FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
		this.predictions = predictions;
	}

	public List<AutocompletePrediction> getAutocompletePredictions() {
		return predictions;
	}
}
