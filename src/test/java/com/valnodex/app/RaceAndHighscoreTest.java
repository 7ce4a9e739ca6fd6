package com.valnodex.app;

import static com.valnodex.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.JsonValue;
import com.valnodex.app.data.Settings;
import com.valnodex.app.data.Track;
import com.valnodex.app.screens.*;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.S;
import com.valnodex.stub.GameServerStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Issue 7, jobs 7, 10, 11 and 12: profile, track race, acceleration and highscores, through the running game. */
public class RaceAndHighscoreTest {

    /**
     * Start point of the current test's tracks and of every fix sent through at; each test sets
     * them before racer and track.
     */
    private static double lat, lon;
    /**
     * Vehicle inserted by the latest racer call; postTime sends it, so stored times belong to the
     * most recently set up user.
     */
    private static int vehicleId;

    /** A registered user past the first screens, with coins and a car as default vehicle; returns the session. */
    private static String racer(String name, int coins) throws Exception {
        String session = register(name);
        GameServerStandIn.User u = server.user(name);
        u.disclaimerAccepted = u.welcomeReceived = u.newsSeen = true;
        u.raceCoins = coins;
        // From here on the direct requests act as this user.
        NetUtils.setSession(session);
        // The returned vehicle_id is kept in the static field because postTime needs it later.
        vehicleId = send(args("q", "vehicle_main_info", "vehicle_type_code", "car", "vehicle_brand_code", "Audi", "vehicle_model_code", "A3"), 1, Api.INSERT)
                .json.get("data").getInt("vehicle_id");
        // Default settings with only the vehicle changed are saved, so the game starts with this
        // car selected.
        Settings s = new Settings();
        s.setDefault();
        s.defaultVehicleId = vehicleId;
        send(NetUtils.saveSettings(s));
        return session;
    }

    /** Saves, as TrackSaveScreen does, a straight track of 450 m north from lat/lon; returns its id. */
    private static int track(String code) throws Exception {
        ArrayList<double[]> recorded = new ArrayList<double[]>();
        // Ten points 50 m apart: i = 0 is the start and i = 9 lies 450 m north; metres are divided
        // by METERS_PER_DEGREE to become degrees of latitude, with the longitude unchanged.
        for (int i = 0; i < 10; i++) recorded.add(new double[] {lat + i * 50 / GeoUtils.METERS_PER_DEGREE, lon});
        // The path, start point and checkpoints come from the same Track helpers the game uses, so
        // the stored track matches one recorded in the app.
        ArrayList<double[]> path = Track.adjustRecordedPath(recorded);
        send(args("q", "track", "track_code", code, "track_path", path, "track_startpoint", Track.getStartpoint(recorded),
                "track_checkpoints", Track.autoGenerateCheckpoints(path), "locale_code", "en_US"), 1, Api.INSERT);
        // The id is found again by searching near lat and lon for the unique code and taking the
        // first row; a code shared with another nearby track could return that track's id.
        return send(args("q", "race_track_selection", "lat", lat, "lon", lon, "track_filter", "{\"search\":\"" + code + "\"}"), 2, Api.DATA)
                .json.get("data").get(0).getInt("track_id");
    }

    /** The game started with session, at the main menu with the user's data. */
    private static void play(String session) throws Exception {
        launch(session);
        waitForScreen(MainMenuScreen.class);
        // Reaching MainMenuScreen is not enough: the test also waits until the user data and its
        // coin balance have loaded.
        waitFor("user data", () -> RaceApp.userData != null && RaceApp.userData.raceCoinBalance != null);
    }

    private static void postTime(int trackId, long millis) throws Exception {
        send(args("q", "track_time", "vehicle_id", vehicleId, "track_id", trackId, "track_time", millis), 1, Api.INSERT);
    }

    private static int streetCredRank() throws Exception {
        return send(args("q", "userdata"), 5, Api.DATA).json.get("data").getInt("streetcred_balance_rank");
    }

    /** A fix metres north of the start. */
    private static void at(double meters) {
        // The same metres-to-degrees step as track, so at(450) lies on the track's last recorded
        // point.
        fix(lat + meters / GeoUtils.METERS_PER_DEGREE, lon, 0, 0);
    }

    private static Button button(Actor a) {
        while (!(a instanceof Button)) a = a.getParent();
        return (Button) a;
    }

    private static void menu(String... captions) {
        for (String caption : captions) {
            // Each caption is waited for before the tap because the next menu only appears after
            // the screen change.
            waitForText(caption);
            tap(find(ScreenButton.class, caption));
        }
    }

