// Stand-in for the AMap SDK's reverse geocoded address, made from one ShanghaiPlaces row.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.ShanghaiPlaces;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {
	private final Object[] place;

	RegeocodeAddress(Object[] place) {
		this.place = place;
	}

	/**
	 * Always Shanghai, whatever the point; the SDK's service names the point's own province.
	 */
	public String getProvince() {
		return ShanghaiPlaces.PROVINCE;
	}

	public String getDistrict() {
		return (String) place[3];
	}

	public String getTownship() {
		return (String) place[4];
	}

	public String getFormatAddress() {
		return getProvince() + getDistrict() + getTownship() + place[0];
	}

	public List<RegeocodeRoad> getRoads() {
		List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();
		for (String name : (String[]) place[5]) {
			roads.add(new RegeocodeRoad(name));
		}
		return roads;
	}
}
