/*
 * Stand-in for Google Play services (the old location.places API): the suggestions a getAutocompletePredictions
 * call found, with the call's status. The real API reached Google's servers through Play services on the device,
 * which cannot be had here.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public final class AutocompletePredictionBuffer implements Result, Iterable<AutocompletePrediction> {

	private final Status status;
	private final List<AutocompletePrediction> predictions;

	AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
		this.status = status;
		this.predictions = predictions;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	public int getCount() {
		return predictions.size();
	}

	@Override
	public Iterator<AutocompletePrediction> iterator() {
		return predictions.iterator();
	}

	/**
	 * Frees nothing; the buffer stays readable, unlike Play services'.
	 */
	public void release() {
	}
}
