/*
 * Prints to standard output the result of GeoUtils.bearing for the fixed arguments 10, 10, 0, 10,
 * as a quick manual check.
 */
package com.valnodex.app.test;

import com.valnodex.app.util.GeoUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class TestClass {
	public static void main(String[] args) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		System.out.println(GeoUtils.bearing(10, 10, 0, 10));
	}
}
