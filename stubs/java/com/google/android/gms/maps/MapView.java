/*
 * Stand-in for Google Play services (maps): the view that shows a map.
 * The real maps library is a renderer and a service on the device that cannot be had here: this view draws nothing
 * and holds one GoogleMap (see there), which getMapAsync hands to the callback on the main looper.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new GoogleMap(context, this);
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
				map.loaded();
			}
		});
	}

	/**
	 * Lifecycle calls do nothing here; the real view needs them forwarded.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.stop();
	}

	public void onLowMemory() {
	}
}