    /** The time on a finished screen, "Your time:  m:ss.mmm", in milliseconds. */
    private static long shownMillis() {
        String t = find(Label.class, S.exprYourTime + ":").getText().toString();
        // For "Your time:  1:02.345" the part after the first colon is split at ':' and '.' into
        // 1, 02 and 345, giving 60000 + 2000 + 345 = 62345 ms; the last part is read as
        // milliseconds, so it must have three digits.
        String[] p = t.substring(t.indexOf(':') + 1).trim().split("[:.]");
        return Long.parseLong(p[0]) * 60000 + Long.parseLong(p[1]) * 1000 + Long.parseLong(p[2]);
    }

    /** From StartingPointDirectionScreen at the start: the bullseye, then the lights. */
    private static void startLights() {
        waitForScreen(StartingPointDirectionScreen.class);
        waitFor("bullseye", () -> shows("button-bullseye"));
        tap(find(Image.class, "button-bullseye"));
        waitForScreen(RaceLightsScreen.class);
    }

    /** From RaceLightsScreen: waits for "Go!" and moves 25 m until the race screen shows. */
    private static void driveOffAtGreen() {
        waitForText(S.go);
        // A fix 25 m north is sent on every poll until RaceScreen opens, so the departure is
        // registered at the first fix after green.
        waitFor("driving off at green", () -> {
            at(25);
            return game.getScreen() instanceof RaceScreen;
        });
    }

    /** From RacePreTriggerScreen, standing still: the start button, then the lights up to "Steady". */
    private static void accelerationLightsToSteady() {
        waitForScreen(RacePreTriggerScreen.class);
        // The check button appears only once standing still is accepted, so it is waited for, not
        // assumed.
        waitFor("standing still allows the start", () -> shows("button-check"));
        tap(find(Image.class, "button-check"));
        waitForScreen(RaceTriggerScreen.class);
        waitForText(S.steady);
    }

    /** Taps the finished screen's image and waits for the street cred change, balance and rank. */
    private static void streetCred(int gained, int balance) throws Exception {
        tap(find(Image.class, "happyman"));
        waitForScreen(StreetCredChangeScreen.class);
        // The rank is fetched after the screen opens so it reflects the race just finished.
        int rank = streetCredRank();
        for (String text : new String[] {S.streetCredIncrease(gained), S.newStreetCredBalance(balance), S.streetCredRank(rank)}) waitForText(text);
    }

    @Test
    public void trackRaceUploadsTheShownTimeAndMovingOffBeforeGreenAborts() throws Exception {
        String name = unique("racer"), code = unique("Sprint");
        lat = 46.10;
        lon = 9.10;
        String session = racer(name, 500);
        int trackId = track(code);
        play(session);
        // A fix at the start lets the track selection list the new track as near.
        at(0);
        menu(S.menuRace, S.wordTrack);
        waitForScreen(TrackSelectScreen.class);
        waitForText(code);
        tap(button(find(Label.class, code)));
        waitForScreen(TrackInfoScreen.class);
        waitFor("track info", () -> shows("button-checkered"));
        // Only the request loading the track for the race fails, so the connection error shows;
        // offline is reset before the check button retries the load.
        offline = r -> r.getContent().contains("track_data_for_race");
        tap(find(ImageButton.class, "button-checkered"));
        waitForText(S.exprCouldNotConnectToServer);
        offline = r -> false;
        tap(find(ImageButton.class, "button-check")); // loads the track again
        startLights();
        // Moving 30 m away during the lights must abort the start.
        at(30);
        waitForScreen(RaceAbortScreen.class);
        assertTrue(shows(S.exprMovedAwayFromStartingPoint));

        tap(find(ImageButton.class, "button-check"));
        waitForScreen(TrackSelectScreen.class);
        at(0);
        waitForText(code);
        // The first child of the row's container is its start button, which goes straight to the
        // start, unlike tapping the row itself.
        tap(((Group) find(Label.class, code).getParent().getParent()).getChildren().first()); // the row's start button
        startLights();
        // 150 pumps at the default 1/30 s delta are 5 s of game time; resizing to swapped
        // dimensions and back checks that the countdown survives a rotation.
        for (int i = 0; i < 150; i++) pump(); // 5 s into the countdown the device is turned and back
        game.resize(HEIGHT, WIDTH);
        game.resize(WIDTH, HEIGHT);
        driveOffAtGreen();
        // Fixes at 12.5, 37.5 up to 462.5 m: 19 steps of 25 m that cover the whole track and end
        // beyond its 450 m length.
        for (double m = 12.5; m < 470; m += 25) at(m);
        waitForScreen(RaceFinishedScreen.class);
        waitForText(S.youMadeTheNthBestTime(1));
        JsonValue times = send(args("q", "highscore", "t", "track", "track_id", trackId), 6, Api.DATA).json.get("data");
        assertEquals(1, times.size);
        assertEquals(shownMillis(), times.get(0).getLong("track_time"));
        assertEquals(400, server.user(name).raceCoins); // the aborted start was the free first one
        streetCred(100, 100);

        tap(find(ImageButton.class, "back")); // a race whose time can't be uploaded says so
        menu(S.menuRace, S.wordTrack);
        at(0);
        waitForText(code);
        tap(((Group) find(Label.class, code).getParent().getParent()).getChildren().first());
        startLights();
        driveOffAtGreen();
        // Only the time upload fails, so the race itself runs normally and the finished screen
        // reports the connection error.
        offline = r -> r.getContent().contains("track_time");
        for (double m = 12.5; m < 470; m += 25) at(m);
        waitForScreen(RaceFinishedScreen.class);
        waitForText(S.exprCouldNotConnectToServer);
    }

