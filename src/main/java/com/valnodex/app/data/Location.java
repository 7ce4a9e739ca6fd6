/*
 * Holds one position fix with accuracy, heading and speed, and turns it into a lon/lat vector.
 */
package com.valnodex.app.data;

/**
 * One GPS fix. ts is the time the fix was taken, in milliseconds.
 */
public class Location {
    public double lat, lon, alt;
    /** metres */
    public float accuracy;
    /** GPS heading in degrees */
    public float bearing;
    public float speed;
    public long ts;

    public Location(double lat, double lon, double alt, float accuracy, float bearing, float speed) {
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.speed = speed;
        // Stamped when the object is built, so two fixes built in the same millisecond give
        // GeoUtils.distanceAndSpeed a NaN speed.
        this.ts = System.currentTimeMillis();
    }

    /** x = lon, y = lat */
    public Vector2d toVector2d() {
        return new Vector2d(lon, lat);
    }
}
