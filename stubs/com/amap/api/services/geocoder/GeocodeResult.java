// Stand-in for the AMap SDK's geocoding result (the app asks for none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
