// Stand-in for the AMap SDK's nearby road.
package com.amap.api.services.geocoder;

public class RegeocodeRoad {
	private final String name;

	RegeocodeRoad(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
