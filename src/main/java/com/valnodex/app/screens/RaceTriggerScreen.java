/*
 * Runs a timed start-light countdown before a race and then hands over to the acceleration screen.
 * Constructing it tells the server the race starts, and show builds the light grid and label and
 * registers for location updates. Each phase's scene2d action ends by calling setPhase for the
 * next phase, from OFF through READY and STEADY to PRE_GO. There the chain stops until
 * locationChanged records the start time and sets GO, whose label action opens
 * RaceAccelerationScreen. Before GO, every location update is stored in the race data and can
 * abort the race if the driver is too far from the initial location.
 */
package com.valnodex.app.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.LocationUpdateListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Location;
import com.valnodex.app.data.RaceData;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.LightsUtil;
import com.valnodex.app.util.LightsUtil.PHASE;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

/**
 * 
 * Shows the 'ready, steady, go' light sequence and then opens {@link RaceAccelerationScreen}.
 * Switches to {@link RaceAbortScreen} if the driver moves away from the starting point.
 * Can be skipped by a double tap in debug mode.
 * 
 *
 */
public class RaceTriggerScreen extends ScreenAdapter implements LocationUpdateListener {

	protected final RaceApp game;
	
	private RootTable root;
	
	// the lights
	private Table lightsContainer;
	private Label infoLabel;
	private ArrayList<Image> lights;
	/**
	 * Lights are grouped by index into six red, six yellow and six green (see initLightsAndLabel);
	 * the count must divide by both 3 and 6 for the grid in recreateLights.
	 */
	private int NLights = 18;

	private PHASE currentPhase = PHASE.OFF;
	
	// timings of the light sequence in seconds
	private float fadein = 3f;
	/**
	 * With these values, OFF reaches PRE_GO after 0.05 + 3 + 3 + 2 + 1.5 = 9.55 seconds, and GO
	 * leads to the next screen 2 + 1 = 3 seconds later.
	 */
	private float delayToReady = 3f;
	private float delayToSteady = 2f;
	private float delayToPreGo = 1.5f;
	private float delayAfterGo = 2f;
	private float fadeout = 1f;
	
	// set when PRE_GO is reached; GO is shown on the next location update
	private boolean goAfterNextLocationUpdate = false;
	
	// given from previous screen
	private final RaceData raceData;
	
	protected ScreenAdapter prevScreen;

	public RaceTriggerScreen(RaceApp game, RaceData race, ScreenAdapter prevScreen) {
		this.game = game;
		this.raceData = race;
		
		this.prevScreen = prevScreen;
		
		// The start request goes out as soon as the screen is constructed, before show runs.
		sendRaceStart();
	}
	
	@Override
	public void show() {
		
		root = new RootTable(game, null, null, prevScreen, true, LayoutOption.ADAPTING);
		
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_LIGHTS_SCREEN, null);
		
		initLightsAndLabel();
		
		addSkipOption();
		
