/*
 * Drives the running game through its widgets to test the garage, recording and saving a track,
 * the track list and the track info screen, each test starting at the main menu under a fresh
 * unique user. TestSupport helpers tap widgets, wait for screens or texts and feed GPS fixes. The
 * server object keeps each user's settings and can refuse chosen requests with a status, while
 * offline picks requests by their content to fail their connection. Every refusal is removed in a
 * finally block, and offline is reset, so later steps see a working server.
 */
package com.valnodex.app;

import static com.valnodex.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.valnodex.app.screens.GarageScreen;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.screens.RaceTypeSelectScreen;
import com.valnodex.app.screens.TrackInfoScreen;
import com.valnodex.app.screens.TrackRecordScreen;
import com.valnodex.app.screens.TrackSaveScreen;
import com.valnodex.app.screens.TrackSelectScreen;
import com.valnodex.app.screens.VehicleSetupDetailsScreen;
import com.valnodex.app.screens.VehicleSetupTypeScreen;
import com.valnodex.app.shop.ShopScreen;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.S;
import com.valnodex.stub.GameServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Issue 7, jobs 6, 8 and 9: the garage, recording and saving a track, the track list and track info. */
public class GarageAndTrackTest {

    private static void okay() {
        tap(find(ImageButton.class, "button-check")); // the topmost: a dialog's before the form's
    }

    @SuppressWarnings("unchecked")
    private static SelectBox<String> select(int i) {
        // The raw SelectBox class forces the unchecked cast; in the vehicle form, as the waits
        // below show, index 0 is the brand box and 1 the model box.
        return all(SelectBox.class).get(i);
    }

    /** From the main menu: Race, then Track. */
    private static void toTrackList() {
        tap(find(ScreenButton.class, S.menuRace));
        waitForScreen(RaceTypeSelectScreen.class);
        tap(find(ScreenButton.class, S.wordTrack));
        waitForScreen(TrackSelectScreen.class);
    }

    /** Taps the big button of TrackRecordScreen through GPS wait and start, feeds fixes east from lat/lon every 0.0001° (~7.5 m), taps stop. */
    private static void record(double lat, double lon, int fixes) {
        // One image serves as the start, confirm and stop button; each tap is followed by a wait
        // for the icon of the next state.
        Image big = find(Image.class, "button-bullseye");
        tap(big);
        waitFor("GPS connected", () -> shows("button-check"));
        tap(big);
        waitFor("recording", () -> shows("button-stop"));
        for (int i = 0; i < fixes; i++) fix(lat, lon + i * 0.0001, 90, 10);
        tap(big);
        waitForScreen(TrackSaveScreen.class);
    }

