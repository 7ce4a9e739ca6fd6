/*
 * Shows the result of a finished race held in a RaceData and reports it to the server. show sends
 * the sample arrays and race time first, then builds the layout: a wiggling image, the total time
 * and an info label. A successful REQ_SAVE reply is handed to the render thread. There,
 * processDataForScreen puts the finishing rank into the info label and makes the image open
 * StreetCredChangeScreen with the returned street-cred figures. HTTP errors and failures go
 * through the shared error runnables; a cancellation does nothing.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Location;
import com.valnodex.app.data.RaceData;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class RaceFinishedScreenNew extends ScreenAdapter implements Net.HttpResponseListener {
    protected final RaceApp game;
    private final RaceData race;
    private RootTable root;

    private Image image;
    private Label lRaceTotalTime;
    private Label lInfo;

    /**
     * race is shared with the screen that finished the run and supplies totalTime, startTs, raceId
     * and the samples.
     */
    public RaceFinishedScreenNew(RaceApp game, RaceData race) {
        this.game = game;
        this.race = race;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_SCREEN, null);

        // upload data
        sendRaceData();

        final ScreenAdapter prevScreen = new MainMenuScreen(game);
        // No subtitle is shown; back leads to a new main menu.
        root = new RootTable(game, S.titleRaceFinished, null, prevScreen, true, LayoutOption.ADAPTING);

        // build everything
        rebuildRoot();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
    }

    private void rebuildRoot() {
        Texture texture = Reg.getTexture("happyman", Reg.SIZE.g);
        // The filter is set on the shared texture before the image is created, so its scaled
        // drawing is smoothed.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        image = Reg.createImage("happyman", Reg.SIZE.g);
        // A centered origin makes rotating or scaling actions pivot around the image's middle.
        image.setOrigin(image.getWidth() / 2f, image.getHeight() / 2f);
        root.contentPane.add(image).minHeight(image.getHeight());
        image.addAction(ActionUtils.wiggleCircular());

        lRaceTotalTime = new Label(S.exprYourTime + ":" + " " + S.formatMillis(race.totalTime), R.skin);
        root.contentPane.row();
        root.contentPane.add(lRaceTotalTime).pad(Value.percentHeight(0.02f, root));

        // Starts as the formatted time and is replaced by the rank text; wrapping with fillX lets
        // that longer text break across the content width instead of widening the table.
        lInfo = new Label(S.formatMillis(race.totalTime), R.skin, "small");
        lInfo.setWrap(true);
        root.contentPane.row();
        root.contentPane.add(lInfo).pad(Value.percentHeight(0.02f, root)).expandX().fillX();
    }

    /***** handling data upload *****/
    private void sendRaceData() {
        // Builds parallel arrays, so index i of each one is the same sample; an empty sample list
        // sends empty arrays.
        int nLocationData = race.fullLocationData.size();
        int[] tsArray = new int[nLocationData];
        double[][] locArray = new double[nLocationData][2];
        double[] altArray = new double[nLocationData];
        float[] accuracyArray = new float[nLocationData];
        float[] bearingArray = new float[nLocationData];
        float[] speedArray = new float[nLocationData];
        for (int i = 0; i < nLocationData; ++i) {
            Location loc = race.fullLocationData.get(i);
            // Offsets are in milliseconds from race.startTs, e.g. ts 12000 with startTs 10000
            // gives 2000; the int cast keeps offsets up to about 24.8 days.
            tsArray[i] = (int) (loc.ts - race.startTs);
            locArray[i][0] = loc.lat;
            locArray[i][1] = loc.lon;
            altArray[i] = loc.alt;
            accuracyArray[i] = loc.accuracy;
            bearingArray[i] = loc.bearing;
            speedArray[i] = loc.speed;
        }

        ObjectMap<String, Object> map = new ObjectMap<>();
        // q selects the server operation; race_result and race_laptimes are sent as nulls.
        map.put("q", "race_finished");

        map.put("race_id", race.raceId);
        map.put("vehicle_id", RaceApp.settings.defaultVehicleId);

        map.put("race_time", race.totalTime);
        map.put("race_result", null);
        map.put("race_laptimes", null);
        map.put("start_timestamp", race.startTs);

        map.put("timestamp_array", tsArray);
        map.put("location_array", locArray);
        map.put("altitude_array", altArray);
        map.put("accuracy_array", accuracyArray);
        map.put("bearing_array", bearingArray);
        map.put("speed_array", speedArray);
        // Built as REQ_SAVE, the only req_id that handleHttpResponse reacts to.
        Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_SAVE, Api.INSERT);

        // The reply is delivered to this listener on a network thread.
        Gdx.net.sendHttpRequest(request, this);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            // {data: [{race_finished_rank: 3,  street_cred_balance_pre_race: 23,  street_cred_balance_post_race: 25,  street_cred_rank: 4}], req_id: 1}
            final JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());

            // A reply without req_id maps to REQ_UNDEFINED and is ignored.
            int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
            switch (reqId) {
                case Api.REQ_SAVE: {
                    // post a runnable to the main loop to process data
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            processDataForScreen(resp);
                        }
                    });
                    break;
                }
            }
        } else {
            Gdx.app.postRunnable(new DefaultHttpErrorRunnable(statusCode, httpResponse.getResultAsString(), game));
        }
    }

    /**
     * Runs on the render thread after show, so image and lInfo exist; only the first row of data
     * is read, and all four fields must be ints.
     */
    private void processDataForScreen(JsonValue resp) {
        JsonValue row = resp.get("data").get(0);
        int raceFinishedRank = row.getInt("race_finished_rank");
        final int streetCredRank = row.getInt("street_cred_rank");
        final int streetCredBalancePreRace = row.getInt("street_cred_balance_pre_race");
        final int streetCredBalancePostRace = row.getInt("street_cred_balance_post_race");

        lInfo.setText(S.youMadeTheNthBestTime(raceFinishedRank));

        // The click listener exists only after a successful save; touching the image then replaces
        // this screen with the street-cred change screen.
        image.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.setScreen(new StreetCredChangeScreen(game, streetCredBalancePreRace, streetCredBalancePostRace, streetCredRank));
                return true;
            }
        });
    }

    @Override
    public void failed(Throwable t) {
        // Failures are reported on the render thread through the shared runnable.
        Gdx.app.postRunnable(new DefaultFailedRunnable(t, game));
    }

    @Override
    public void cancelled() {
    }

}