    @Test
    public void accelerationMovingOffAtGreenShowsTheTimeRankAndStreetCredAndMovingOffBeforeGreenAborts() throws Exception {
        String name = unique("sprinter");
        lat = 46.20;
        lon = 9.20;
        play(racer(name, 100));
        for (int i = 0; i < 3; i++) at(0); // a good GPS connection
        menu(S.menuRace, S.wordAcceleration, "0-100 [km/h]");
        accelerationLightsToSteady();
        at(30);
        waitForScreen(RaceAbortScreen.class);
        assertTrue(shows(S.exprMovedAwayFromStartingPoint));

        tap(find(Image.class, "button-check"));
        waitForScreen(TrackSelectScreen.class);
        tap(find(ImageButton.class, "back"));
        waitForScreen(RaceTypeSelectScreen.class);
        for (int i = 0; i < 3; i++) at(0);
        menu(S.wordAcceleration, "0-100 [km/h]");
        accelerationLightsToSteady();
        // A fix at the start is sent on every poll until Go! shows, so green comes while fixes are
        // arriving.
        waitFor("green at a fix", () -> {
            at(0);
            return shows(S.go);
        });
        // The timestamp at green is the reference for the wall-clock time used below.
        long go = game.timestampAtIndex(0);
        delta = 0.25f; // game time runs with the clock: a fix and a frame every 250 ms
        // At most 24 steps of 250 ms, about 6 s; with distance 4t², 100 km/h (27.8 m/s) is reached
        // at 8 m/s² after about 3.5 s, some 48 m out.
        for (int i = 0; i < 24 && !(game.getScreen() instanceof RaceFinishedScreenNew); i++) {
            Thread.sleep(250);
            double t = (System.currentTimeMillis() - go) / 1000.0;
            at(4 * t * t); // 8 m/s² from green: past the 10 m start radius before the acceleration screen opens
        }
        // delta goes back to the default so later frames are not 250 ms long.
        delta = 1 / 30f;
        waitForScreen(RaceFinishedScreenNew.class);
        waitForText(S.youMadeTheNthBestTime(1));
        long shown = shownMillis();
        // The shown time must lie between the two latest fix timestamps measured from green, with
        // 50 ms allowed below the earlier one.
        assertTrue(shown + " ms", shown >= game.timestampAtIndex(1) - go - 50 && shown <= game.timestampAtIndex(0) - go);
        Label rank = find(Label.class, S.youMadeTheNthBestTime(1));
        // A single glyph run means the rank text fits on one line.
        assertEquals("the rank text's lines", 1, rank.getGlyphLayout().runs.size);
        streetCred(100, 100);
        assertEquals(100, server.user(name).streetCred);
        // 100 coins at the start and 0 left: the completed start used up the whole balance.
        assertEquals(0, server.user(name).raceCoins); // the aborted start was the free first one
    }

    @Test
    public void profileShowsTheUsersFiguresAfterARace() throws Exception {
        String name = unique("veteran"), code = unique("Circuit");
        lat = 46.30;
        lon = 9.30;
        String session = racer(name, 250);
        // One stored time of 61000 ms should show as one finished race and 61 seconds of racing.
        postTime(track(code), 61000);
        int rank = streetCredRank();
        play(session);
        menu(S.menuProfile);
        waitForScreen(ProfileScreen.class);
        waitForText(name);
        // Each text is asserted on its own so a failure names the missing one.
        for (String text : new String[] {S.streetCred(100), S.ranked(rank), S.raceCoins(250), S.tracksCreated(1), S.racesFinished(1),
                S.timeSpentRacing(61), "Audi A3", code, S.vehiclesInGarage(1)}) assertTrue(text, shows(text));
        assertFalse(shows(S.exprNoRaceYet));

        // With the profile request refused, the screen must show its warning icon; the key is
        // removed in finally.
        server.refuse.put("data?profile", 500);
        try {
            tap(find(ImageButton.class, "back"));
            menu(S.menuProfile);
            waitFor("the error icon", () -> shows("button-warning"));
        } finally {
            server.refuse.remove("data?profile");
        }
    }

