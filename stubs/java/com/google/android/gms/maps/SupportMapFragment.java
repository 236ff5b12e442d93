/*
 * Stand-in for Google Play services (maps): a support-library fragment that shows a map.
 * The real maps library is a renderer and a service on the device that cannot be had here: the fragment's view is a
 * MapView (see there); getMapAsync hands its GoogleMap to the callback on the main looper once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private MapView mapView;
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(getActivity());
		for (OnMapReadyCallback callback : pending) {
			mapView.getMapAsync(callback);
		}
		pending.clear();
		return mapView;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (mapView != null) {
			mapView.getMapAsync(callback);
		} else {
			pending.add(callback);
		}
	}

	/**
	 * Only this reaches the map view; the real fragment forwards every lifecycle call.
	 */
	@Override
	public void onDestroyView() {
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroyView();
	}
}
