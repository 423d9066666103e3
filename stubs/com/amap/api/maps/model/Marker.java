// Stand-in for the AMap SDK's map marker: keeps its position; the plain map view draws no markers.
package com.amap.api.maps.model;

public class Marker {
	private LatLng position;

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setToTop() {
	}

	public void remove() {
	}
}
