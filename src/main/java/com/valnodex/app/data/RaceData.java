/*
 * Carries one run's setup, the speed and distance limits the server sets for its start, trigger
 * and finish, and the fixes and timing gathered during the run. All fields are public and are
 * filled in from outside; the constructor sets only the identifying ones.
 */
package com.valnodex.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One race run that is not tied to a track's path, such as an acceleration from 0 to 100 km/h.
 * The limits come from the server's race_data answer; the run data is filled in while racing.
 */
public class RaceData {

    public enum TYPE {ACCELERATION}

    public enum TRIGGER {LIGHTS}

    public String code;
    public TYPE type;
    public TRIGGER trigger;
    public String direction;
    public String start;
    public Integer trackId;
    public int nLaps;

    /** null: the race may start anywhere */
    public Location startPoint;
    public Location initialLocation;

    // from the server
    public Integer raceId;
    public int raceFee;
    public Double startMaxSpeed, startMinSpeed;
    public Double triggerMaxSpeed, triggerMinSpeed;
    public Double finishMaxSpeed, finishMinSpeed;
    public Integer startMaxDistanceFromStartpoint, startMinDistanceFromStartpoint;
    public Integer triggerMaxDistanceFromStartpoint, triggerMinDistanceFromStartpoint;

    // run data
    public List<Location> fullLocationData = new ArrayList<Location>();
    /** null until GO */
    public Long startTs;
    /** milliseconds */
    public long totalTime;

    /**
     * Every limit and raceId stay null, nLaps and raceFee stay 0, startTs stays null, and
     * fullLocationData starts as an empty list ready for appends.
     */
    public RaceData(String code, TYPE type, TRIGGER trigger) {
        this.code = code;
        this.type = type;
        this.trigger = trigger;
    }
}
