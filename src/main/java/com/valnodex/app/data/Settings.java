/*
 * Models the user's preferences and supplies their defaults: setDefault resets every field, while
 * setNullsToDefault fills only the missing ones and keeps those already set.
 */
package com.valnodex.app.data;

import com.valnodex.app.Config;

/**
 * The user's settings. Stored on the server as JSON (NetUtils.saveSettings) and given back at
 * login, where fields missing from the stored JSON are filled in by setNullsToDefault.
 */
public class Settings {

    /** null: no vehicle */
    public Integer defaultVehicleId;
    public String defaultVehicle;
    public Boolean isDebug;
    public Boolean showDisclaimer;
    /** metres */
    public Integer startpointDistanceMin;
    /** metres */
    public Integer startpointMetersMovedMax;
    /** milliseconds */
    public Integer startpointMetersMovedTime;

    public Settings() {
    }

    /**
     * Resets every field, the vehicle included, which becomes null; startpointDistanceMin takes
     * Config.STARTPOINT_DISTANCE_MIN, 20 m.
     */
    public void setDefault() {
        defaultVehicleId = null;
        defaultVehicle = null;
        isDebug = false;
        showDisclaimer = true;
        startpointDistanceMin = Config.STARTPOINT_DISTANCE_MIN;
        startpointMetersMovedMax = 3;
        startpointMetersMovedTime = 2000;
    }

    public void setNullsToDefault() {
        // The defaults come from a fresh instance, so setDefault is the only place they are
        // defined.
        Settings d = new Settings();
        d.setDefault();
        // The vehicle fields are not touched here, so a missing vehicle stays null, which already
        // means no vehicle.
        if (isDebug == null) isDebug = d.isDebug;
        if (showDisclaimer == null) showDisclaimer = d.showDisclaimer;
        if (startpointDistanceMin == null) startpointDistanceMin = d.startpointDistanceMin;
        if (startpointMetersMovedMax == null) startpointMetersMovedMax = d.startpointMetersMovedMax;
        if (startpointMetersMovedTime == null) startpointMetersMovedTime = d.startpointMetersMovedTime;
    }
}
