// Stand-in for the AMap SDK's map controls: keeps what it is given.
package com.amap.api.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled, zoomControlsEnabled = true;
	private int logoPosition;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}
}
