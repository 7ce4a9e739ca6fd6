/*
 * Holds the game's global settings as static fields, several of them changeable at run time, and
 * the file handles for the certificate, session cookie, registration marker and analytics log.
 */
package com.valnodex.app;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

/**
 * Static settings of the game. DebugScreen changes several of them at run time.
 * <p>
 * The file handles are built without Gdx.files, because RaceApp is constructed before the backend
 * sets it: the certificate is read from the classpath, the other files live in a data folder given
 * by the system property app.data.dir (default: .valnodex in the user's home).
 */
public class Config {

    public static int LOG_LEVEL = Application.LOG_DEBUG;
    public static boolean DEBUG_TABLES = false;
    public static boolean IS_METRIC = true;
    public static boolean IS_SIMULATED_GPS = true;
    public static boolean ALLOW_DEBUG_SCREEN = true;

    /** Radius of the start area in metres. */
    public static final int STARTPOINT_DISTANCE_MIN = 20;

    /**
     * Ends in a slash so the file names below can be appended directly; with no property set it is
     * the home directory followed by .valnodex/.
     */
    private static final String DATA_DIR = System.getProperty("app.data.dir", System.getProperty("user.home") + "/.valnodex") + "/";

    /**
     * The empty braces make an anonymous subclass, which is what reaches FileHandle's protected
     * constructor that takes a file type.
     */
    public static final FileHandle FH_CERT = new FileHandle("cert/api.crt", Files.FileType.Classpath) {};
    public static final FileHandle FH_COOKIE = new FileHandle(DATA_DIR + "session_cookie");
    public static final FileHandle FH_REGISTERED = new FileHandle(DATA_DIR + "registered");
    public static final FileHandle FH_LOG = new FileHandle(DATA_DIR + "analytics.log");
}
