/*
 * Stand-in for Google Play services (the old location.places API): the places a getPlaceById call found, with
 * the call's status. The real API reached Google's servers through Play services on the device, which cannot be
 * had here.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public final class PlaceBuffer implements Result, Iterable<Place> {

	private final Status status;
	private final List<Place> places;

	PlaceBuffer(Status status, List<Place> places) {
		this.status = status;
		this.places = places;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	public int getCount() {
		return places.size();
	}

	public Place get(int position) {
		return places.get(position);
	}

	@Override
	public Iterator<Place> iterator() {
		return places.iterator();
	}
}
