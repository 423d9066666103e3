// Stand-in for the AMap SDK's map marker: keeps its position and whether it is shown.
package com.amap.api.maps.model;

public class Marker {
	private final BitmapDescriptor icon;
	private LatLng position;
	private boolean removed, onTop;

	public Marker(MarkerOptions options) {
		icon = options.icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setToTop() {
		onTop = true;
	}

	public void remove() {
		removed = true;
	}
}
