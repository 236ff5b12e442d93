/*
 * Stand-in for Google Play services (maps): the map.
 * The real maps library is a renderer and a service on the device that cannot be had here. This map draws nothing;
 * it keeps what is put on it (markers, polylines, circles, tile overlays, the camera, the padding, the my-location
 * layer) and calls the app's listeners as the real map does:
 * - moveCamera/animateCamera change the camera at once (an animation jumps to its end) and then report on the main
 *   looper to the OnCameraChangeListener and the OnCameraIdleListener, as the first camera is reported once the map
 *   is ready; getProjection() works from the camera and the map view's size (the screen's size while the view is
 *   not laid out).
 * - setOnMapLoadedCallback and snapshot answer on the main looper (the snapshot is a blank bitmap of the map's size).
 * - The my-location layer (setMyLocationEnabled) follows the fused location stand-in, i.e. the platform
 *   LocationManager: getMyLocation() and the OnMyLocationChangeListener.
 *
 * The device's input: the user's touches on the map, and nothing else, are these public methods that the real map
 * does not have. Each calls the listeners the app registered, exactly as the real map does on that gesture:
 * - tapMarker(Marker): OnMarkerClickListener; unless it returns true, the marker's info window opens and the camera
 *   moves to the marker.
 * - tapInfoWindow(Marker): OnInfoWindowClickListener, when that marker's info window is open.
 * - tapMap(LatLng): closes the open info window, then OnMapClickListener.
 * - longPressMap(LatLng): OnMapLongClickListener.
 * - userMoveCamera(CameraUpdate): a drag or pinch that leaves the camera where the update says; reported to the
 *   camera listeners as any move.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * No method checks its thread; Play services throws IllegalStateException for a map call off the
 * main thread.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	static final float MIN_ZOOM = 2f;
	static final float MAX_ZOOM = 21f;

	private final Context context;
	private final View view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<Object> contents = Collections.synchronizedList(new ArrayList<Object>());
	private final AtomicReference<InfoWindowAdapter> infoWindowAdapter = new AtomicReference<InfoWindowAdapter>();
	private final AtomicReference<Marker> shownInfoWindow = new AtomicReference<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private final int[] padding = new int[4];
	private int nextId;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
	private boolean cameraReportPending;
	private boolean loaded;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;

	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnCameraIdleListener onCameraIdleListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;

	private GoogleApiClient locationClient;
	private LocationListener myLocationListener;
	private Location myLocation;

	/** Made by MapView only; view is the map's view, whose size the projection uses. */
	GoogleMap(Context context, View view) {
		this.context = context;
		this.view = view;
	}

	// ---- camera ----

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		camera = update.apply(camera, width(), height(), metrics.density, padding, MIN_ZOOM, MAX_ZOOM);
		reportCamera();
	}

	/** The animation jumps to its end; the listeners hear of it as of any move. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Projection getProjection() {
		return new Projection(camera, width(), height(), context.getResources().getDisplayMetrics().density, padding);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		padding[0] = left;
		padding[1] = top;
		padding[2] = right;
		padding[3] = bottom;
	}

	private int width() {
		int w = view != null ? view.getWidth() : 0;
		return w > 0 ? w : context.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		int h = view != null ? view.getHeight() : 0;
		return h > 0 ? h : context.getResources().getDisplayMetrics().heightPixels;
	}

	/** After the first onMapReady: the map shows its first camera, which the camera listeners hear of. */
	void loaded() {
		if (!loaded) {
			loaded = true;
			reportCamera();
		}
	}

	private void reportCamera() {
		if (cameraReportPending) {
			return;
		}
		cameraReportPending = true;
		main.post(new Runnable() {
			@Override
			public void run() {
				cameraReportPending = false;
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(camera);
				}
				if (onCameraIdleListener != null) {
					onCameraIdleListener.onCameraIdle();
				}
			}
		});
	}

	// ---- what is on the map ----

	private synchronized String nextId(String prefix) {
		return prefix + (nextId++);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(nextId("m"), options, contents, infoWindowAdapter, shownInfoWindow);
		contents.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(nextId("pl"), options, contents);
		contents.add(polyline);
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(nextId("ci"), options, contents);
		contents.add(circle);
		return circle;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(nextId("to"), options, contents);
		contents.add(overlay);
		return overlay;
	}

	public void clear() {
		shownInfoWindow.set(null);
		contents.clear();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter.set(adapter);
	}

	// ---- map settings and layers ----

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		this.mapType = type;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		this.trafficEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return locationClient != null;
	}

	/**
	 * No permission check here; Play services throws SecurityException when this enables the layer
	 * without a location permission granted.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == isMyLocationEnabled()) {
			return;
		}
		if (!enabled) {
			LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, myLocationListener);
			locationClient = null;
			myLocation = null;
			return;
		}
		locationClient = new GoogleApiClient.Builder(context).build();
		myLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				myLocation = location;
				if (onMyLocationChangeListener != null) {
					onMyLocationChangeListener.onMyLocationChange(location);
				}
			}
		};
		myLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
		LocationServices.FusedLocationApi.requestLocationUpdates(locationClient,
				LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1000L),
				myLocationListener);
	}

	/** The my-location layer's fix: null while the layer is off or has no fix yet. */
	public Location getMyLocation() {
		return myLocation;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		this.onMyLocationChangeListener = listener;
	}

	void stop() {
		setMyLocationEnabled(false);
	}

	// ---- listeners and callbacks ----

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		this.onMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		this.onInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.onCameraChangeListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		this.onCameraIdleListener = listener;
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void snapshot(final SnapshotReadyCallback callback) {
		final Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(mapType == MAP_TYPE_SATELLITE ? Color.DKGRAY : Color.LTGRAY);
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onSnapshotReady(bitmap);
			}
		});
	}

	// ---- the device's input: the user's touches ----

	/** The user taps the marker. Returns false when the marker is not on the map or not shown. */
	public boolean tapMarker(Marker marker) {
		if (!contents.contains(marker) || !marker.isVisible()) {
			return false;
		}
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return true;
		}
		if (marker.getTitle() != null || infoWindowAdapter.get() != null) {
			marker.showInfoWindow();
		}
		animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		return true;
	}

	/** The user taps the marker's open info window. Returns false when it is not open. */
	public boolean tapInfoWindow(Marker marker) {
		if (!marker.isInfoWindowShown()) {
			return false;
		}
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
		return true;
	}

	/** The user taps the map (not a marker) at the point. */
	public void tapMap(LatLng point) {
		shownInfoWindow.set(null);
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}

	/** The user presses long on the map at the point. */
	public void longPressMap(LatLng point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(point);
		}
	}

	/** The user drags or pinches the map until the camera stands where the update says. */
	public void userMoveCamera(CameraUpdate update) {
		moveCamera(update);
	}

	// ---- the listener interfaces ----

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	/** @deprecated as in the real API; still called by the app. */
	@Deprecated
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	/** @deprecated as in the real API; still called by the app. */
	@Deprecated
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	public interface InfoWindowAdapter {
		android.view.View getInfoWindow(Marker marker);

		android.view.View getInfoContents(Marker marker);
	}
}
