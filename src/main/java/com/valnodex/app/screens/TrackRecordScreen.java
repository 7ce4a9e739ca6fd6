package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.Config;
import com.valnodex.app.LocationUpdateListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Location;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

/**
 * Shows user a big button in screen center. Here's what it does:
 * 1. Shows satellite icon. User must wait for GPS to connect. 
 * 2. Shows checkmark. Converts button onclick state from 
 *    "waiting for GPS connection attempt" to "recording". 
 *    Starts recording.
 * 3. Shows stop button. Recording finishes when user clicks stop button.
 */
public class TrackRecordScreen extends ScreenAdapter implements LocationUpdateListener {

	/**
	 * nextStage holds the stage that runs on the next tap, not the stage currently shown.
	 */
	private enum STAGE {
		GO_TO_START, AT_START, START_RECORDING, TRY_CONNECTION_AGAIN, RECORDING, STOP_RECORDING,
	}

	protected final RaceApp game;
	private STAGE nextStage;
	private Image giantImage;
	private RootTable root;
	private ClickListener listener;
	private boolean isRecording = false;
	// lat, lon
	private ArrayList<double[]> path;

	public TrackRecordScreen(RaceApp game) {
		this.game = game;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.ScreenAdapter#show()
	 */
	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_TRACK_RECORD_SCREEN, null);

		ScreenAdapter prevScreen = new MainMenuScreen(this.game);
		this.root = new RootTable(this.game, S.titleRecordTrack, null, prevScreen, true, LayoutOption.ADAPTING);

		Texture texture = Reg.getTexture("button-bullseye", Reg.SIZE.l);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.giantImage = Reg.createImage("button-bullseye", Reg.SIZE.l);
		this.giantImage.setScaling(Scaling.fit);
		// A centered origin makes any scaling or rotation pivot around the middle.
		this.giantImage.setOrigin(this.giantImage.getWidth() / 2, this.giantImage.getHeight() / 2);
		// Keeps the cell from shrinking below the image's natural height.
		this.root.contentPane.add(giantImage).minHeight(giantImage.getHeight());

