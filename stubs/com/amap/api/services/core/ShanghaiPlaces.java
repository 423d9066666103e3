// Stand-in data for the AMap online search (not reachable here): a small table of Shanghai places
// that the geocoder and the input tips answer from.
package com.amap.api.services.core;

public class ShanghaiPlaces {
	public static final String PROVINCE = "上海市";

	// name, latitude, longitude, district, township, nearby roads
	public static final Object[][] PLACES = {
		{ "人民广场", 31.2317, 121.4726, "黄浦区", "南京东路街道", new String[] { "西藏中路", "人民大道" } },
		{ "外滩", 31.2400, 121.4903, "黄浦区", "外滩街道", new String[] { "中山东一路", "南京东路" } },
		{ "上海火车站", 31.2496, 121.4554, "静安区", "天目西路街道", new String[] { "秣陵路", "天目西路" } },
		{ "静安寺", 31.2231, 121.4454, "静安区", "静安寺街道", new String[] { "南京西路", "华山路" } },
		{ "陆家嘴", 31.2397, 121.4998, "浦东新区", "陆家嘴街道", new String[] { "陆家嘴环路", "世纪大道" } },
		{ "徐家汇", 31.1950, 121.4370, "徐汇区", "徐家汇街道", new String[] { "虹桥路", "漕溪北路" } },
		{ "虹桥火车站", 31.1940, 121.3200, "闵行区", "新虹街道", new String[] { "申虹路", "申贵路" } },
	};

	public static LatLonPoint point(Object[] place) {
		return new LatLonPoint((Double) place[1], (Double) place[2]);
	}

	public static Object[] nearest(LatLonPoint point) {
		Object[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Object[] place : PLACES) {
			double dLat = (Double) place[1] - point.getLatitude();
			double dLng = ((Double) place[2] - point.getLongitude()) * Math.cos(Math.toRadians(point.getLatitude()));
			double distance = dLat * dLat + dLng * dLng;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = place;
			}
		}
		return best;
	}
}
