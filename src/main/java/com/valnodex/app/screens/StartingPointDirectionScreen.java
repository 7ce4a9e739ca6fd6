/*
 * Points the player from the latest GPS fix to a track's starting point and lets them start the
 * race once they are there. show builds the layout and sends a request whose JSON answer arrives
 * in handleHttpResponse. processData then builds the Track and sets targetLat and targetLon on the
 * render thread. render recomputes distance and bearing twice a second, turns the arrow image, and
 * at the distance threshold swaps between the arrow and the bullseye. The race-start tap listener
 * is attached only while the bullseye shows; tapping it posts race_start and moves to
 * RaceLightsScreen with the loaded track.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Track;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class StartingPointDirectionScreen extends ScreenAdapter implements Net.HttpResponseListener {

	protected final RaceApp game;
	/**
	 * Track id sent with both the track data request and the race_start call.
	 */
	protected final int trackId;

	private RootTable root;



	private Image giantImage;
	private Label lDistance, lDebug;

	/**
	 * Set only after a successful data response; it is passed to RaceLightsScreen when the race
	 * starts.
	 */
	private Track track;

	/**
	 * Start point coordinates in degrees, copied from the track's startpoint with y as latitude
	 * and x as longitude.
	 */
	private double targetLat, targetLon;
	
	/**
	 * Seconds summed over frames since the last direction update; render resets it to 0 after each
	 * update.
	 */
	private float totalDelta = 0;
	
	/**
	 * True while the bullseye image and the race-start listener are active; only switchToBullseye
	 * and switchToIndicator change it.
	 */
	private boolean isShowingBullseye = false;

	/**
	 * Created once in show and added to or removed from giantImage as the bullseye state changes,
	 * so the same instance must be used for both.
	 */
	private ClickListener listener;



	public StartingPointDirectionScreen(RaceApp game, int trackId) {
		this.game = game;
		this.trackId = trackId;
	}



	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_STARTING_POINT_DIRECTION_SCREEN, null);

		// The response is delivered asynchronously and processData posts its work to the render
		// thread, so it cannot run before show has finished building the layout.
		requestData();

		ScreenAdapter prevScreen = new TrackSelectScreen(game);
		root = new RootTable(game, null, null, prevScreen, true, LayoutOption.ADAPTING);
		game.determineOrientation();

		// Linear filtering on the texture keeps the arrow smooth while it is rotated and scaled.
		Texture t = Reg.getTexture("button-indicator", Reg.SIZE.l);
		t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		giantImage = Reg.createImage("button-indicator", Reg.SIZE.l);
		// A centered origin makes rotateBy turn the arrow around its middle rather than its
		// corner.
		giantImage.setOrigin(giantImage.getWidth()/2, giantImage.getHeight()/2);
		root.contentPane.add(giantImage).minHeight(giantImage.getHeight());

		lDistance = new Label("", R.skin);
		root.contentPane.row();
		root.contentPane.add(lDistance).pad(Value.percentHeight(0.02f, root));
		
		// The debug label exists only in debug mode; render writes to it only under the same
		// check.
		if (RaceApp.settings.isDebug) {
			lDebug = new Label("", R.skin, "micro");
			lDebug.setWrap(true);
			root.contentPane.row();
			root.contentPane.add(lDebug).pad(Value.percentHeight(0.02f, root)).expandX().fillX();
		}

		rollInfoIndicator();

		String[] infoMessages = new String[] {
				S.exprYouHaveToBeMoving,
				S.exprFollowIndicatorToStartingPoint,
				S.exprStandStillAtStartingPoint
		};
		// The first roll adds a hint about moving to the indicator hints; later state switches
		// roll the shorter message sets.
		game.rollInfo(infoMessages, 1, 1, 1, 1, 1);

		// add listener to events

		listener = new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Fires on touch down rather than on a full click; race_start is sent without
				// waiting for an answer and the screen changes immediately.
				sendRaceStart();
				game.setScreen(new RaceLightsScreen(game, track));
				return true;
			}
		};
		
		
		// double tap anywhere starts the race right away at the debug log level
		if (Config.LOG_LEVEL == Application.LOG_DEBUG) {
			// Attached to the whole stage, so any double tap starts the race whether or not the
			// bullseye is showing.
			game.stage.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (getTapCount() >= 2) {
						sendRaceStart();
						game.setScreen(new RaceLightsScreen(game, track));
					}
				}
			});
		}

	}

	@Override
	public void hide() {
		// dispose has nothing to release, so hiding the screen frees nothing.
		dispose();
	}
	
	@Override
	public void dispose() {
	}
	
	
	
	/**
	 * Asks the data endpoint for the track's race data; the reply's req_id routes it to
	 * processData in handleHttpResponse.
	 */
	private void requestData() {
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("q", "track_data_for_race");
		map.put("track_id", trackId);
		Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_DATA);
		Gdx.net.sendHttpRequest(r, this);
	}
	
	private void sendRaceStart() {
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("q", "race_start");
		map.put("track_id", trackId);
		Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_RACE_START, Api.MANAGE);
		// With a null listener the race start is fire-and-forget: neither a response nor a failure
		// is handled.
		Gdx.net.sendHttpRequest(r, null);
	}
	
	
	@Override
	public void render(float delta) {
		// Delta is summed across frames and reset to 0 after an update, so any time beyond 0.5s is
		// dropped rather than carried over.
		this.totalDelta += delta;
		
		// update only every 0.5s
		if (totalDelta > 0.5f) {
			
			// compute distance and bearing
			double[] distanceAndBearing = GeoUtils.distanceAndBearing(game.lastLocation.lat, game.lastLocation.lon, targetLat, targetLon);

			// determine target direction in degrees from north while keeping track of current rotation
			double targetBearing = Math.toDegrees(distanceAndBearing[1]);
			if (targetBearing < 0) {
				// convert to 180...360
				targetBearing = 360 + targetBearing;
			}
			
			// The wanted rotation is minus the bearing relative to heading (scene2d rotation is
			// counterclockwise); subtracting the current rotation gives the turn still needed. For
			// example, target 90, GPS bearing 30 and rotation 0 give -60; with rotation -60 the
			// next update gives 0.
			double dAngle = -(targetBearing - game.lastLocation.bearing + giantImage.getRotation());

			// more than half turn clockwise
			while (dAngle > 180) {
				// Wrapping keeps the turn within -180..180, so target 350, heading 10 and rotation
				// 0 give -340, which becomes +20, the short way round.
				dAngle -= 360;
			}
			// more than half turn anti-clockwise
			while (dAngle < -180) {
				dAngle += 360;
			}

			if (!isShowingBullseye) {
				// The 0.4s turn is shorter than the 0.5s update interval, so the next update
				// usually reads the finished rotation.
				giantImage.addAction(Actions.rotateBy((float) dAngle, 0.4f));
				// Distance from index 0 is rounded to whole meters, so 123.6 shows as "124m".
				lDistance.setText(String.format("%.0f", distanceAndBearing[0]) + "m");
				
				if (RaceApp.settings.isDebug) {
					// The calculated bearing printed here is the raw radian value from index 1,
					// before conversion to degrees.
					lDebug.setText("calc bearing: " + String.format("%.6f", distanceAndBearing[1]) + ", gps bearing: " + String.format("%.6f", game.lastLocation.bearing));
				}
				
				// The switch happens on strictly less than the minimum and switches back on
				// greater or equal, so each distance maps to exactly one state.
				if (distanceAndBearing[0] < Config.STARTPOINT_DISTANCE_MIN) {
					switchToBullseye();
				}
			}
			else {
				if (distanceAndBearing[0] >= Config.STARTPOINT_DISTANCE_MIN) {
					switchToIndicator();
				}
			}
			
			totalDelta = 0;
		}
	}

	/**
	 * Fades the image out over 0.2s, swaps its drawable while it is invisible, then fades it in;
	 * the RunnableAction runs the swap as one step of the sequence.
	 */
	private void switchImage(final TextureAtlas.AtlasRegion region) {
		// switch image
		RunnableAction run = new RunnableAction();
		run.setRunnable(new Runnable() {
			@Override
			public void run() {
				giantImage.setDrawable(new TextureRegionDrawable(region));
			}
		});
		giantImage.addAction(Actions.sequence(Actions.fadeOut(0.2f), run, Actions.fadeIn(0.2f)));
	}

	private void switchToBullseye() {
		isShowingBullseye = true;
		// The race can be started by tapping the image only while this listener is attached.
		giantImage.addListener(listener);
		switchImage(Reg.findRegion("button-bullseye", Reg.SIZE.l));
		lDistance.addAction(Actions.fadeOut(0.2f));
		rollInfoBullseye();
	}

	private void rollInfoBullseye() {
		String[] infoMessages = new String[] {
				S.exprArrivedAtStartingPoint,
				S.exprClickButtonToStartRace
		};
		game.rollInfo(infoMessages, 1, 1, 1, 1, 1);
	}

	private void switchToIndicator() {
		isShowingBullseye = false;
		// Removing the same listener instance disables race start once the player leaves the start
		// area.
		giantImage.removeListener(listener);
		switchImage(Reg.findRegion("button-indicator", Reg.SIZE.l));
		lDistance.addAction(Actions.fadeIn(0.2f));
		rollInfoIndicator();
	}

	private void rollInfoIndicator() {
		String[] infoMessages = new String[] {
				S.exprFollowIndicatorToStartingPoint,
				S.exprStandStillAtStartingPoint
		};
		game.rollInfo(infoMessages, 1, 1, 1, 1, 1);
	}
	
	
	/**
	 * Replaces all content with a spinning plus image; the work is posted to the render thread
	 * because the network callback also calls this.
	 */
	public void showError() {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				root.contentPane.clear();

				Texture t = Reg.getTexture("button-plus", Reg.SIZE.l);
				t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

				Image img = Reg.createImage("button-plus", Reg.SIZE.l);
				root.contentPane.add(img).minHeight(img.getHeight());
				img.setOrigin(img.getWidth()/2, img.getHeight()/2);
				// One full turn every 0.5s, repeated for as long as the image stays on screen.
				img.addAction(Actions.forever(Actions.rotateBy(-360, 0.5f)));
			}
		});
	}



	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// A non-200 status shows the error; cancelled does nothing.
		if (httpResponse.getStatus().getStatusCode()==HttpStatus.SC_OK) {
			JsonReader j = new JsonReader();
			// Parsing runs on the network callback thread; only the runnable posted by processData
			// touches screen state.
			final JsonValue resp = j.parse(httpResponse.getResultAsString());

			int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
			// Only REQ_DATA replies are handled; any other req_id, or a missing one that defaults
			// to REQ_UNDEFINED, is ignored.
			switch (reqId) {
			case Api.REQ_DATA:
				processData(resp);
				break;
			default:
				break;
			}
		}
		else {
			showError();
		}
	}

	private void processData(final JsonValue resp) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				JsonValue data = resp.get("data");
				// An empty data array shows the error; otherwise only the first row is used.
				if (data.size==0) {
					showError();
				}
				else {
					JsonValue row = data.get(0);
					track = new Track(row);
					targetLat = track.startpoint.y;
					targetLon = track.startpoint.x;
				}
			}
		});
	}

	@Override
	public void failed(Throwable t) {
		// Network failures go to DefaultFailedRunnable on the render thread, together with game
		// and this screen.
		Gdx.app.postRunnable(new DefaultFailedRunnable(t, game, this));
	}
	@Override
	public void cancelled() { }
	
}
