// Stand-in for the AMap SDK's marker options.
package com.amap.api.maps.model;

public class MarkerOptions {
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
