/*
 * Runs a timed start-light countdown before a race and then opens RaceScreen. show builds an
 * 18-dot grid and registers the screen for location updates. recreateLights queues a scene2d
 * action sequence whose SetLights steps move currentState from OFF through READY and STEADY to GO,
 * each recolouring the grid through setLights and updating infoLabel. Every location received
 * meanwhile is appended to fullLocationData. Moving farther than Config.STARTPOINT_DISTANCE_MIN
 * from the track start before GO replaces the screen with RaceAbortScreen, and three seconds after
 * GO the timestamp and collected locations are handed to RaceScreen.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valnodex.app.Config;
import com.valnodex.app.LocationUpdateListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Location;
import com.valnodex.app.data.Track;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class RaceLightsScreen extends ScreenAdapter implements LocationUpdateListener
{
	protected final RaceApp game;
	protected final Track track;

	private RootTable root;
	private Table lights;
	private Label infoLabel;
	/**
	 * Collects every location from show onward, including those after GO, and this same list is
	 * handed to RaceScreen.
	 */
	private ArrayList<Location> fullLocationData = new ArrayList<>();

	/**
	 * Kept in step with the grid by setLights so recreateLights can resume the countdown at the
	 * phase already reached.
	 */
	private LightsOption currentState = LightsOption.OFF;

	private enum LightsOption
	{
		OFF, READY, STEADY, GO
	}

	public RaceLightsScreen(RaceApp game, Track track)
	{
		this.game = game;
		this.track = track;
	}

	@Override
	public void show()
	{
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_LIGHTS_SCREEN, null);

		RaceApp.userData.reload();
		// Paired with removeLocationUpdateListener in dispose, which hide calls, so updates stop
		// once another screen replaces this one.
		game.addLocationUpdateListener(this);

		ScreenAdapter prevScreen = new TrackSelectScreen(game);
		root = new RootTable(game, null, null, prevScreen, true, LayoutOption.ADAPTING);
		game.determineOrientation();

		lights = new Table(R.skin);
		recreateLights();
		root.contentPane.add(lights).expand().fill();

		infoLabel = new Label(S.getReady, R.skin, "small");
		infoLabel.addAction(ActionUtils.delayedFadeIn(0.05F, 3f));
		root.contentPane.row();
		root.contentPane.add(infoLabel);

		if (Config.LOG_LEVEL == Application.LOG_DEBUG)
		{
			game.stage.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// Only at debug log level: a double tap skips the countdown and starts the
					// race at the tap time with the locations gathered so far.
					if (getTapCount() >= 2)
						game.setScreen(new RaceScreen(game, track, System.currentTimeMillis(), fullLocationData));
				}
			});
		}
	}

	@Override
	public void hide()
	{
		dispose();
	}

	@Override
	public void dispose()
	{
		game.removeLocationUpdateListener(this);
	}

	@Override
	public void resize(int width, int height)
	{
		// Only a switch between portrait and landscape rebuilds the grid; other resizes leave the
		// running action alone.
		if (game.hasOrientationChanged(width, height))
		{
			recreateLights();
		}
	}

	public void recreateLights()
	{
		// reset drops the old cells and clearActions drops the pending sequence, so a rebuild
		// never leaves a second chain of SetLights steps running.
		lights.reset();
		lights.clearActions();

		// Both orientations give 18 dots, 3 rows of 6 or 6 rows of 3, which the index split in
		// setLights relies on.
		int nRow = game.isLandscape ? 3 : 6;
		int nCol = game.isLandscape ? 6 : 3;

		for (int row = 0; row < nRow; row++)
		{
			for (int col = 0; col < nCol; col++)
			{
				Image img = Reg.createImage("button-whitedot", Reg.SIZE.n);
				lights.add(img).space(Value.percentHeight(0.02F, root));
			}
			lights.row();
		}

		setLights(currentState);
		// Each case queues only the phases after currentState, and the current phase's delay
		// restarts in full; for example a rotation during READY waits another 2 s before STEADY.
		switch (currentState)
		{
			case OFF:
				// From OFF the timeline is a 3 s fade-in after 0.05 s, READY at about 6.05 s,
				// STEADY at 8.05 s, GO at 10.55 s, then a fade-out starting 2 s later.
				lights.addAction(Actions.sequence(
					Actions.alpha(0),
					Actions.delay(0.05F),
					Actions.fadeIn(3),
					Actions.delay(3),

					Actions.run(new SetLights(LightsOption.READY)),
					Actions.delay(2),

					Actions.run(new SetLights(LightsOption.STEADY)),
					Actions.delay(2.5F),

					Actions.run(new SetLights(LightsOption.GO)),
					Actions.delay(2),

					Actions.fadeOut(1)
				));
				break;

			case READY:
				lights.addAction(Actions.sequence(
					Actions.delay(2),

					Actions.run(new SetLights(LightsOption.STEADY)),
					Actions.delay(2.5F),

					Actions.run(new SetLights(LightsOption.GO)),
					Actions.delay(2),

					Actions.fadeOut(1)
				));
				break;

			case STEADY:
				lights.addAction(Actions.sequence(
					Actions.delay(2.5F),

					Actions.run(new SetLights(LightsOption.GO)),
					Actions.delay(2),

					Actions.fadeOut(1)
				));
				break;

			case GO:
				lights.addAction(ActionUtils.delayedFadeOut(2f, 1f));
				break;
		}
	}

	private void setLights(LightsOption option)
	{
		this.currentState = option;

		// Off colours keep their hue at 0.1 alpha so unlit dots stay faintly visible.
		Color redOff = new Color(0.666F, 0, 0, 0.1F);
		Color redOn = new Color(0.666F, 0, 0, 1);
		Color yellowOff = new Color(1, 0.8F, 0, 0.1F);
		Color yellowOn = new Color(1, 0.8F, 0, 1);
		Color greenOff = new Color(0.2F, 0.5F, 0, 0.1F);
		Color greenOn = new Color(0.2F, 0.5F, 0, 1);

		Color red = null;
		Color yellow = null;
		Color green = null;

		switch (option)
		{
			case OFF:
				red = redOff;
				yellow = yellowOff;
				green = greenOff;
				break;

			case READY:
				red = redOn;
				yellow = yellowOff;
				green = greenOff;
				break;

			case STEADY:
				red = redOn;
				yellow = yellowOn;
				green = greenOff;
				break;

			// GO turns red and yellow back off, so only the green dots are lit.
			case GO:
				red = redOff;
				yellow = yellowOff;
				green = greenOn;
				break;
		}

		// first six lights are red, the last six green, the rest yellow
		int idx = 0;
		// Cells come back in the order they were added, so in landscape each colour fills one row
		// of six and in portrait two rows of three.
		for (Cell cell : lights.getCells())
		{
			if (idx < 6)
				cell.getActor().setColor(red);
			else if (idx > 11)
				cell.getActor().setColor(green);
			else
				cell.getActor().setColor(yellow);
			idx++;
		}
	}

	@Override
	public void locationChanged(Location location)
	{
		fullLocationData.add(location);

		double distanceToStartpoint = GeoUtils.distanceCoslaw(track.startpoint, location);
		// Drifting away only aborts before GO; after GO, updates are still recorded but never
		// abort.
		if (distanceToStartpoint > Config.STARTPOINT_DISTANCE_MIN)
		{
			if (currentState != LightsOption.GO)
			{
				abortRace();
			}
		}
	}

	private void abortRace()
	{
		game.setScreen(new RaceAbortScreen(game, S.exprMovedAwayFromStartingPoint));
	}

	/**
	 * Run by the action sequence on the render thread, so it can change the label and grid
	 * directly.
	 */
	protected class SetLights implements Runnable
	{
		private final LightsOption option;

		public SetLights(LightsOption option)
		{
			this.option = option;
		}

		@Override
		public void run()
		{
			switch (option)
			{
				case OFF:
					setLights(option);
					infoLabel.setText(S.getReady);
					break;

				case READY:
					setLights(option);
					infoLabel.setText(S.ready);
					break;

				case STEADY:
					setLights(option);
					infoLabel.setText(S.steady);
					break;

				case GO:
					// Taken before the lights change, so the race start time is the moment GO is
					// set, not when RaceScreen opens three seconds later.
					long startTs = System.currentTimeMillis();
					setLights(option);
					infoLabel.setText(S.go);
					infoLabel.addAction(Actions.sequence(Actions.delay(2), Actions.fadeOut(1), Actions.run(new OpenRaceScreen(startTs))));
					break;
			}
		}
	}

	protected class OpenRaceScreen implements Runnable
	{
		private long startTs;

		public OpenRaceScreen(long startTs)
		{
			this.startTs = startTs;
		}

		@Override
		public void run()
		{
			game.setScreen(new RaceScreen(game, track, startTs, fullLocationData));
		}
	}
}
