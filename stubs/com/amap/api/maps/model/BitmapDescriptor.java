// Stand-in for the AMap SDK's marker image, which the plain map view does not draw.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
