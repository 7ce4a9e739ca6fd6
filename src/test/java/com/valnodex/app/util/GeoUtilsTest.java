/*
 * Checks GeoUtils' great-circle distances and bearings against equator cases and a Berlin to Paris
 * value, then its distance-over-time speed, then its unit conversions.
 */
package com.valnodex.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnodex.app.data.Location;
import com.valnodex.app.data.Vector2d;

import org.junit.Test;

public class GeoUtilsTest {

	/**
	 * Metres per degree of arc on the sphere GeoUtils must use; every distance expectation scales
	 * it, so a different earth radius fails them all.
	 */
	private static final double M_PER_DEG = 111226.34257109463;

	@Test
	public void distanceAndBearing() {
		// a quarter of the equator and one degree of longitude on it
		assertEquals(90 * M_PER_DEG, GeoUtils.distanceAndBearing(0, 0, 0, 90)[0], 1e-3);
		assertEquals(M_PER_DEG, GeoUtils.distanceCoslaw(0, 10, 0, 11), 1e-3);
		// known value: Berlin to Paris, about 878 km, initial bearing about 246.7 degrees
		double[] db = GeoUtils.distanceAndBearing(52.5200, 13.4050, 48.8566, 2.3522);
		assertEquals(877.7e3, db[0], 1e3);
		// The radian bearing is signed: a course west of south comes out near -1.977 rad, which is
		// -113.26 degrees, and adding 360 gives the compass value 246.74.
		assertEquals(246.74, Math.toDegrees(db[1]) + 360, 0.01);
		// The cosine-law result must agree with the other formula to within a metre.
		assertEquals(db[0], GeoUtils.distanceCoslaw(52.5200, 13.4050, 48.8566, 2.3522), 1.0);
		// radians clockwise from north
		assertEquals(Math.PI / 2, GeoUtils.distanceAndBearing(0, 0, 0, 1)[1], 1e-9);
		assertEquals(-Math.PI / 2, GeoUtils.distanceAndBearing(0, 1, 0, 0)[1], 1e-9);
		assertEquals(0, GeoUtils.distanceAndBearing(10, 10, 11, 10)[1], 1e-9);
		// compass degrees 0..360
		assertEquals(180, GeoUtils.bearing(10, 10, 0, 10), 1e-9);
		assertEquals(270, GeoUtils.bearing(0, 1, 0, 0), 1e-9);
		// equal points give 0, not NaN; the Vector2d overload reads x as lon
		Location loc = new Location(48.1, 17.1, 0, 5, 0, 0);
		assertEquals(0, GeoUtils.distanceCoslaw(loc, loc), 0);
		assertEquals(0, GeoUtils.distanceCoslaw(new Vector2d(17.1, 48.1), loc), 1e-6);
	}

	@Test
	public void distanceAndSpeed() {
		Location older = new Location(48.0, 17.0, 0, 5, 0, 0);
		Location newer = new Location(48.001, 17.0, 0, 5, 0, 0);
		older.ts = 1000;
		// Timestamps 10,000 apart make the expected speed the distance divided by 10, so ts counts
		// milliseconds and the speed is per second.
		newer.ts = 11000;
		double[] ds = GeoUtils.distanceAndSpeed(newer, older);
		assertEquals(0.001 * M_PER_DEG, ds[0], 1e-3);
		assertEquals(0.001 * M_PER_DEG / 10, ds[1], 1e-4);
		// no time passed: the speed is unknown
		newer.ts = older.ts;
		assertTrue(Double.isNaN(GeoUtils.distanceAndSpeed(newer, older)[1]));
	}

	@Test
	public void unitConversions() {
		assertEquals(36.0, GeoUtils.mpsToKmh(10), 1e-9);
		// 10 m/s is 36,000 m per hour, and 36,000 / 1609.344 is about 22.369.
		assertEquals(22.369, GeoUtils.mpsToMph(10), 1e-3);
		assertEquals(1609.344, GeoUtils.milesToMeters(1), 1e-9);
		assertEquals(3.2808, GeoUtils.metersToFeet(1), 1e-4);
	}
}
