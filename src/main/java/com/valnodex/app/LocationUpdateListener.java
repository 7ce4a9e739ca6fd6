/*
 * A single-method callback that receives each new location fix.
 */
package com.valnodex.app;

import com.valnodex.app.data.Location;

/**
 * Notified by RaceApp.updateLocation of every new GPS fix.
 */
public interface LocationUpdateListener {
    void locationChanged(Location location);
}
