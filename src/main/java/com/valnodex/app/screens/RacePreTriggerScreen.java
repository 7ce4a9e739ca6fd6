/*
 * Gets the driver to a valid starting position and speed, then lets them start the race through
 * RaceTriggerScreen. show checks GPS quality and a default vehicle, then sends a race_data
 * request. The response arrives on the network thread, and processRaceData, posted to the render
 * thread, fills the server's start, trigger and finish limits into raceData and checks the coin
 * balance against the race fee. Only then does allowRendering let render poll twice a second and
 * pick one of three states: an arrow towards the start point, a bullseye while speed is out of
 * range, or a check button that starts the race. Each state change swaps the image and info
 * messages once, guarded by state.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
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
import com.valnodex.app.data.RaceData;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.MiscUtils;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class RacePreTriggerScreen extends ScreenAdapter implements Net.HttpResponseListener
{
	protected final RaceApp game;
	protected final RaceData raceData;
	protected final ScreenAdapter prevScreen;

	private RootTable root;
	private ClickListener startRaceListener;
	private Image image;
	private Label lDistanceToStartpoint;

	/**
	 * Limits the fade-in in rebuildRoot to the first build.
	 */
	private boolean hasBeenInitializedAlready = false;
	/**
	 * Stays false until processRaceData accepts the fee, so no position or speed checks run while
	 * the request is pending or after a failed precondition.
	 */
	private boolean allowRendering = false;
	private float totalDeltaSinceLastRender = 0;

	/**
	 * Starts as null, so the first call of any show method always applies its state.
	 */
	private STATE state;

	private enum STATE
	{
		INDICATOR, BULLSEYE, CHECK
	}

	public RacePreTriggerScreen(RaceApp game, RaceData raceData, ScreenAdapter prevScreen)
	{
		this.game = game;
		this.raceData = raceData;
		this.prevScreen = prevScreen;
	}

	@Override
	public void show()
	{
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_ACCELERATION_SCREEN, null);

		RaceApp.userData.reload();

		root = new RootTable(game, S.wordPrepare, null, prevScreen, true, LayoutOption.ADAPTING);

		// With no good GPS or no default vehicle only a dialog is shown; no request is sent and
		// render stays idle.
		if (!game.hasGoodSatelliteConnection())
		{
			game.showDialogNoGoodGps(null);
		}
		else if (RaceApp.settings.defaultVehicleId == null)
		{
			game.showDialogNoVehicle(game.prevScreen);
		}
		else
		{
			addSkipOption();
			rebuildRoot();
			root.showThrobber();
			requestRaceData();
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
	}

	@Override
	public void render(float delta)
	{
		if (allowRendering)
		{
			totalDeltaSinceLastRender += delta;
			// Checks run once more than half a second has accumulated, and the counter then resets
			// to zero, dropping any excess. The starting area is tested before speed, so the check
			// button appears only when both hold.
			if (totalDeltaSinceLastRender > 0.5F)
			{
				if (!isWithinStartingArea())
					directToStartingArea();
				else if (!isWithinSpeedRange())
					directToSpeedRange();
				else
					allowStart();

				totalDeltaSinceLastRender = 0;
			}
		}
	}

	private void recalculateStartingAreaIndicator()
	{
		double[] distanceAndBearing = GeoUtils.distanceAndBearing(game.lastLocation.lat, game.lastLocation.lon, raceData.startPoint.lat,
			raceData.startPoint.lon);

		// The bearing comes back in radians and may be negative; it is converted and shifted into
		// 0 to 360, e.g. -90 becomes 270.
		double targetBearing = Math.toDegrees(distanceAndBearing[1]);
		if (targetBearing < 0)
			targetBearing += 360;

		// scene2d rotation is counterclockwise, so the arrow must sit at minus the bearing
		// relative to the heading, and dAngle is that target minus the current rotation. Example:
		// target 90, heading 0, rotation 0 gives -90, a quarter turn clockwise to point right.
		double dAngle = -(targetBearing - game.lastLocation.bearing + image.getRotation());

		// rotate the shortest way round
		while (dAngle > 180)
			dAngle -= 360;

		// Because rotateBy accumulates, the raw difference can pass ±180; e.g. target 350, heading
		// 10, rotation 0 gives -340, which becomes +20.
		while (dAngle < -180)
			dAngle += 360;

		// The 0.4 s turn is shorter than the gap between checks in render, so each turn has
		// finished before the next dAngle is computed.
		image.addAction(Actions.rotateBy((float) dAngle, 0.4F));
		lDistanceToStartpoint.setText(S.prettyDistance(distanceAndBearing[0]));
	}

	private void rebuildRoot()
	{
		// Built here but attached to the image only by showCheck. It fires on touchDown rather
		// than on release and records the last location as the race's initial location. A fresh
		// RacePreTriggerScreen with the same raceData becomes RaceTriggerScreen's back screen.
		startRaceListener = new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				raceData.initialLocation = game.lastLocation;
				game.setScreen(new RaceTriggerScreen(game, raceData, new RacePreTriggerScreen(game, raceData, prevScreen)));
				return true;
			}
		};

		root.getMainContainer().clear();

		image = Reg.createImage("button-bullseye", Reg.SIZE.l);
		// The user object holds the hash code of the region currently shown, which switchImage
		// compares against to skip swapping to the same image.
		image.setUserObject(Reg.findRegion("button-bullseye", Reg.SIZE.l).hashCode());
		// Centres the origin so the indicator turns about its middle.
		image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
		root.getMainContainer().add(image);

		lDistanceToStartpoint = new Label("", R.skin);
		root.getMainContainer().row();
		root.getMainContainer().add(lDistanceToStartpoint).pad(Value.percentHeight(0.02F, root));

		if (!hasBeenInitializedAlready)
		{
			root.addAction(ActionUtils.delayedFadeIn(0.05F, 0.2F));
		}
		hasBeenInitializedAlready = true;
	}

	private void addSkipOption()
	{
		if (Config.LOG_LEVEL == Application.LOG_DEBUG)
		{
			game.stage.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// Only at debug log level: a double tap anywhere on the stage skips the
					// position and speed checks and does what the check button does.
					if (getTapCount() >= 2)
					{
						raceData.initialLocation = game.lastLocation;
						game.setScreen(new RaceTriggerScreen(game, raceData, new RacePreTriggerScreen(game, raceData, prevScreen)));
					}
				}
			});
		}
	}

	private void switchImage(final TextureAtlas.AtlasRegion region)
	{
		// Fades out over 0.2 s, swaps the drawable and its stored hash at the midpoint, then fades
		// back in.
		if (((Integer) image.getUserObject()).intValue() != region.hashCode())
		{
			RunnableAction run = new RunnableAction();
			run.setRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					image.setDrawable(new TextureRegionDrawable(region));
					image.setUserObject(region.hashCode());
				}
			});

			image.addAction(Actions.sequence(Actions.fadeOut(0.2F), run, Actions.fadeIn(0.2F)));
		}
	}

	private void showStartingAreaIndicator()
	{
		if (state != STATE.INDICATOR)
		{
			this.state = STATE.INDICATOR;
			// Removing the listener keeps the image from starting a race outside the CHECK state.
			image.removeListener(startRaceListener);
			switchImage(Reg.findRegion("button-indicator", Reg.SIZE.l));
			lDistanceToStartpoint.addAction(Actions.fadeIn(0.2F));

			String[] infoMessages =
			{
				S.exprFollowIndicatorToStartingPoint, S.exprStandStillAtStartingPoint
			};
			game.rollInfo(infoMessages, 1, 1, 1, 1, 1);
		}
	}

	private void showBullseye()
	{
		if (state != STATE.BULLSEYE)
		{
			this.state = STATE.BULLSEYE;
			image.removeListener(startRaceListener);
			image.setRotation(0);
			switchImage(Reg.findRegion("button-bullseye", Reg.SIZE.l));
			lDistanceToStartpoint.addAction(Actions.fadeOut(0.2F));
			String[] infoMessages =
			{
				S.exprStandStillToStartRace, S.exprStartingPointCanBeAnywhere
			};
			game.rollInfo(infoMessages, 1, 1, 1, 1, 1);
		}
	}

	private void showCheck()
	{
		if (state != STATE.CHECK)
		{
			this.state = STATE.CHECK;
			image.addListener(startRaceListener);
			image.setRotation(0);
			switchImage(Reg.findRegion("button-check", Reg.SIZE.l));
			lDistanceToStartpoint.addAction(Actions.fadeOut(0.2F));
			String[] infoMessages =
			{
				S.exprStartRaceByPushingButton
			};
			game.rollInfo(infoMessages, 1, 1, 1, 1, 1);
		}
	}

	private boolean isWithinStartingArea()
	{
		boolean ret = false;

		// A race with no start point counts as already inside the starting area, so only speed
		// decides.
		if (raceData.startPoint == null)
		{
			ret = true;
		}
		else
		{
			double[] distanceAndBearing = GeoUtils.distanceAndBearing(game.lastLocation.lat, game.lastLocation.lon, raceData.startPoint.lat,
				raceData.startPoint.lon);

			// Only a distance strictly below Config.STARTPOINT_DISTANCE_MIN counts as inside.
			ret = distanceAndBearing[0] < Config.STARTPOINT_DISTANCE_MIN;
		}

		return ret;
	}

	private boolean isWithinSpeedRange()
	{
		// No speed reading means out of range, a null minimum or maximum is unbounded, and both
		// bounds are inclusive; e.g. with a maximum of 2.0, a speed of 2.0 passes.
		return game.lastAvailableSpeed() != null && (raceData.startMaxSpeed == null || !(game.lastAvailableSpeed() > raceData.startMaxSpeed))
			&& (raceData.startMinSpeed == null || !(game.lastAvailableSpeed() < raceData.startMinSpeed));
	}

	private void directToStartingArea()
	{
		showStartingAreaIndicator();
		recalculateStartingAreaIndicator();
	}

	private void directToSpeedRange()
	{
		showBullseye();
	}

	private void allowStart()
	{
		showCheck();
	}

	private void requestRaceData()
	{
		ObjectMap<String, Object> map = new ObjectMap<>();
		map.put("q", "race_data");
		map.put("race_code", raceData.code);
		map.put("race_type_code", raceData.type);
		map.put("direction_type_code", raceData.direction);
		map.put("start_type_code", raceData.start);
		map.put("trigger_type_code", raceData.trigger);
		map.put("track_id", raceData.trackId);
		map.put("laps", raceData.nLaps);
		map.put("lat", game.lastLocation.lat);
		map.put("lon", game.lastLocation.lon);

		// handleHttpResponse only processes a reply whose req_id equals Api.REQ_DATA.
		Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_DATA);
		Gdx.net.sendHttpRequest(request, this);
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse)
	{
		// Runs on the network thread: the body is parsed here, but UI work is posted to the render
		// thread with postRunnable.
		int statusCode = httpResponse.getStatus().getStatusCode();

		if (statusCode == HttpStatus.SC_OK)
		{
			final JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());

			// A reply with no req_id or any other id is ignored, leaving the throbber shown.
			int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
			switch (reqId)
			{
				case Api.REQ_DATA:
					Gdx.app.postRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							processRaceData(resp);
						}
					});
					break;
			}
		}
		else
		{
			Gdx.app.postRunnable(new DefaultHttpErrorRunnable(statusCode, httpResponse.getResultAsString(), game));
		}
	}

	private void processRaceData(final JsonValue resp)
	{
		JsonValue data = resp.get("data");

		// race_id and race_fee_for_user are read without defaults and must be present; the other
		// limits are optional and may be null, which isWithinSpeedRange treats as unbounded.
		raceData.raceId = data.getInt("race_id");
		raceData.raceFee = data.getInt("race_fee_for_user");
		raceData.startMaxSpeed = MiscUtils.optDouble(data, "start_max_speed");
		raceData.startMinSpeed = MiscUtils.optDouble(data, "start_min_speed");
		raceData.startMaxDistanceFromStartpoint = MiscUtils.optInt(data, "start_max_distance_from_startpoint");
		raceData.startMinDistanceFromStartpoint = MiscUtils.optInt(data, "start_min_distance_from_startpoint");
		raceData.triggerMaxSpeed = MiscUtils.optDouble(data, "trigger_max_speed");
		raceData.triggerMinSpeed = MiscUtils.optDouble(data, "trigger_min_speed");
		raceData.triggerMaxDistanceFromStartpoint = MiscUtils.optInt(data, "trigger_max_distance_from_startpoint");
		raceData.triggerMinDistanceFromStartpoint = MiscUtils.optInt(data, "trigger_min_distance_from_startpoint");
		raceData.finishMaxSpeed = MiscUtils.optDouble(data, "finish_max_speed");
		raceData.finishMinSpeed = MiscUtils.optDouble(data, "finish_min_speed");

		// A balance equal to the fee is enough; only a smaller one shows the insufficient-funds
		// dialog and leaves render idle.
		if (RaceApp.userData.raceCoinBalance.intValue() < raceData.raceFee)
			game.showDialogInsufficientFunds(game.prevScreen);
		else
		{
			root.showMain();
			allowRendering = true;
		}
	}

	@Override
	public void failed(Throwable t)
	{
		// Posted so the failure handling runs on the render thread.
		Gdx.app.postRunnable(new DefaultFailedRunnable(t, game));
	}

	@Override
	public void cancelled()
	{
	}

}
