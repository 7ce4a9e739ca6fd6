/*
 * Feeds simulated GPS fixes into RaceApp.updateLocation from a shared java.util.Timer.
 * restartTimer picks a SIM_MODE, prepares that mode's input (a path file or a circle centre) and
 * schedules the task built by getTimerTask. PATH tasks reschedule themselves one at a time, while
 * the other modes run at a fixed rate. All tasks share the static counter and position fields, so
 * each fix starts from what the previous task or mode left there.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Location;

import java.util.Timer;
import java.util.TimerTask;

public class SimUtils {

    // configuration
    public enum SIM_MODE {PATH, RANDOM, CIRCULAR, ACCELERATE}
    /**
     * Fixed start coordinates; getLocation returns a new Location with these latitude and
     * longitude values and the four remaining values zero.
     */
    public enum SIM_LOCATION {
        ALTWIESENSTRASSE(47.401818, 8.585829),
        GOOGLEPLEX(37.42203, -122.084186),
        HOCKENHEIMRING_STARTPOINT(49.329861, 8.564250);

        private final double lat;
        private final double lon;

        SIM_LOCATION(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public Location getLocation() { return new Location(lat, lon, 0, 0f, 0f, 0f); }
    }


    /**
     * Replaced by restartTimer after each cancel, because a cancelled Timer accepts no new tasks;
     * PATH tasks schedule their successor on whatever this field holds when they run.
     */
    public static Timer timer = new Timer();
    /**
     * Shared tick or line index: PATH uses it modulo the path length, CIRCULAR as its angle step
     * and ACCELERATE as its phase; only restartTimer and ACCELERATE reset it.
     */
    public static int counter = 0;

    // these values get passed along to the main game logic
    private static double lat = 0.0;
    /**
     * Last sent values; a mode that doesn't set a field resends what an earlier mode left there,
     * e.g. accuracy from CIRCULAR persists after switching to RANDOM.
     */
    private static double lon = 0.0;
    private static double alt = 0;
    private static float accuracy = 0;
    private static float speed = 0;
    private static float bearing = 0;

    private static double centerLat;
    private static double centerLon;

    private static SIM_MODE currentSimMode = SIM_MODE.CIRCULAR;
    private static String[] predefinedPath;

    /**
     * Splits the file text on S.NEWLINE into one record per element; the PATH task splits each
     * record on commas later.
     */
    private static void loadPath(FileHandle file) {
        predefinedPath = file.readString().split(S.NEWLINE);
    }

    public static void stopTimer() {
        timer.cancel();
    }

    /**
     * The old timer is cancelled and the mode set before the fresh Timer is created, so
     * getTimerTask builds a task for the new mode; in PATH mode interval is ignored and
     * initialDelay applies only to the first run.
     */
    public static void restartTimer(final RaceApp game, SIM_MODE simMode, long initialDelay, long interval) {
        counter = 0;  // get back to starting position

        timer.cancel();
        currentSimMode = simMode;

        switch (currentSimMode) {
            case PATH:
                loadPath(Gdx.files.internal("dev/track_time_31.txt"));
                break;
            case CIRCULAR:
                // game.lastLocation must be set before CIRCULAR starts, since the circle is drawn
                // around this point.
                centerLat = game.lastLocation.lat;
                centerLon = game.lastLocation.lon;
                break;
        }

        timer = new Timer();

        switch (currentSimMode) {
            case PATH:
                timer.schedule(getTimerTask(game), initialDelay);
                break;
            default:
                timer.scheduleAtFixedRate(getTimerTask(game), initialDelay, interval);
        }
    }


    /**
     * Here we can simulate moving around, by calculating and retrieving current coordinates
     * for the current simulation mode.
     */
    public static TimerTask getTimerTask(final RaceApp game) {
        TimerTask timerTask = null;

        switch (currentSimMode) {

            case PATH:
                // simulated locations in intervals
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        long delay = 300L;
                        // Post-increment leaves counter on the next record, which the timed cases
                        // peek at; the modulo loops the path back to its first line after the
                        // last.
                        String coords = predefinedPath[(counter++) % predefinedPath.length];
                        String[] valuesArr = coords.split(",");

                        // Records with a field count other than 2, 3 or 7 change nothing, so the
                        // previous fix is resent after the default delay. A non-numeric field
                        // throws NumberFormatException out of run, which ends the Timer thread and
                        // the chain.
                        switch (valuesArr.length) {
                            case 2:
                                // from untimed path where coordinates are at the same interval
                                lat = Double.parseDouble(valuesArr[0].trim());
                                lon = Double.parseDouble(valuesArr[1].trim());
                                break;
                            case 3:
                            {
                                // from timed path where timestamp, latitude, longitude (regarding GPS data)
                                long timestamp = Long.parseLong(valuesArr[0].trim());
                                lat = Double.parseDouble(valuesArr[1].trim());
                                lon = Double.parseDouble(valuesArr[2].trim());
                                // The gap to the next record's timestamp becomes the delay in
                                // milliseconds, e.g. 1000 then 1250 gives 250 ms; when the next
                                // stamp isn't later, as on wrapping to the first line, 10000 ms is
                                // used.
                                long timestampNext = Long.parseLong(predefinedPath[(counter) % predefinedPath.length].split(",")[0].trim());
                                if (timestampNext > timestamp)
                                    delay = timestampNext - timestamp;
                                else delay = 10000L;
                                break;
                            }
                            // Uses the same delay rule as the three-field case; only records of
                            // this form update altitude, accuracy, bearing and speed.
                            case 7:
                            {
                                // from timed path where timestamp, latitude, longitude, altitude, accuracy, bearing, speed (regarding GPS data)
                                long timestamp = Long.parseLong(valuesArr[0].trim());
                                lat = Double.parseDouble(valuesArr[1].trim());
                                lon = Double.parseDouble(valuesArr[2].trim());
                                alt = Double.parseDouble(valuesArr[3].trim());
                                accuracy = Float.parseFloat(valuesArr[4].trim());
                                bearing = Float.parseFloat(valuesArr[5].trim());
                                speed = Float.parseFloat(valuesArr[6].trim());
                                long timestampNext = Long.parseLong(predefinedPath[(counter) % predefinedPath.length].split(",")[0].trim());
                                if (timestampNext > timestamp)
                                    delay = timestampNext - timestamp;
                                else delay = 10000L;
                                break;
                            }
                        }

                        // update UI
                        game.updateLocation(lat, lon, alt, accuracy, bearing, speed);
                        // Chains the next run on the shared timer, which is why PATH starts as a
                        // one-shot task.
                        timer.schedule(getTimerTask(game), delay);
                    }
                };
                break;

            // Each tick offsets game.lastLocation by under 0.0005 degrees per axis, since (random
            // − 0.5) / 1000 lies in [−0.0005, 0.0005).
            case RANDOM:
                // random locations in intervals
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // random movements
                        lat = game.lastLocation.lat + (Math.random() - 0.5) / 1000;
                        lon = game.lastLocation.lon + (Math.random() - 0.5) / 1000;

                        // update UI
                        game.updateLocation(lat, lon, alt, accuracy, bearing, speed);
                    }
                };
                break;

            case CIRCULAR:
                // circular movements around center in intervals
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // 100 ticks make one circle; e.g. counter 25 gives zeta = π/2, so lat =
                        // centre + offset and lon = centre, a quarter turn from the start east of
                        // the centre.
                        double zeta = 2 * Math.PI * (counter++) / 100d;
                        double offset = 0.0019455d;
                        lat = centerLat + Math.sin(zeta) * offset;
                        lon = centerLon + Math.cos(zeta) * offset;
                        // Accuracy swings between 10 and 50 at 2.3 times the circle frequency, so
                        // its pattern differs from lap to lap.
                        accuracy = (float) (30 + 20 * Math.cos(zeta * 2.3));

                        // update UI
                        game.updateLocation(lat, lon, alt, accuracy, bearing, speed);
                    }
                };
                break;

            case ACCELERATE:
                // accelerating and deaccelerating movements in x-direction in intervals, everything else stays equal
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        lat = game.lastLocation.lat;  // constant y
                        // Phases by counter: ticks 0 to 9 jitter in longitude, 10 to 29 stand
                        // still, 30 to 200 move east with a growing step, and any value above 200
                        // jumps to a fixed SIM_LOCATION.
                        if (counter < 10) {
                            // random movements at the beginning
                            lon = game.lastLocation.lon + (Math.random() - 0.5) / 1000;
                        } else if (counter < 30) {
                            // no movements in between to clearly see start
                            lon = game.lastLocation.lon;
                        } else if (counter > 200) {
                            // change back to some other starting point and reset counter
                            lat = SIM_LOCATION.ALTWIESENSTRASSE.getLocation().lat;
                            lon = SIM_LOCATION.ALTWIESENSTRASSE.getLocation().lon;
                            // After the increment below, the next tick runs with counter 1, so the
                            // cycle restarts in the jitter phase.
                            counter = 0;
                        } else {
                            // The step is relative to the last location; e.g. counter 40 adds
                            // 0.0003 degrees and counter 200 adds 0.0051, so speed rises linearly.
                            lon = game.lastLocation.lon + (counter - 30) * 0.00003;
                        }

                        // update UI
                        game.updateLocation(lat, lon, alt, accuracy, bearing, speed);
                        counter++;
                    }
                };
                break;
        }

        return timerTask;
    }
}