    @Test
    public void highscoresRankStreetCredListNearTracksAndOneTracksTimesAndFilterBySearchText() throws Exception {
        String rival = unique("rival"), name = unique("chaser"), oval = unique("Oval"), ring = unique("Ring");
        lat = 46.40;
        lon = 9.40;
        // The rival is set up first and drives the faster 50000 ms; the second user's 70000 ms on
        // the same track comes later.
        racer(rival, 0);
        int ovalId = track(oval);
        track(ring);
        postTime(ovalId, 50000);
        String session = racer(name, 0);
        postTime(ovalId, 70000);
        int rank = streetCredRank();
        play(session);
        at(0);
        menu(S.menuHighscores, S.menuHighscoresStreetCred);
        waitForScreen(HighscoresStreetCredScreen.class);
        // The user's name must appear twice: once in the ranking list and once in the own row
        // below it.
        waitFor("ranking and the user's row", () -> shows(rival) && Collections.frequency(texts(), name) == 2);
        List<String> texts = texts();
        assertTrue(texts.indexOf(rival) < texts.indexOf(name)); // 100 before 90 street cred
        assertEquals(rank + ".", texts.get(texts.lastIndexOf(name) - 1)); // the user's own row, below the list
        assertEquals("90", texts.get(texts.lastIndexOf(name) + 1));

        tap(find(ImageButton.class, "back"));
        waitForScreen(HighscoresMenuScreen.class);
        menu(S.menuHighscoresTracktimes);
        waitForScreen(HighscoresTracktimesScreen.class);
        waitFor("tracks near", () -> shows(oval) && shows(ring));
        // The second track has no time yet, hence the no-record text next to the first track's
        // best time.
        assertTrue(shows(S.formatMillis(50000)) && shows(rival) && shows(S.exprNoRecordYet));

        tap(find(ImageButton.class, "magnifier"));
        waitForScreen(TrackFilterScreen.class);
        // The search text comes through the mocked text input and is applied with the please-tap
        // button.
        textInput(oval);
        tap(find(TextButton.class, S.exprPleaseTap));
        waitForText(oval);
        tap(find(ImageButton.class, "button-check"));
        waitForScreen(HighscoresTracktimesScreen.class);
        waitForText(oval);
        assertFalse(shows(ring));

        tap(button(find(Label.class, oval)));
        waitForScreen(HighscoresTrackScreen.class);
        waitFor("the track's times", () -> shows(name));
        texts = texts();
        // Each user's time row reads place, name and time in that order, so neighbours in the
        // label list are compared.
        assertEquals("1.", texts.get(texts.indexOf(rival) - 1));
        assertEquals(S.formatMillis(50000), texts.get(texts.indexOf(rival) + 1));
        assertEquals("2.", texts.get(texts.indexOf(name) - 1));
        assertEquals(S.formatMillis(70000), texts.get(texts.indexOf(name) + 1));
    }

    @Test
    public void highscoreListsTellAFailedOrRefusedPageAndLeadBack() throws Exception {
        String oval = unique("Oval");
        lat = 46.50;
        lon = 9.50;
        String session = racer(unique("reader"), 0);
        track(oval);
        play(session);
        at(0);
        // Every highscore request fails on the device, so the street-cred list shows the
        // connection error and its check button leads back to the highscore menu.
        offline = r -> r.getContent().contains("highscore");
        menu(S.menuHighscores, S.menuHighscoresStreetCred);
        waitForText(S.exprCouldNotConnectToServer);
        tap(find(ImageButton.class, "button-check"));
        waitForScreen(HighscoresMenuScreen.class);

        offline = r -> false;
        menu(S.menuHighscoresTracktimes);
        waitForText(oval);
        // A 500 for the track's times must show the HTTP error; clear in finally drops every
        // refused key at once.
        server.refuse.put("data?highscore", 500);
        try {
            tap(button(find(Label.class, oval)));
            waitForText(S.httpErrorWithCode(500)); // not a crash on the missing data
        } finally {
            server.refuse.clear();
        }
        tap(find(ImageButton.class, "button-check"));
        waitForScreen(HighscoresTracktimesScreen.class);
        waitForText(oval);
        // Failing the same page offline must also show an error and lead back to the track list.
        offline = r -> r.getContent().contains("highscore");
        tap(button(find(Label.class, oval)));
        waitForText(S.exprCouldNotConnectToServer);
        tap(find(ImageButton.class, "button-check"));
        waitForScreen(HighscoresTracktimesScreen.class);
    }

    private static List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (Label l : all(Label.class)) texts.add(l.getText().toString());
        return texts;
    }
}
