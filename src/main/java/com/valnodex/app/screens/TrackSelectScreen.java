/*
 * Lists tracks around game.lastLocation in pages fetched from the server as the user scrolls.
 * show() builds the layout and buttons, attaches a scroll listener and sends the first request.
 * Each 200 reply tagged REQ_DATA is handled on the render thread: processDataForScroll stores its
 * rows in datasetsAll and appendScroll adds Row widgets. offset grows by limit with every request,
 * and a page shorter than limit sets stopRequestDataForScroll, which stops further requests. When
 * the orientation changes, every row is rebuilt from datasetsAll so widths are recomputed.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.MiscUtils;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class TrackSelectScreen extends ScreenAdapter implements Net.HttpResponseListener
{
    /**
     * Set when a request is sent, and cleared only after a REQ_DATA reply has been processed on
     * the render thread. The scroll listener checks it to avoid overlapping requests.
     */
    private boolean requestInProgress;
    /**
     * Becomes true once a page comes back shorter than limit. From then on requestDataForScroll
     * returns immediately.
     */
    private boolean stopRequestDataForScroll = false;
    /**
     * Paging cursor: the first request asks for offset 0 with limit 100, and offset is already 100
     * before that reply arrives.
     */
    private int offset = 0;
    private int limit  = 100;
    /**
     * Every row received so far, in arrival order. It stays intact on rebuild because it is the
     * source rows are rebuilt from.
     */
    private ArrayList<JsonValue> datasetsAll = new ArrayList<JsonValue>();
    /**
     * The Row widgets currently in the table, in the same order. layoutScroll sizes them.
     */
    private ArrayList<Row> rowsAll = new ArrayList<Row>();

    private RootTable root;
    /**
     * May be null when the one-argument constructor is used. It is sent as JSON via
     * MiscUtils.mapToJson.
     */
    private ObjectMap<String,Object> trackFilter;

    protected final RaceApp game;

    public TrackSelectScreen(final RaceApp game)
    {
        this(game, null);
    }

    public TrackSelectScreen(final RaceApp game, ObjectMap<String,Object> trackFilter)
    {
        this.game = game;
        this.trackFilter = trackFilter;
    }

    @Override
    public void show()
    {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_TRACK_SELECT_SCREEN, null);

        // Reloaded on each show. The start button in every Row later reads raceCoinBalance from
        // this data.
        RaceApp.userData.reload();

        final ScreenAdapter prevScreen = new RaceTypeSelectScreen(game);
        root = new RootTable(game, S.exprSelectTrack, null, prevScreen, true, LayoutOption.ADAPTING);
        game.determineOrientation();

        createButtons();
        // Must come before the listener and appendScroll, which use root.scroll and
        // root.tableInScroll.
        root.createTableInScroll(0f);

        root.scroll.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                // For example, maxY 5000 and scrollY 4500 give a gap of 500, which is under 1000,
                // and a ratio of about 1.11, which is over 0.9, so a request fires. The listener
                // runs for every event the pane receives, not only for scrolling.
                boolean nearBottom   = root.scroll.getMaxY() - root.scroll.getScrollY() < 1000f;
                boolean nearEnd      = root.scroll.getMaxY() / root.scroll.getScrollY() > 0.9d;
                if (!requestInProgress && nearBottom && nearEnd) {
                    requestDataForScroll();
                }
                // Returning false leaves the event unhandled, so the scroll pane still processes
                // it.
                return false;
        }});

        root.createNoData(S.exprNoTracksFound);

        // The first page is requested directly, without the requestInProgress check.
        root.showThrobber();
        requestDataForScroll();
    }

    @Override
    public void hide()
    {
        dispose();
    }

    @Override
    public void dispose()
    {
        
    }

    @Override
    public void resize(int width, int height)
    {
        // Only a real orientation change triggers the full rebuild; other resizes keep the
        // existing rows.
        if (game.hasOrientationChanged(width, height)) {
            // Orientation has changed

            // Populate the scroll pane again. Rebuild the rows,
            // since they will have different widths now.
            appendScroll(datasetsAll, true);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Net request

    private void requestDataForScroll()
    {
        // Once the last page has arrived, scrolling can no longer trigger requests.
        if (stopRequestDataForScroll) return;

        // Without a location no request is sent and requestInProgress stays false; the info dialog
        // is given game.prevScreen.
        if (game.lastLocation == null) {
            game.showInfoDialog(S.exprNoGpsData, S.exprPleaseTurnOnGpsSoWeCanFindNearestTracks,
                                game.prevScreen);
            return;
        }

        requestInProgress = true;

        ObjectMap<String,Object> map = new ObjectMap<String,Object>();
        map.put("q",            "race_track_selection");
        map.put("lat",          game.lastLocation.lat);
        map.put("lon",          game.lastLocation.lon);
        map.put("track_filter", MiscUtils.mapToJson(trackFilter));
        map.put("offset",       offset);
        map.put("limit",        limit);

        Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_DATA);
        Gdx.net.sendHttpRequest(request, this);

        // offset advances as soon as the request is sent, not when the reply arrives, so the next
        // call asks for the following page even if this one fails.
        offset += limit;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Net listener

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse)
    {
        final int statusCode = httpResponse.getStatus().getStatusCode();

        if (statusCode == HttpStatus.SC_OK) {
            JsonReader j = new JsonReader();
            final JsonValue resp = j.parse(httpResponse.getResultAsString());
            // Replies without req_id, or with an id other than REQ_DATA, are dropped.
            final int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);

            switch (reqId) {
                case Api.REQ_DATA:
                    // Processing and clearing the flag both run on the render thread, so the
                    // scroll listener cannot start another request while rows are still being
                    // added.
                    Gdx.app.postRunnable(new Runnable() { @Override public void run() {
                        processDataForScroll(resp);
                        requestInProgress = false;
                    }});
                    break;
            }
        } else {
            // The status and body are only logged at debug level; the user sees root's error view.
            Gdx.app.debug("DEBUG", "" + statusCode);
            Gdx.app.debug("DEBUG", httpResponse.getResultAsString());
            Gdx.app.postRunnable(new Runnable() { @Override public void run() {
                root.showError();
            }});
        }
    }

    @Override
    public void failed(Throwable t)
    {
        // Failures are handed to the shared handler, and requestInProgress is not reset here.
        Gdx.app.postRunnable(new DefaultFailedRunnable(t, game));
    }

    @Override
    public void cancelled()
    {

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void processDataForScroll(JsonValue resp)
    {
        // "data" is expected to be a JSON array of track objects.
        final JsonValue data = resp.get("data");

        // If nothing has been received so far and the received content
        // is empty, show no data. Otherwise show scroll.
        if (datasetsAll.size() <= 0 && data.size <= 0) {
            // The no-data view appears only when this is the first page and it is empty. An empty
            // later page keeps the existing list visible.
            root.showNoData();
        } else {
            root.showScroll();
        }

        // With limit 100, a page of 37 rows stops paging. A page of exactly 100 allows one more
        // request, and if that returns 0 rows it stops paging then.
        if (data.size < limit) {
            stopRequestDataForScroll = true;
        }

        ArrayList<JsonValue> additionalTracks = new ArrayList<JsonValue>();
        for (int i = 0; i < data.size; i++) {
            final JsonValue row = data.get(i);

            // Each row goes into both datasetsAll, for later rebuilds, and the list appended now.
            datasetsAll.add(row);
            additionalTracks.add(row);
        }

        // false appends to the existing rows instead of clearing the table.
        appendScroll(additionalTracks, false);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void createButtons()
    {
        // Cleared first so repeated calls do not add the buttons twice.
        root.buttonPane.clear();

        ImageButton createNewTrackButton = new ImageButton(R.skin);
        { final Image img = Reg.createImage("button-plus", Reg.SIZE.n);
            createNewTrackButton.add(img).pad(img.getHeight() / 3f);
        }
        createNewTrackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                game.setScreen(new TrackRecordScreen(game));
        }});
        root.addButton(createNewTrackButton);

        ImageButton searchButton = new ImageButton(R.skin);
        { final Image img = Reg.createImage("magnifier", Reg.SIZE.n);
            searchButton.add(img).pad(img.getHeight() / 3f);
        }
        searchButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Passes this screen instance to the filter screen.
                game.setScreen(new TrackFilterScreen(game, TrackSelectScreen.this));
        }});
        root.addButton(searchButton);

        // The pane is rebuilt after both buttons are added, so they appear in the layout.
        root.rebuildButtonPane();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void appendScroll(ArrayList<JsonValue> datasets, boolean isRebuild)
    {
        // A rebuild drops all widgets and Row references, but keeps datasetsAll, which the rows
        // are recreated from.
        if (isRebuild) {
            root.tableInScroll.clear();
            rowsAll.clear();
        }

        root.tableInScroll.setClip(true);

        for (int i = 0; i < datasets.size(); i++) {
            final Row row = new Row(datasets.get(i));
            rowsAll.add(row);
            
            root.tableInScroll.row();
            // Each row takes the full width of the scroll table.
            root.tableInScroll.add(row).width(Value.percentWidth(1f, root.tableInScroll));

            root.tableInScroll.row();
            // While more pages may follow, every row gets a divider so the next page joins
            // cleanly. The final short page sets stopRequestDataForScroll before this runs, so its
            // last row gets no divider.
            if (      (stopRequestDataForScroll || isRebuild)
                   && i >= datasets.size() - 1) {
                // Don't draw the divider line after the last row
                // unless more rows are going to be appended.
            } else {
                Label separator = new Label("", R.skin, "border");
                root.tableInScroll.add(separator).expandX().fillX()
                        .height(1).space(10).padLeft(10).padRight(10);
            }
        }

        // Widths can only be assigned after the new rows are in the table.
        layoutScroll();
    }

    private void layoutScroll()
    {
        // Forces a layout pass so the row and button widths read below are real values.
        root.validate();
        if (rowsAll.isEmpty()) return;
        // The first row's widths are used for all rows, since every row has the same full width
        // and the same start-button image.
        float rowWidth = rowsAll.get(0).getWidth();
        float trackStartRaceButtonWidth = rowsAll.get(0).trackStartRaceButton.getWidth();
        // Width left for the info button beside the start button
        float trackInfoButtonWidth = rowWidth - trackStartRaceButtonWidth - 50f;

        for (Row row : rowsAll) {
            // For example, a 600-wide row with a 100-wide start button leaves 450 for the info
            // button.
            row.trackInfoButton.setWidth(trackInfoButtonWidth);

            // A label wider than the space overflows. With a preferred width of 520 and 450 of
            // space, distance is 70 and the marquee is passed 450/4 + 70 = 182.5.
            float distance = row.lTrackCode.getPrefWidth() - trackInfoButtonWidth;
            // The check for existing actions keeps layoutScroll, which runs after every append,
            // from stacking a second marquee on the same label.
            if (distance > 0 && row.lTrackCode.getActions().size == 0) {
                // Marquee the label once
                row.lTrackCode.addAction
                    (ActionUtils.marquee(trackInfoButtonWidth/4f + distance));
            }
        }
    }

    /**
     * One list entry: a start-race button next to an info button showing the track code, distance
     * and race fee.
     */
    private class Row extends Table
    {
        public ImageButton trackStartRaceButton;
        public Button      trackInfoButton;
        public Label       lTrackCode;

        public Row(JsonValue trackData)
        {
            super(R.skin);
            setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
            left();

            // JsonValue.getString and getInt without a default throw if the key is missing, so
            // every key read here must be present in each row.
            final String trackCode = trackData.getString("track_code");
            final int nRaces       = trackData.getInt("n_races_of_user");
            final int raceFee      = trackData.getInt("race_fee_for_user");
            final int trackId      = trackData.getInt("track_id");

            trackStartRaceButton = new ImageButton(R.skin);
            trackStartRaceButton.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
            add(trackStartRaceButton);
            { final Image img = Reg.createImage("button-checkered", Reg.SIZE.s);
                trackStartRaceButton.add(img).pad(img.getWidth() / 6f);
            }
            trackStartRaceButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Checks run in order: no default vehicle shows that dialog first, then a
                    // balance below the fee; only if both pass does the race screen open.
                    if (RaceApp.settings.defaultVehicleId == null) {
                        game.showDialogNoVehicle(null);
                    } else if (RaceApp.userData.raceCoinBalance.intValue() < raceFee) {
                        game.showDialogInsufficientFunds(null);
                    } else {
                        game.setScreen(new StartingPointDirectionScreen(game, trackId));
                    }
            }});

            trackInfoButton = new Button(R.skin);
            trackInfoButton.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
            // Clipping hides the part of a long label that moves past the button's edge during the
            // marquee.
            trackInfoButton.setClip(true);
            add(trackInfoButton);

            trackInfoButton.left();
            lTrackCode = new Label(trackCode, R.skin, "small");
            trackInfoButton.add(lTrackCode).left();

            trackInfoButton.row();
            trackInfoButton.add(new Label(S.distance(trackData.getInt("distance")), R.skin, "micro"))
                    .left();

            trackInfoButton.row();
            Table tRaceFee = new Table(R.skin);
            trackInfoButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    game.setScreen(new TrackInfoScreen(game, trackId, trackCode, raceFee));
            }});
            { final Image img = Reg.createImage("racecoin", Reg.SIZE.m);
                tRaceFee.add(img).padRight(img.getWidth() / 8f);
            }
            
            String sRaceFee = S.raceCoins(raceFee);
            // A track with zero races by the user and a zero fee is labelled as a free first race
            // instead of showing 0 coins.
            if (nRaces == 0 && raceFee == 0) {
                sRaceFee = S.exprFirstRaceFree;
            }
            tRaceFee.add(new Label(sRaceFee, R.skin, "micro"));
            trackInfoButton.add(tRaceFee).left();
        }
    }
}
