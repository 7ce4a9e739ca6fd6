/*
 * Shows the result of a finished track race and uploads the recorded run. show first sends the
 * samples, track, vehicle and time to the server, then builds a wiggling image and two labels with
 * the track time. The HTTP reply arrives on a network thread. On success, processData posts work
 * to the render thread, which replaces the info label with the rank and makes the image open
 * StreetCredChangeScreen with the returned balances and rank. Errors go through the shared error
 * runnables.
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
import com.valnodex.app.data.Track;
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

import java.util.ArrayList;

public class RaceFinishedScreen extends ScreenAdapter implements Net.HttpResponseListener {
    protected final RaceApp game;
    protected final Track track;
    protected final long trackTime;
    private final ArrayList<Location> fullLocationData;
    protected final long startTs;
    private RootTable root;
    private Image giantImage;
    private Label lTrackTime;
    private Label lInfo;

    /**
     * fullLocationData is kept by reference and read once in uploadData; startTs is the base that
     * every uploaded sample timestamp is made relative to.
     */
    public RaceFinishedScreen(RaceApp game, Track track, long trackTime, ArrayList<Location> fullLocationData, long startTs) {
        this.game = game;
        this.track = track;
        this.trackTime = trackTime;
        this.fullLocationData = fullLocationData;
        this.startTs = startTs;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_FINISHED_SCREEN, null);

        // upload data
        uploadData();

        final ScreenAdapter prevScreen = new MainMenuScreen(game);
        root = new RootTable(game, S.titleRaceFinished, track.code, prevScreen, true, LayoutOption.ADAPTING);

        game.determineOrientation();

        Texture texture = Reg.getTexture("happyman", Reg.SIZE.g);
        // Linear filtering is set on the shared texture from Reg before the image is created from
        // it, so the scaled image is drawn smoothed.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        giantImage = Reg.createImage("happyman", Reg.SIZE.g);
        // Centering the origin makes actions that rotate or scale the image act around its middle
        // rather than its corner.
        giantImage.setOrigin(giantImage.getWidth() / 2f, giantImage.getHeight() / 2f);
        root.contentPane.add(giantImage).minHeight(giantImage.getHeight());
        giantImage.addAction(ActionUtils.wiggleCircular());

        lTrackTime = new Label(S.exprYourTime + ":" + " " + S.formatMillis(trackTime), R.skin);
        root.contentPane.row();
        root.contentPane.add(lTrackTime).pad(Value.percentHeight(0.02f, root));

        // lInfo first repeats the time in the small style; a successful response overwrites it
        // with the rank text.
        lInfo = new Label(S.formatMillis(trackTime), R.skin, "small");
        root.contentPane.row();
        root.contentPane.add(lInfo).pad(Value.percentHeight(0.02f, root));
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
    }

    /***** handling data upload *****/
    private void uploadData() {
        // Flattens the samples into parallel arrays, so index i of every array describes the same
        // sample; an empty list sends empty arrays.
        int nLocationData = fullLocationData.size();
        int[] tsArray = new int[nLocationData];
        double[][] locArray = new double[nLocationData][2];
        double[] altArray = new double[nLocationData];
        float[] accuracyArray = new float[nLocationData];
        float[] bearingArray = new float[nLocationData];
        float[] speedArray = new float[nLocationData];
        for (int i = 0; i < nLocationData; ++i) {
            Location loc = fullLocationData.get(i);
            // Timestamps are sent as millisecond offsets from startTs, e.g. ts 10500 with startTs
            // 10000 becomes 500; the int cast holds offsets up to about 24.8 days.
            tsArray[i] = (int) (loc.ts - startTs);
            locArray[i][0] = loc.lat;
            locArray[i][1] = loc.lon;
            altArray[i] = loc.alt;
            accuracyArray[i] = loc.accuracy;
            bearingArray[i] = loc.bearing;
            speedArray[i] = loc.speed;
        }

        ObjectMap<String, Object> map = new ObjectMap<>();
        // q names the server operation; the request is built with Api.REQ_SAVE, the only req_id
        // that handleHttpResponse acts on.
        map.put("q", "track_time");
        map.put("vehicle_id", RaceApp.settings.defaultVehicleId);
        map.put("track_id", track.id);
        map.put("track_time", trackTime);
        map.put("start_timestamp", startTs);
        map.put("timestamp_array", tsArray);
        map.put("location_array", locArray);
        map.put("altitude_array", altArray);
        map.put("accuracy_array", accuracyArray);
        map.put("bearing_array", bearingArray);
        map.put("speed_array", speedArray);
        Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_SAVE, Api.INSERT);

        // libGDX sends asynchronously and calls this listener off the render thread, which is why
        // UI work is posted with postRunnable.
        Gdx.net.sendHttpRequest(request, this);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();
        // Non-200 responses and failures show an error dialog that leads to the main menu;
        // cancellations are ignored. In those cases the image gets no click listener.
        if (statusCode == HttpStatus.SC_OK) {
            JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());

            // A missing req_id falls back to REQ_UNDEFINED, and any value other than REQ_SAVE
            // leaves the screen unchanged.
            int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
            switch (reqId) {
                case Api.REQ_SAVE: {
                    processData(resp);
                    break;
                }
            }
        } else {
            Gdx.app.postRunnable(new DefaultHttpErrorRunnable(statusCode, httpResponse.getResultAsString(), game));
        }
    }

    private void processData(final JsonValue resp) {
        // Runs on the render thread in a later frame, after show has created lInfo and giantImage,
        // even though the request is sent before the layout is built.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Only the first row of data is read, and its four fields must be present as ints.
                JsonValue row = resp.get("data").get(0);
                int trackTimeRank = row.getInt("track_time_rank");
                final int streetCredRank = row.getInt("street_cred_rank");
                final int streetCredBalancePreRace = row.getInt("street_cred_balance_pre_race");
                final int streetCredBalancePostRace = row.getInt("street_cred_balance_post_race");

                lInfo.setText(S.youMadeTheNthBestTime(trackTimeRank));

                // The image becomes clickable only here, so without a successful save it never
                // leads on to the street-cred screen.
                giantImage.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        game.setScreen(new StreetCredChangeScreen(game, streetCredBalancePreRace, streetCredBalancePostRace, streetCredRank));
                        return true;
                    }
                });
            }
        });

    }

    @Override
    public void failed(Throwable t) {
        // Transport failures are shown on the render thread through the shared failure runnable.
        Gdx.app.postRunnable(new DefaultFailedRunnable(t, game));
    }

    @Override
    public void cancelled() {
    }

}