    /** The texts of the labels in or under a. */
    private static String texts(Actor a) {
        // Each label text ends in a bar, so a contains check cannot match across the join of two
        // labels.
        if (a instanceof Label) return ((Label) a).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) s.append(texts(c));
        return s.toString();
    }

    @Test
    public void addACarRefusesAYearOf1700AndMakesTheCarTheDefault() throws Exception {
        String name = unique("owner");
        atMainMenu(name);
        tap(find(ScreenButton.class, S.menuGarage));
        waitForScreen(GarageScreen.class);
        waitFor("empty garage", () -> shows("button-plus"));
        tap(find(ImageButton.class, "button-plus"));
        waitForScreen(VehicleSetupTypeScreen.class);
        tap(find(ScreenButton.class, S.vehicleCar));
        waitForScreen(VehicleSetupDetailsScreen.class);
        // Waits until the brand list has loaded, since selecting before the items arrive would
        // find nothing.
        waitFor("brands", () -> all(SelectBox.class).size() == 1 && select(0).getItems().contains("BMW", false));
        select(0).setSelected("BMW"); // fires the box's ChangeEvent, as a choice from its list does
        waitFor("models", () -> all(SelectBox.class).size() == 2 && select(1).getItems().contains("M3", false));
        select(1).setSelected("M3");
        okay();
        waitForText(S.dialogQuestionAddCustomInfo);
        // Read once the question appears, by which time the first vehicle has been made the
        // default.
        Integer id = RaceApp.settings.defaultVehicleId; // the first vehicle becomes the default
        assertNotNull(id);
        GameServerStandIn.User u = server.user(name);
        // Matches the JSON text the server stored, so it also proves the settings were sent.
        waitFor("default saved", () -> u.settings != null && u.settings.contains("\"defaultVehicleId\":" + id));

        okay();
        waitFor("custom info form", () -> all(TextField.class).size() == 3);
        List<TextField> f = all(TextField.class); // version, year, nickname
        type(f.get(1), "1700");
        okay();
        assertTrue(shows(S.exprPleaseEnterValidYear));
        assertEquals(Color.RED, f.get(1).getColor());
        // Dismisses the error message and returns to the form.
        okay();
        type(f.get(1), "2010");
        type(f.get(2), "Blue");
        okay();
        waitForScreen(GarageScreen.class);
        waitForText(S.wordBaujahr + " 2010");
        assertTrue(shows("BMW") && shows("M3") && shows(S.wordNickname + ": Blue"));
        List<CheckBox> radios = all(CheckBox.class);
        // A single radio button, checked, shows that the new car is the garage's default.
        assertEquals(1, radios.size());
        assertTrue(radios.get(0).isChecked());
    }

    @Test
    public void garageAndVehicleSetupShowTheirErrorsAndLeadBackToTheGarage() throws Exception {
        atMainMenu(unique("stranded"));
        // Only requests whose content contains garage fail to connect, so the garage shows its
        // error view.
        offline = r -> r.getContent().contains("garage");
        tap(find(ScreenButton.class, S.menuGarage));
        waitFor("the error view", () -> shows("button-warning"));
        tap(find(ImageButton.class, "back"));
        waitForScreen(MainMenuScreen.class);
        // From here only requests containing brands fail to connect; the garage itself is refused
        // with 500, and after that the vehicle form cannot load its brand list.
        offline = r -> r.getContent().contains("brands");
        server.refuse.put("data?garage", 500);
        try {
            tap(find(ScreenButton.class, S.menuGarage));
            waitForText(S.httpErrorWithCode(500));
        } finally {
            // Removed in finally so a failed wait does not leave the refusal in place for later
            // steps and tests.
            server.refuse.remove("data?garage");
        }
        // Dismissing the 500 error still leaves the garage showing, empty.
        okay();
        waitFor("empty garage", () -> shows("button-plus"));
        tap(find(ImageButton.class, "button-plus"));
        waitForScreen(VehicleSetupTypeScreen.class);
        tap(find(ScreenButton.class, S.vehicleCar));
        waitForText(S.exprCouldNotConnectToServer);
        okay();
        // A failed brand load leads back to the garage instead of leaving the form open.
        waitForScreen(GarageScreen.class);

        // Connections work again, so this round fails only at the server's insert.
        offline = r -> false;
        server.refuse.put("insert?vehicle_main_info", 500);
        try {
            waitFor("empty garage", () -> shows("button-plus"));
            tap(find(ImageButton.class, "button-plus"));
            waitForScreen(VehicleSetupTypeScreen.class);
            tap(find(ScreenButton.class, S.vehicleCar));
            waitFor("brands", () -> all(SelectBox.class).size() == 1 && select(0).getItems().contains("BMW", false));
            select(0).setSelected("BMW");
            waitFor("models", () -> all(SelectBox.class).size() == 2 && select(1).getItems().contains("M3", false));
            select(1).setSelected("M3");
            okay();
            // Adding the vehicle is refused with 500, and dismissing that error returns to the
            // garage.
            waitForText(S.httpErrorWithCode(500));
        } finally {
            server.refuse.remove("insert?vehicle_main_info");
        }
        okay();
        waitForScreen(GarageScreen.class);
    }

    @Test
    public void recordedTrackNeedsANameAndIsSavedTooShortOneIsRefused() throws Exception {
        String track = unique("Ring");
        double lat = 47.45, lon = 8.60;
        atMainMenu(unique("recorder"));
        toTrackList();
        tap(find(ImageButton.class, "button-plus"));
        waitForScreen(TrackRecordScreen.class);
        record(lat, lon, 20);
        ArrayList<double[]> path = new ArrayList<double[]>();
        for (int i = 0; i < 20; i++) path.add(new double[] {lat, lon + i * 0.0001});
        // The expected text is computed with Track.getTrackLength from the same 20 points, about
        // 143 m, so the length shown must come from every fix.
        assertTrue(shows(S.trackWithLengthRecorded(com.valnodex.app.data.Track.getTrackLength(path)))); // every fix kept

        okay(); // no name yet
        assertTrue(shows(S.dialogMessageForgotTrackName));
        okay();
        type(all(TextField.class).get(0), track);
        // The first save is refused with 500, the second fails on its connection, and only the
        // third succeeds.
        server.refuse.put("insert?track", 500);
        try {
            okay();
            waitForText(S.httpErrorWithCode(500));
        } finally {
            server.refuse.remove("insert?track");
        }
        okay(); // the form again, with the name
        // The save request is recognised by track_checkpoints in its content.
        offline = r -> r.getContent().contains("track_checkpoints");
        okay();
        waitForText(S.exprCouldNotConnectToServer);
        offline = r -> false;
        // One tap dismisses the connection error and the next submits the form again.
        okay();
        okay();
        waitForScreen(TrackSelectScreen.class);
        waitForText(track); // listed from the stand-in, near the last fix

        tap(find(ImageButton.class, "button-plus"));
        waitForScreen(TrackRecordScreen.class);
        // Three fixes span about 15 m, which the save screen refuses as too short, with no name
        // field offered.
        record(lat, lon, 3);
        assertTrue(shows("too short"));
        assertEquals(0, all(TextField.class).size());
        okay(); // records again
        waitForScreen(TrackRecordScreen.class);
    }

    @Test
    public void trackListShowsDistanceAndFeeStartNeedsVehicleAndCoinsInfoShowsLengthAndRecord() throws Exception {
        // The long name checks that a label too wide for its row scrolls.
        String name = unique("lister"), track = unique("Loop") + " round the old town, over the river and back along the ring road";
        double lat = 47.30, lon = 8.40;
        atMainMenu(name);
        ArrayList<double[]> path = new ArrayList<double[]>(); // 0.002° north: 222 m
        for (int i = 0; i < 3; i++) path.add(new double[] {i * 0.001, 0});
        // Inserted directly rather than recorded: the path is given as offsets from the start
        // point, and checkpoint 1 is its middle point.
        send(args("q", "track", "track_code", track, "track_path", path, "track_startpoint", new double[] {lat, lon},
                "track_checkpoints", new Integer[] {1}, "locale_code", "en_US"), 1, Api.INSERT);
        // Set before the list loads, so the distance shown is measured from this fix.
        fix(lat - 0.001, lon, 0, 0); // 111 m south of its start
        toTrackList();
        waitForText(track);
        game.resize(HEIGHT, WIDTH); // turned and back: the rows are built anew
        game.resize(WIDTH, HEIGHT);
        // hasActions shows that the label got a scrolling action again after the rows were
        // rebuilt.
        assertTrue("the long name scrolls", find(Label.class, track).hasActions());
        Button info = find(Button.class, track);
        String row = texts(info);
        // The row holds the 111 m distance and the note that a first race costs nothing.
        assertTrue(row, row.contains(S.distance(111)) && row.contains(S.exprFirstRaceFree));
        // The first child of the row's parent is its start button; with no default vehicle it
        // opens a dialog that leads to the garage.
        tap(((Group) info.getParent()).getChildren().first()); // start: no vehicle yet
        assertTrue(shows(S.dialogTitleNoVehicle));
        tap(find(ImageButton.class, "button-garage"));
        waitForScreen(GarageScreen.class);

        // a vehicle, a first (free) race started and a time set on the track
        TestSupport.Reply r = send(args("q", "vehicle_main_info", "vehicle_type_code", "car", "vehicle_brand_code", "Audi", "vehicle_model_code", "A3"), 1, Api.INSERT);
        // Set directly so the next start finds a vehicle without a trip through the garage
        // screens.
        RaceApp.settings.defaultVehicleId = r.json.get("data").getInt("vehicle_id");
        r = send(args("q", "race_track_selection", "lat", lat, "lon", lon, "track_filter", "{\"search\":\"" + track + "\"}"), 2, Api.DATA);
        int trackId = r.json.get("data").get(0).getInt("track_id");
        // Starting a first race uses up the free start, so the fee shown afterwards is 100 coins.
        send(args("q", "race_start", "track_id", trackId), 1, Api.MANAGE);
        // 83456 ms is the time expected back as the track record on the info screen.
        send(args("q", "track_time", "track_id", trackId, "track_time", 83456), 1, Api.INSERT);
        tap(find(ImageButton.class, "back"));
        toTrackList();
        waitForText(track);
        info = find(Button.class, track);
        assertTrue(texts(info).contains(S.raceCoins(100)));
        // Only the track info request fails, so the list itself still loads.
        offline = q -> q.getContent().contains("track_info");
        tap(info);
        waitForText(S.exprCouldNotConnectToServer);
        offline = q -> false;
        okay();
        waitForScreen(TrackSelectScreen.class);
        waitForText(track);
        tap(find(Button.class, track));
        game.resize(HEIGHT, WIDTH); // turned while the info loads
        game.resize(WIDTH, HEIGHT);
        waitForScreen(TrackInfoScreen.class);
        // 222 m is the length of the two 0.001° steps inserted above.
        waitForText(S.length(222));
        assertTrue(shows(S.formatMillis(83456))); // the record

        tap(find(ImageButton.class, "back"));
        waitForScreen(TrackSelectScreen.class);
        waitForText(track);
        tap(((Group) find(Button.class, track).getParent()).getChildren().first()); // 0 coins, fee 100
        assertTrue(shows(S.dialogTitleNotEnoughRaceCoins));
        // The coin icon in that dialog leads to the shop.
        tap(find(ImageButton.class, "racecoin"));
        waitForScreen(ShopScreen.class);
    }
}
