// Stand-in for the AMap SDK's projection: Web Mercator scale around the camera target at the view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final LatLng target;
	private final int centreX, centreY;
	private final double lngPerPixel, latPerPixel;

	Projection(CameraPosition camera, int width, int height) {
		target = camera.target;
		centreX = width / 2;
		centreY = height / 2;
		lngPerPixel = 360.0 / (256 * Math.pow(2, camera.zoom));
		latPerPixel = lngPerPixel * Math.cos(Math.toRadians(target.latitude));
	}

	public Point toScreenLocation(LatLng point) {
		return new Point(centreX + (int) Math.round((point.longitude - target.longitude) / lngPerPixel),
				centreY - (int) Math.round((point.latitude - target.latitude) / latPerPixel));
	}

	/**
	 * A linear scale around the target, whereas the SDK follows the full Mercator curve across the
	 * screen.
	 */
	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - centreY) * latPerPixel,
				target.longitude + (point.x - centreX) * lngPerPixel);
	}
}
