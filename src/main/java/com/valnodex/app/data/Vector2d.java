/*
 * Provides a mutable two-component vector: set, normalize and mul change the vector itself and
 * return it for chaining, while diff, cross and dot leave their arguments untouched.
 */
package com.valnodex.app.data;

/**
 * A 2d vector of doubles. For coordinates x = lon, y = lat.
 */
public class Vector2d {
    public double x, y;

    public Vector2d() {
    }

    public Vector2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2d set(double x, double y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2d normalize() {
        double len = Math.sqrt(x * x + y * y);
        // A zero vector is left as it is instead of turning into NaN.
        if (len != 0) {
            x /= len;
            y /= len;
        }
        return this;
    }

    public Vector2d mul(double s) {
        x *= s;
        y *= s;
        return this;
    }

    /** a - b, as a new vector */
    public static Vector2d diff(Vector2d a, Vector2d b) {
        return new Vector2d(a.x - b.x, a.y - b.y);
    }

    public static double cross(Vector2d a, Vector2d b) {
        // Positive when b turns counterclockwise from a with y pointing up, negative when it turns
        // clockwise, zero when the two are parallel.
        return a.x * b.y - a.y * b.x;
    }

    public static double dot(Vector2d a, Vector2d b) {
        return a.x * b.x + a.y * b.y;
    }
}
