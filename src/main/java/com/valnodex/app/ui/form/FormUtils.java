/*
 * Holds fixed option tables for form pickers: twelve distance steps per unit system, four group
 * choices and four log levels. distances() and distancesRepr() pick a table from Config.IS_METRIC,
 * and each label array lines up index by index with its value array.
 */
package com.valnodex.app.ui.form;

import com.valnodex.app.Config;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.S;

public class FormUtils {
	public static Double[] distancesMetric = { 
		1000d, 
		2000d, 
		5000d, 
		10000d, 
		20000d, 
		50000d, 
		100000d, 
		200000d, 
		500000d, 
		1000000d, 
		2000000d, 
		5000000d };
	
	/**
	 * Filled once at class load from whole-mile counts through GeoUtils.milesToMeters.
	 */
	public static Double[] distancesImperial = {
		GeoUtils.milesToMeters(1), 
		GeoUtils.milesToMeters(2), 
		GeoUtils.milesToMeters(5), 
		GeoUtils.milesToMeters(10), 
		GeoUtils.milesToMeters(20), 
		GeoUtils.milesToMeters(50), 
		GeoUtils.milesToMeters(100), 
		GeoUtils.milesToMeters(200), 
		GeoUtils.milesToMeters(500), 
		GeoUtils.milesToMeters(1000), 
		GeoUtils.milesToMeters(2000), 
		GeoUtils.milesToMeters(5000) };
	
	public static String[] groupIds = { 
		"GROUP_USER", 
		"GROUP_TEAM", 
		"GROUP_FRIENDS", 
		"GROUP_ANYONE" 
	};
	
	/**
	 * Position i labels groupIds[i], so both arrays must keep the same order and length.
	 */
	public static String[] groupRepresentations = { 
		S.groupUser, 
		S.groupTeam, 
		S.groupFriends, 
		S.groupAnyone 
	};
	
	public static String[] logIds = {
		"LOG_DEBUG",
		"LOG_ERROR",
		"LOG_INFO",
		"LOG_NONE"
	};

	public static Double[] distances() {
		return distances(Config.IS_METRIC); 
	}
	
	public static String[] distancesRepr() {
		return distancesRepr(Config.IS_METRIC); 
	}
	
	/**
	 * Returns the shared static array itself, so writing into the result changes it for every
	 * caller.
	 */
	public static Double[] distances(boolean isMetric) {
		return isMetric ? distancesMetric : distancesImperial;
	}
	
	public static String[] distancesRepr(boolean isMetric) {
		return isMetric ? distancesMetricRepr() : distancesImperialRepr(); 
	}
	
	public static String[] distancesMetricRepr() {
		String[] ret = new String[distancesMetric.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = S.length(distancesMetric[i], true);
		}
		return ret;
	}
	
	public static String[] distancesImperialRepr() {
		String[] ret = new String[distancesImperial.length];
		for (int i = 0; i < ret.length; i++) {
			// The stored value is passed through GeoUtils.metersToFeet before formatting.
			ret[i] = S.lengthImperial(GeoUtils.metersToFeet(distancesImperial[i]), true);
		}
		return ret;
	}
}