		this.nextStage = STAGE.GO_TO_START;
		this.listener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				TrackRecordScreen.this.manageStage();
				// The stage advances on touch down, not on a full click.
				return true;
			}
		};
		this.giantImage.addListener(listener);
		// Running GO_TO_START right away shows the first hints and sets AT_START. The first tap
		// then starts the GPS wait.
		this.manageStage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.ScreenAdapter#hide()
	 */
	@Override
	public void hide() {
		this.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.ScreenAdapter#dispose()
	 */
	@Override
	public void dispose() {
		this.game.removeLocationUpdateListener(this);
	}

	/**
	 * Runs logic in sync with what the user is doing. Does different stuff
	 * depending on the state the screen is currently at.
	 */
	private void manageStage() {
		switch (this.nextStage) {
		case GO_TO_START:
			this.showGoToStart();
			this.nextStage = STAGE.AT_START;
			break;
		// The stage is left unchanged here. On success the worker thread sets START_RECORDING and
		// runs it at once; on failure it stays AT_START, so the next tap retries.
		case AT_START:
			this.showAtStart();
			// nextStage will be managed from startGpsConnection() as a
			// (sub)result of a thread.
			break;
		case START_RECORDING:
			this.showStartRecording();
			this.nextStage = STAGE.RECORDING;
			break;
		case TRY_CONNECTION_AGAIN:
			this.nextStage = STAGE.AT_START;
			break;
		case RECORDING:
			this.showRecording();
			this.startRecording();
			this.nextStage = STAGE.STOP_RECORDING;
			break;
		case STOP_RECORDING:
			this.stopRecording();
			break;
		}
	}

	/**
	 * Switches image in big scene2d Image.
	 * 
	 * @param region
	 */
	private void switchImage(final TextureAtlas.AtlasRegion region) {
		RunnableAction run = new RunnableAction();
		run.setRunnable(new Runnable() {
			@Override
			public void run() {
				TrackRecordScreen.this.giantImage.setDrawable(new TextureRegionDrawable(region));
			}
		});
		// Fades out over 0.2 s, swaps the drawable while invisible, then fades in over 0.2 s: 0.4
		// s in total.
		this.giantImage.addAction(Actions.sequence(Actions.fadeOut(.2f), run, Actions.fadeIn(.2f)));
	}

	/**
	 * Sets information messages which roll somewhere around image.
	 * 
	 * @param infoMessages
	 *            messages to show
	 */
	private void setInfoMessages(String[] infoMessages) {
		this.game.rollInfo(infoMessages, 1, 1, 1, 1, 1);
	}

	/**
	 * 1st stage. Go to start.
	 */
	private void showGoToStart() {
		setInfoMessages(new String[] { S.turnOnGpsAndWifi, S.goToStart, S.clickYellowButton });
	}

	/**
	 * 2nd stage. Waiting to establish connection to enough number of
	 * satellites.
	 */
	private void showAtStart() {
		switchImage(Reg.findRegion("satellite", Reg.SIZE.l));
		setInfoMessages(new String[] { S.connectingToGps });
		this.startGpsConnection();
	}

	/**
	 * 3rd stage. Start recording.
	 */
	private void showStartRecording() {
		switchImage(Reg.findRegion("button-check", Reg.SIZE.l));
		setInfoMessages(new String[] { S.connectedToGps, S.clickOnButtonToStartRecording });
	}

	/**
	 * 4th stage. Try connection to satellite again.
	 */
	private void showTryConnectionAgain() {
		switchImage(Reg.findRegion("satellite", Reg.SIZE.l));
		setInfoMessages(new String[] { S.couldNotConnectGps, S.clickOnButtonToTryAgain });
	}

	/**
	 * 5th stage. Recording started.
	 */
	private void showRecording() {
		switchImage(Reg.findRegion("button-stop", Reg.SIZE.l));
		setInfoMessages(new String[] { S.recordingTrack, S.clickOnButtonToStopRecording });
	}

	/**
	 * Establishes connection to as many satellites as needed for recording good
	 * track. Process it in a separate thread.
	 */
	private void startGpsConnection() {
		new Thread(new Runnable() {
			public void run() {
				// The wait blocks, so it runs on its own thread. Simulated GPS skips the wait
				// entirely.
				final boolean connected = (Config.IS_SIMULATED_GPS == true) ? true : game
						.waitForGoodSatelliteConnection(5000);
				// Stage changes and image swaps are posted back to the render thread.
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						if (connected) {
							TrackRecordScreen.this.nextStage = STAGE.START_RECORDING;
							TrackRecordScreen.this.manageStage();
						} else {
							TrackRecordScreen.this.showTryConnectionAgain();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Starts collecting data from GPS and adds it to path buffer.
	 */
	private void startRecording() {
		this.isRecording = true;
		this.path = new ArrayList<double[]>();
		this.game.addLocationUpdateListener(this);
	}

	/**
	 * Stops collecting data from GPS. Saves recorded path variable.
	 */
	private void stopRecording() {
		this.isRecording = false;
		// The listener is removed before the path is handed on, so no points are added after the
		// handoff.
		this.game.removeLocationUpdateListener(this);

		this.game.setScreen(new TrackSaveScreen(this.game, this.path));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valnodex.app.LocationUpdateListener#locationChanged(com.valnodex.app
	 * .data.Location)
	 */
	@Override
	public void locationChanged(Location location) {
		// Updates that arrive before recording starts or after it stops are ignored.
		if (this.isRecording == true) {
			// The first fix is always kept. Later fixes are kept only if they are at least 5 away
			// from the last kept point, not the last received one. Fixes at 0, 3 and 6 keep 0 and
			// 6.
			if (this.path.isEmpty()
					|| GeoUtils.distanceCoslaw(
							this.path.get(this.path.size() - 1)[0], this.path.get(this.path.size() - 1)[1],
							location.lat, location.lon) >= 5) {
				this.path.add(new double[] { location.lat, location.lon });
			}
		}
	}

}
