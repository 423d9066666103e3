// Stand-in for the AMap SDK's map controller: keeps the camera and turns the location source on and off.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 10;
	private LocationSource locationSource;
	private OnCameraChangeListener cameraListener;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				// the plain map view draws no location layer
				public void onLocationChanged(android.location.Location location) {
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public void setMyLocationType(int type) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom, 0);
	}

	public Projection getProjection() {
		return new Projection(getCameraPosition(), view.getWidth(), view.getHeight());
	}

	/**
	 * Ignores the options, so the marker has no position until setPosition, unlike the SDK.
	 */
	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			target = update.target;
		}
		moveTo(target);
		finishMove();
	}

	/**
	 * Ignores the duration: the camera jumps at once and onFinish runs before this returns,
	 * whereas the SDK animates and calls back later.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	void moveTo(LatLng newTarget) {
		target = newTarget;
		if (cameraListener != null) {
			cameraListener.onCameraChange(getCameraPosition());
		}
	}

	void finishMove() {
		if (cameraListener != null) {
			cameraListener.onCameraChangeFinish(getCameraPosition());
		}
	}
}
