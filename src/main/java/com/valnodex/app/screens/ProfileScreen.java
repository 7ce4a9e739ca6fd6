/*
 * Fetches the player's profile statistics from the server and lays them out as an icon header plus
 * a scrolling list of figures with their ranks. While profileData is still null, show() builds the
 * frame, shows a throbber and sends the request with this object as listener; later calls reuse
 * the cached data. Network callbacks post Runnables to the render thread. There each one either
 * fills ProfileData from the first JSON row and calls showProfile(), or shows the error view.
 * resize() rebuilds everything through show() when the orientation changes.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.MiscUtils;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

/**
 * Acts as its own HTTP listener, so every outcome (response, failure, cancel) ends in either
 * showProfile() or root.showError().
 */
public class ProfileScreen extends ScreenAdapter implements Net.HttpResponseListener {
    protected final RaceApp game;
    private RootTable root;

    public ProfileScreen(RaceApp game) {
        this.game = game;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_PROFILE_SCREEN, null);
        ScreenAdapter prevScreen = new MainMenuScreen(game);
        // A new RootTable is made on every show(), including those triggered by resize(), so all
        // earlier layout is replaced.
        root = new RootTable(game, S.titleProfile, null, prevScreen, true, LayoutOption.ADAPTING);

        // profileData lives as long as this instance. Only the first show, or one after a failed
        // load, reaches the network.
        if (profileData == null) {
            root.showThrobber();
            requestData();
        } else
            showProfile();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
    }

    private void requestData() {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        map.put("q", "profile");
        // Unlike the news_seen save request, this one passes no auth argument. The response is
        // routed by its req_id in handleHttpResponse.
        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_DATA);
        Gdx.net.sendHttpRequest(r, this);
    }

    public void showProfile() {
        // Content is cleared first so that a call after the throbber or a previous layout starts
        // from an empty pane. Orientation is re-read before any branch on isLandscape.
        root.contentPane.clear();
        game.determineOrientation();

        Table userPane = new Table(R.skin);
        userPane.row().padBottom(Value.percentHeight(0.02f, root));
        userPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // In portrait the user pane spans the width with 5% side padding and sits above the
        // highlights. In landscape it keeps its natural width with 1% padding and shares its row
        // with the highlights.
        if (!game.isLandscape) {
            userPane.padLeft(Value.percentWidth(0.05f, root)).padRight(Value.percentWidth(0.05f, root));
            root.contentPane.add(userPane).padBottom(Value.percentHeight(0.05f, root)).expandX().fillX();
        } else {
            userPane.padLeft(Value.percentWidth(0.01f, root)).padRight(Value.percentWidth(0.01f, root));
            root.contentPane.add(userPane);
        }

        Image img = Reg.createImage("man");
        img.setColor(RaceApp.iconColor);
        img.setScaling(Scaling.fit);
        // minHeight keeps the fitted icon from being squeezed below the image's own height.
        userPane.add(img).minHeight(img.getHeight());
        Table userTable = new Table(R.skin);
        userTable.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // The user code and membership length stack in a nested table so they share the single
        // column beside the icon.
        userTable.add(new Label(profileData.userCode, R.skin, "small")).expandX().fillX();
        userTable.row();
        userTable.add(new Label(S.profileMemberFor + S.timefor(profileData.memberFor), R.skin, "micro")).expandX().fillX();
        userPane.add(userTable).expandX().fillX();

        userPane.row().padBottom(Value.percentHeight(0.02f, root));
        img = Reg.createImage("thumbsup", Reg.SIZE.s);
        userPane.add(img).minHeight(img.getHeight());
        Table streetCredTable = new Table(R.skin);
        streetCredTable.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        streetCredTable.add(new Label(S.streetCred(profileData.streedCred), R.skin, "small")).expandX().fillX();
        streetCredTable.row();
        streetCredTable.add(new Label(S.ranked(profileData.streedCredRank), R.skin, "micro")).expandX().fillX();
        userPane.add(streetCredTable).expandX().fillX();

        userPane.row();
        img = Reg.createImage("racecoin", Reg.SIZE.s);
        userPane.add(img).minHeight(img.getHeight());
        // The coin row has no rank line, and no row() follows because the user pane ends here.
        userPane.add(new Label(S.raceCoins(profileData.raceCoins), R.skin, "small")).expandX().fillX();

        Table highlightsPane = new Table(R.skin);
        highlightsPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // Only in portrait does a new row start, pushing the highlights below the user pane; in
        // landscape they sit to its right.
        if (!game.isLandscape)
            root.contentPane.row();
        root.contentPane.add(highlightsPane).expand().fill();
        Table tableInScroll = new Table(R.skin);
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

        // The list and its heading get the same side padding (10% in portrait, 1% in landscape) so
        // their left edges line up.
        if (!game.isLandscape) {
            tableInScroll.padLeft(Value.percentWidth(0.1f, root)).padRight(Value.percentWidth(0.1f, root));
            highlightsPane.add(new Label(S.profileHighlights, R.skin, "micro")).padLeft(Value.percentWidth(0.1f, root)).
                    padRight(Value.percentWidth(0.1f, root)).padBottom(Value.percentHeight(0.02f, root)).left();
        } else {
            tableInScroll.padLeft(Value.percentWidth(0.01f, root)).padRight(Value.percentWidth(0.01f, root));
            highlightsPane.add(new Label(S.profileHighlights, R.skin, "micro")).padLeft(Value.percentWidth(0.01f, root)).
                    padRight(Value.percentWidth(0.01f, root)).padBottom(Value.percentHeight(0.02f, root)).left();
        }
        ScrollPane scrollPane = new ScrollPane(tableInScroll, R.skin);
        scrollPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // Only vertical scrolling is allowed, so wrapped labels take the pane width.
        scrollPane.setScrollingDisabled(true, false);
        highlightsPane.row();
        highlightsPane.add(scrollPane).expand().fill();
        tableInScroll.add(new Label(S.tracksCreated(profileData.nTracksCreated), R.skin, "small")).expandX().fillX();
        tableInScroll.row();
        tableInScroll.add(new Label(S.ranked(profileData.nTracksCreatedRank), R.skin, "micro")).expandX().fillX().padBottom(Value.percentHeight(0.01f, root));

        tableInScroll.row();
        tableInScroll.add(new Label(S.racesFinished(profileData.nRacesFinished), R.skin, "small")).expandX().fillX();
        tableInScroll.row();
        tableInScroll.add(new Label(S.ranked(profileData.nRacesFinishedRank), R.skin, "micro")).expandX().fillX().padBottom(Value.percentHeight(0.01f, root));

        tableInScroll.row();
        // Integer division drops the remainder before formatting, so 125500 becomes 125.
        Label l = new Label(S.timeSpentRacing(profileData.timeSpentRacing / 1000), R.skin, "small");
        l.setWrap(true);
        tableInScroll.add(l).expandX().fillX();
        tableInScroll.row();
        tableInScroll.add(new Label(S.ranked(profileData.timeSpentRacingRank), R.skin, "micro")).expandX().fillX().padBottom(Value.percentHeight(0.01f, root));

        tableInScroll.row();
        String lastRace;
        // -1 is the default that processDataResponse gives when last_race_before is absent, and
        // here it selects the no-race text.
        if (profileData.lastRaceBefore == -1)
            lastRace = S.exprNoRaceYet;
        else
            lastRace = S.timeago(profileData.lastRaceBefore);
        l = new Label(lastRace, R.skin, "small");
        l.setWrap(true);
        tableInScroll.add(l).expandX().fillX();
        tableInScroll.row();
        tableInScroll.add(new Label(S.profileLastRace, R.skin, "micro")).expandX().fillX().padBottom(Value.percentHeight(0.01f, root));

        tableInScroll.row();
        String mostRacedVehicle;
        // A null name, left by a missing most_used_vehicle_nickname, is shown as the no-race text;
        // the track below follows the same rule.
        if (profileData.mostRacedVehicle == null)
            mostRacedVehicle = S.exprNoRaceYet;
        else
            mostRacedVehicle = profileData.mostRacedVehicle;
        l = new Label(mostRacedVehicle, R.skin, "small");
        l.setWrap(true);
        tableInScroll.add(l).expandX().fillX();
        tableInScroll.row();
        tableInScroll.add(new Label(S.profileMostUsedVehicle, R.skin, "micro")).expandX().fillX().padBottom(Value.percentHeight(0.01f, root));

        tableInScroll.row();
        String s = profileData.mostRacedTrack == null ? S.exprNoRaceYet : profileData.mostRacedTrack;
        l = new Label(s, R.skin, "small");
        l.setWrap(true);
        tableInScroll.add(l).expandX().fillX();
        tableInScroll.row();
        tableInScroll.add(new Label(S.profileMostRacedTrack, R.skin, "micro")).expandX().fillX().padBottom(Value.percentHeight(0.01f, root));

        tableInScroll.row();
        l = new Label(S.vehiclesInGarage(profileData.nVehiclesInGarage), R.skin, "small");
        l.setWrap(true);
        tableInScroll.add(l).expandX().fillX().padBottom(Value.percentHeight(0.01f, root));
        tableInScroll.row();

        // placeholder to fill scrollpane with unneeded vertical space.
        Table placeholder = new Table(R.skin);
        // prefHeight(0) keeps this cell from adding to the scroll height, so it only grows when
        // the entries are shorter than the pane.
        tableInScroll.add(placeholder).prefHeight(0).expandY().fillY();
    }

    private void processDataResponse(final JsonValue resp) {
        // Building actors through showProfile() must happen on the render thread, hence the posted
        // Runnable.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                JsonValue data = resp.get("data");
                // Only the first element of data is read. An empty array shows the error view and
                // leaves profileData null, so the next show() requests again.
                if (data.size == 0)
                    root.showError();
                else {
                    JsonValue row = data.get(0);
                    profileData = new ProfileData();
                    // user_count is the fallback rank, so a player with no rank value is listed
                    // last, for example rank 500 when there are 500 users.
                    int userCount = row.getInt("user_count", 0);
                    profileData.userCode = row.getString("user_code", "");
                    profileData.memberFor = row.getInt("member_for", 0);
                    profileData.streedCred = row.getInt("streetcred_balance", 0);
                    // This rank reads the raw JSON node and falls back to userCount when the value
                    // is JSON null.
                    profileData.streedCredRank = row.get("streetcred_balance_rank").isNull() ? userCount : row.getInt("streetcred_balance_rank");
                    profileData.raceCoins = row.getInt("racecoin_balance", 0);
                    profileData.nTracksCreated = MiscUtils.optInteger(row, "track_count", 0, true);
                    profileData.nTracksCreatedRank = MiscUtils.optInteger(row, "track_count_rank", userCount, true);
                    profileData.nRacesFinished = MiscUtils.optInteger(row, "track_time_count", 0, true);
                    profileData.nRacesFinishedRank = MiscUtils.optInteger(row, "track_time_count_rank", userCount, true);
                    profileData.timeSpentRacing = MiscUtils.optInteger(row, "track_time_sum", 0, true);
                    profileData.timeSpentRacingRank = MiscUtils.optInteger(row, "track_time_sum_rank", userCount, true);
                    // -1 here is the no-race marker that showProfile() tests.
                    profileData.lastRaceBefore = MiscUtils.optInteger(row, "last_race_before", -1, true);
                    // A null default lets showProfile() substitute the no-race text for a missing
                    // vehicle or track.
                    profileData.mostRacedVehicle = row.getString("most_used_vehicle_nickname", null);
                    profileData.mostRacedTrack = row.getString("most_used_track_code", null);
                    profileData.nVehiclesInGarage = MiscUtils.optInteger(row, "vehicle_count", 0, true);
                    // The layout is rebuilt only after every field is set, because showProfile()
                    // reads all of them.
                    showProfile();
                }
            }
        });
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // Only status 200 is parsed; any other code shows the error view without reading the body.
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            // Parsing runs on the network callback thread, while the dispatch on req_id runs on
            // the render thread.
            final JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // A missing req_id maps to REQ_UNDEFINED, which matches no case, so that
                    // response is ignored and the throbber stays up.
                    int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
                    switch (reqId) {
                        case Api.REQ_DATA:
                            processDataResponse(resp);
                            break;
                    }
                }
            });
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    root.showError();
                }
            });
        }
    }

    @Override
    public void failed(Throwable t) {
        // The error view is posted to the render thread, while the stack trace prints on the
        // callback thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                root.showError();
            }
        });
        t.printStackTrace();
    }

    @Override
    public void cancelled() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                root.showError();
            }
        });
    }

    @Override
    public void resize(int width, int height) {
        // show() reruns only on an orientation change. With profileData already set it redraws
        // from the cache without a new request.
        if (game.hasOrientationChanged(width, height))
            show();
    }

    /**
     * Holder for one parsed profile row. Counts and ranks are boxed Integers, and the vehicle and
     * track names may be null.
     */
    private class ProfileData {
        public String userCode;
        public Integer memberFor;
        public Integer streedCred;
        public Integer streedCredRank;
        public Integer raceCoins;
        public Integer nTracksCreated;
        public Integer nTracksCreatedRank;
        public Integer nRacesFinished;
        public Integer nRacesFinishedRank;
        public Integer timeSpentRacing;
        public Integer timeSpentRacingRank;
        public Integer lastRaceBefore;
        public String mostRacedVehicle;
        public String mostRacedTrack;
        public Integer nVehiclesInGarage;
    }

    /**
     * Cached per instance; it stays null until a data response with at least one row arrives.
     */
    private ProfileData profileData;
}
