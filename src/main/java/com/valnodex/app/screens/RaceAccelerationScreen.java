/*
 * Shows a running timer and the current speed during an acceleration run, and ends the run once a
 * reported speed goes above the race's finish speed. show builds the layout, turns on continuous
 * rendering so render refreshes the elapsed time every frame, and registers for location updates;
 * dispose undoes both. Each location update is added to race.fullLocationData. When the threshold
 * is crossed, the finishing moment is interpolated between the last two samples and stored in
 * race.totalTime, and RaceFinishedScreenNew takes over with the same RaceData.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.valnodex.app.LocationUpdateListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Location;
import com.valnodex.app.data.RaceData;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class RaceAccelerationScreen extends ScreenAdapter implements LocationUpdateListener {
    protected final RaceApp game;
    private final RaceData race;
    private RootTable root;
    private Label lMillisSinceStart;
    private long millisSinceStart;
    private Label lCurrentSpeed;

    public RaceAccelerationScreen(RaceApp game, RaceData race) {
        this.game = game;
        this.race = race;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_SCREEN, null);

        // The back target is a new acceleration type menu, not the screen instance that opened
        // this one.
        final ScreenAdapter prevScreen = new RaceAccelerationTypeSelectScreen1(game);
        root = new RootTable(game, S.titleRace, null, prevScreen, true, LayoutOption.ADAPTING);

        rebuildRoot();

        // Continuous rendering keeps render running every frame, so the timer label advances even
        // when nothing else asks for a redraw; dispose switches it off again.
        Gdx.graphics.setContinuousRendering(true);

        game.addLocationUpdateListener(this);
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        Gdx.graphics.setContinuousRendering(false);

        game.removeLocationUpdateListener(this);
    }

    @Override
    public void resize(int width, int height) {
        game.hasOrientationChanged(width, height);
    }

    @Override
    public void render(float delta) {
        // Elapsed time is wall-clock now minus race.startTs, so startTs must be in epoch
        // milliseconds, like System.currentTimeMillis.
        millisSinceStart = System.currentTimeMillis() - race.startTs;
        lMillisSinceStart.setText(S.formatMillis(millisSinceStart));
    }

    private void rebuildRoot() {
        lMillisSinceStart = new Label(null, R.skin);
        root.contentPane.add(lMillisSinceStart);
        root.contentPane.row();

        Image image = Reg.createImage("button-accelerate", Reg.SIZE.g);
        root.contentPane.add(image).space(Value.percentHeight(0.02f, root.contentPane));
        root.contentPane.row();

        // Starts empty and only shows a speed after the first location update arrives.
        lCurrentSpeed = new Label(null, R.skin);
        root.contentPane.add(lCurrentSpeed);
        root.contentPane.row();
    }

    @Override
    public void locationChanged(Location location) {
        // store location
        race.fullLocationData.add(location);

        Double lastSpeed = game.lastAvailableSpeed();
        lCurrentSpeed.setText(S.speed(lastSpeed));

        // check if target speed has been reached;
        // the finishing time is interpolated linearly between the last two samples
        if (lastSpeed > race.finishMinSpeed) {
            Double targetSpeed = race.finishMinSpeed;
            Double prevSpeed = game.secondToLastAvailableSpeed();
            long tsLast = game.timestampAtIndex(0);
            long tsPrev = game.timestampAtIndex(1);
            // Linear interpolation: with prevSpeed 90, lastSpeed 110, target 100, tsPrev 1000 and
            // tsLast 2000, the fraction is 0.5 and tsTarget is 1500. Timestamps 0 and 1 are paired
            // with the last and second-to-last speeds.
            long tsTarget = (long) (((targetSpeed - prevSpeed) / (lastSpeed - prevSpeed)) * (tsLast - tsPrev) + tsPrev);
            race.totalTime = tsTarget - race.startTs;

            raceFinished();
        }
    }

    private void raceFinished() {
        game.setScreen(new RaceFinishedScreenNew(game, race));
    }
}
