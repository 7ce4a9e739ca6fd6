/*
 * Provides spherical-earth geometry: haversine distance with initial bearing, a law-of-cosines
 * distance for fixes and vectors, speed between fixes, and unit conversions. Every distance uses
 * EARTH_RADIUS, about 6373 km, so both formulas agree with METERS_PER_DEGREE.
 */
package com.valnodex.app.util;

import com.valnodex.app.data.Location;
import com.valnodex.app.data.Vector2d;

/**
 * Distances, bearings and unit conversions on a spherical earth. Angles in and out are degrees
 * unless said otherwise.
 */
public class GeoUtils {

	/** metres per degree of a great circle, the same constant RaceScreen uses */
	public static final double METERS_PER_DEGREE = 111226.34257109463;
	/** earth radius in metres matching METERS_PER_DEGREE */
	public static final double EARTH_RADIUS = METERS_PER_DEGREE * 180.0 / Math.PI;

	/**
	 * Distance and speed between two fixes.
	 * 
	 * @return {metres, metres per second}; the speed is NaN (unknown) when both fixes have the
	 *         same timestamp
	 */
	public static double[] distanceAndSpeed(Location newer, Location older) {
		double meters = distanceCoslaw(newer, older);
		// Example: fixes 30 m apart with timestamps 1500 ms apart give 20 m/s; passing the older
		// fix as newer makes the speed negative.
		double seconds = (newer.ts - older.ts) / 1000.0;
		double speed = seconds != 0 ? meters / seconds : Double.NaN;
		return new double[] { meters, speed };
	}

	/**
	 * Great circle distance (haversine) and initial bearing from point 1 to point 2.
	 * 
	 * @return {metres, bearing in radians clockwise from north, in -PI..PI}
	 */
	public static double[] distanceAndBearing(double lat1, double lon1, double lat2, double lon2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dPhi = phi2 - phi1;
		double dLambda = Math.toRadians(lon2 - lon1);

		double sinDPhi = Math.sin(dPhi / 2);
		double sinDLambda = Math.sin(dLambda / 2);
		double a = sinDPhi * sinDPhi + Math.cos(phi1) * Math.cos(phi2) * sinDLambda * sinDLambda;
		// The atan2 form stays accurate when a is close to 0 or 1.
		double distance = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		double y = Math.sin(dLambda) * Math.cos(phi2);
		double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLambda);
		// atan2 returns -PI..PI, with 0 for due north and PI/2 for due east; identical points give
		// 0.
		double bearing = Math.atan2(y, x);

		return new double[] { distance, bearing };
	}

	/**
	 * Initial bearing from point 1 to point 2 in compass degrees, clockwise from north, 0..360.
	 */
	public static double bearing(double lat1, double lon1, double lat2, double lon2) {
		double deg = Math.toDegrees(distanceAndBearing(lat1, lon1, lat2, lon2)[1]);
		// Example: -90°, due west, becomes 270°.
		return deg < 0 ? deg + 360 : deg;
	}

	/**
	 * Distance in metres by the spherical law of cosines.
	 */
	public static double distanceCoslaw(double lat1, double lon1, double lat2, double lon2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		// The cosine of the central angle; its arccosine times EARTH_RADIUS gives metres.
		double cos = Math.sin(phi1) * Math.sin(phi2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.cos(Math.toRadians(lon2 - lon1));
		// rounding can push equal points just above 1, where acos is NaN
		return Math.acos(Math.min(1.0, cos)) * EARTH_RADIUS;
	}

	public static double distanceCoslaw(Location loc1, Location loc2) {
		return distanceCoslaw(loc1.lat, loc1.lon, loc2.lat, loc2.lon);
	}

	/** lonLat has x = lon, y = lat */
	public static double distanceCoslaw(Vector2d lonLat, Location loc) {
		// Reorders lonLat into lat, lon before delegating.
		return distanceCoslaw(lonLat.y, lonLat.x, loc.lat, loc.lon);
	}

	public static double metersToFeet(double meters) {
		// 0.3048 m is one international foot; likewise 1609.344 m is a mile and 0.44704 m/s a mile
		// per hour below.
		return meters / 0.3048;
	}

	public static double milesToMeters(int miles) {
		return miles * 1609.344;
	}

	public static double mpsToKmh(double metersPerSecond) {
		// One metre per second is 3.6 km/h, that is 3600 s per hour over 1000 m per kilometre.
		return metersPerSecond * 3.6;
	}

	public static double mpsToMph(double metersPerSecond) {
		return metersPerSecond / 0.44704;
	}
}