		game.addLocationUpdateListener(this);
		
	}
	
	@Override
	public void hide() {
		dispose();
	}
	
	@Override
	public void dispose() {
		game.removeLocationUpdateListener(this);
	}

	@Override
	public void resize(int width, int height) {
		// Only an orientation change rebuilds the grid, because the row and column counts depend
		// on isLandscape.
		if (game.hasOrientationChanged(width, height)) {
			recreateLights();
		}
	}
	
	private void initLightsAndLabel() {
		
		lightsContainer = new Table(R.skin);
		lightsContainer.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		root.contentPane.add(lightsContainer).expand().fill();
		
		lights = new ArrayList<Image>();
		for (int i = 0; i < NLights; i++) {
			
			Image img = Reg.createImage("button-whitedot", Reg.SIZE.n);
			
			// Indices 0-5 are red, 12-17 green and 6-11 yellow; setPhase reads the LIGHT stored as
			// user object to colour each image.
			if (i < 6) {
				img.setUserObject(LightsUtil.LIGHT.RED);
			} else if (i > 11) {
				img.setUserObject(LightsUtil.LIGHT.GREEN);
			} else {
				img.setUserObject(LightsUtil.LIGHT.YELLOW);
			}
			
			lights.add(img);
		}
		
		infoLabel = new Label(S.getReady, R.skin, "small");
		infoLabel.addAction(ActionUtils.delayedFadeIn(0.05f, fadein));
		
		root.contentPane.row();
		root.contentPane.add(infoLabel);

		recreateLights();
	}
	
	private void addSkipOption() {
		
		// The double-tap skip exists only at debug log level; it stamps startTs itself because it
		// bypasses the GO step in locationChanged.
		if (Config.LOG_LEVEL == Application.LOG_DEBUG) {
			game.stage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (getTapCount() >= 2) {
						raceData.startTs = System.currentTimeMillis();
						openRaceScreen();
					}
				}
			});
		}
	}
	
	private void recreateLights() {
		
		lightsContainer.clear();
		
		// Landscape gives 3 rows of 6 and portrait 6 rows of 3; lights are taken in index order,
		// so in portrait rows 0-1 are red, 2-3 yellow and 4-5 green.
		int nRow = game.isLandscape ? 3 : 6;
		int nCol = NLights/nRow;
		
		int i = 0; // index
		for (int row = 0; row < nRow; row++) {
			for (int col = 0; col < nCol; col++) {
				lightsContainer.add(lights.get(i++))
					.space( Value.percentHeight(0.02f, root) );
			}
			lightsContainer.row();
		}
		
		// Reapplies the current phase to the rebuilt grid; on the first call this is OFF, whose
		// action starts the countdown.
		setPhase(currentPhase);
	}
	
	
	private void setPhase(PHASE phase) {
		currentPhase = phase;
		for (Image img : lights) {
			img.setColor(((LightsUtil.LIGHT)img.getUserObject()).getColor(phase));
		}
		
		// For OFF to STEADY this action ends in a SetPhase runnable, which is what advances the
		// sequence.
		lightsContainer.addAction(getActionFor(currentPhase));
		
		infoLabel.setText(getInfoTextFor(currentPhase));
		infoLabel.addAction(getInfoTextActionFor(currentPhase));
		
		// Only PRE_GO arms this flag; locationChanged turns it into GO on the next fix.
		if (!goAfterNextLocationUpdate && phase == PHASE.PRE_GO) {
			goAfterNextLocationUpdate = true;
		}
	}
	
	
	// each phase's action ends by setting the next phase, whose own action setPhase then adds, up to PRE_GO
	private Action getActionFor(PHASE phase) {
		switch (phase) {
		case OFF:
			return sequence(
				alpha(0f),
				delay(0.05f),
				fadeIn(fadein),
				delay(delayToReady),
				run(new SetPhase(PHASE.READY))
			);
		case READY:
			return sequence(
				delay(delayToSteady),
				run(new SetPhase(PHASE.STEADY))
			);
		case STEADY:
			return sequence(
				delay(delayToPreGo),
				run(new SetPhase(PHASE.PRE_GO))
			);
		case PRE_GO:
			// PRE_GO has no timed successor; it waits for a location update instead.
			return delay(0f);
		case GO:
			return sequence(
				delay(delayAfterGo),
				fadeOut(fadeout)
			);
		default:
			break;
		}
		
		return null;
	}
	
	private String getInfoTextFor(PHASE phase) {
		switch (phase) {
		case OFF:
			return S.getReady;
		case READY:
			return S.ready;
		case STEADY:
			return S.steady;
		case PRE_GO:
			return S.steady;
		case GO:
			return S.go;
		default:
			break;
		}
		
		return null;

	}

	private Action getInfoTextActionFor(PHASE phase) {
		switch (phase) {
		case OFF:
			return delay(0f);
		case READY:
			return delay(0f);
		case STEADY:
			return delay(0f);
		case PRE_GO:
			return delay(0f);
		case GO:
			// Only GO's label action leads on: after the pause and fade it runs OpenRaceScreen.
			return sequence(
				delay(delayAfterGo),
				fadeOut(fadeout),
				run(new OpenRaceScreen())
			);
		default:
			break;
		}
		
		return null;
	}
	
	private void openRaceScreen() {
		game.setScreen(new RaceAccelerationScreen(game, raceData));
	}

	@Override
	public void locationChanged(Location location) {
		
		raceData.fullLocationData.add(location);
		
		// making sure current location is near start until GO; after GO, moving away is expected
		double distanceToInitialLocation = GeoUtils.distanceCoslaw(raceData.initialLocation, location);
		// The configured limit is truncated to an int before the comparison.
		if (distanceToInitialLocation > raceData.triggerMaxDistanceFromStartpoint.intValue() && currentPhase != PHASE.GO) {
			abortRace();
		}
		
		// A null startTs means GO has not fired and the debug skip has not run, so the start time
		// comes from the first update after PRE_GO and GO is set only once.
		if (goAfterNextLocationUpdate && raceData.startTs == null) {
			raceData.startTs = System.currentTimeMillis();
			setPhase(PHASE.GO);
		}
	}
	
	private void abortRace() {
		game.setScreen(new RaceAbortScreen(game, S.exprMovedAwayFromStartingPoint));
	}

	/**
	 * Runnables let scene2d run() actions call back into the screen at the end of an action
	 * sequence.
	 */
	protected class OpenRaceScreen implements Runnable {
		@Override
		public void run() {
			openRaceScreen();
		}
	}
	
	protected class SetPhase implements Runnable {
		private final PHASE option;
		
		public SetPhase(PHASE option) {
			this.option = option;
		}
		
		@Override
		public void run() {
			setPhase(this.option);
		}
	}
	
	// notifies the server that the race starts
	private void sendRaceStart()
	{
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("q", "race_start");
		map.put("race_id", raceData.raceId);
		
		Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_RACE_START, Api.MANAGE);
		// No response listener is passed, so any reply or failure is not handled here.
		Gdx.net.sendHttpRequest(r, null);
	}

}
