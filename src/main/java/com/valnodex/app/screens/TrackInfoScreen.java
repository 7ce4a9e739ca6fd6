/*
 * Fetches one track's details from the server and lays them out as a track drawing with a button
 * toolbar beside or above a scrolling list of statistics. show() builds the root table with a
 * throbber and sends the request with the last known location. handleHttpResponse parses the reply
 * on the network callback thread and posts the rest to the render thread, where
 * processTrackInfoData stores the JSON and recreateTableStructure builds the layout from it.
 * resize rebuilds that layout only after data has arrived and the orientation has changed. The
 * toolbar buttons open a track URL, start a race after vehicle and balance checks, or open the
 * track's highscores.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Track;
import com.valnodex.app.data.Vector2d;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.ui.TrackWidget;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

/**
 * Shows the information about the specified track. Maybe the user will
 * choose to commit himself to race the track.
 */
public class TrackInfoScreen extends ScreenAdapter implements Net.HttpResponseListener {

	protected final RaceApp game;
	protected final int trackId;
	protected final String trackCode;
	/**
	 * Fee passed in by the caller; the start button compares the coin balance against this value,
	 * not against the server's race_fee_for_user.
	 */
	protected final int raceFee;
	protected Track track;
	/**
	 * Stays null until the server reply is processed; resize uses it to tell whether there is any
	 * layout to rebuild yet.
	 */
	protected JsonValue trackInfo;
	/**
	 * Created in show(); the error path in handleHttpResponse and recreateTableStructure both use
	 * it, so show() must run first.
	 */
	private RootTable root;

	public TrackInfoScreen(RaceApp game, int trackId, String trackCode, int raceFee) {
		this.game = game;
		this.trackId = trackId;
		this.trackCode = trackCode;
		this.raceFee = raceFee;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.ScreenAdapter#show()
	 */
	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_TRACK_INFO_SCREEN, null);

		// The back action leads to a fresh TrackSelectScreen rather than to the screen that opened
		// this one.
		ScreenAdapter prevScreen = new TrackSelectScreen(game);
		this.root = new RootTable(this.game, S.exprTrackInfo, this.trackCode, prevScreen, true,
				LayoutOption.ADAPTING);
		this.game.determineOrientation();
		this.root.showThrobber();

		this.requestTrackInfoData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.ScreenAdapter#hide()
	 */
	@Override
	public void hide() {
		// Hiding disposes the screen, and dispose() frees nothing here.
		this.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.ScreenAdapter#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.ScreenAdapter#resize(int, int)
	 */
	@Override
	public void resize(int width, int height) {
		// The game's orientation check runs on every resize, even before data arrives, so it stays
		// up to date for later calls.
		boolean hasOrientationChanged = this.game.hasOrientationChanged(width, height);

		// Before the data arrives there is nothing to lay out, and processTrackInfoData builds for
		// whatever orientation is current at that time.
		if (hasOrientationChanged && this.trackInfo != null) {
			this.recreateTableStructure();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.badlogic.gdx.Net.HttpResponseListener#handleHttpResponse(com.badlogic
	 * .gdx.Net.HttpResponse)
	 */
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// Any status other than 200 shows the root table's error state instead of the track.
		if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
			// Parsing happens on the network callback thread, and only the scene2d work is posted
			// to the render thread.
			final JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());
			// The request is created with Api.REQ_DATA; a reply without req_id gets REQ_UNDEFINED,
			// matches no case, and nothing further happens.
			int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);

			switch (reqId) {
			case Api.REQ_DATA:
				// scene2d actors must be changed on the render thread, so processing is posted
				// instead of run here.
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						TrackInfoScreen.this.processTrackInfoData(resp);
					}
				});
				break;
			}
		} else {
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					TrackInfoScreen.this.root.showError();
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Net.HttpResponseListener#failed(java.lang.Throwable)
	 */
	@Override
	public void failed(Throwable t) {
		// Transport failures are handed to DefaultFailedRunnable on the render thread.
		Gdx.app.postRunnable(new DefaultFailedRunnable(t, this.game));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Net.HttpResponseListener#cancelled()
	 */
	@Override
	public void cancelled() {
	}

	/**
	 * Sends a HTTP request to server and receives information about the track
	 * we want to display asynchronously.
	 */
	private void requestTrackInfoData() {
		// With no known location no request is sent; the user gets a GPS dialog and the content is
		// never built.
		if (this.game.lastLocation == null) {
			this.game.showInfoDialog(S.exprNoGpsData, S.exprPleaseTurnOnGpsSoWeCanFindNeccessaryInformation);
		} else {
			// The query names the endpoint with q and sends the track id together with the current
			// latitude and longitude.
			ObjectMap<String, Object> map = new ObjectMap<String, Object>();
			map.put("q", "track_info");
			map.put("track_id", this.trackId);
			map.put("lat", this.game.lastLocation.lat);
			map.put("lon", this.game.lastLocation.lon);
			Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_DATA);
			Gdx.net.sendHttpRequest(request, this);
		}
	}

	/**
	 * Processes a response from server about specific track information.
	 * 
	 * @param resp
	 *            Server response
	 */
	private void processTrackInfoData(JsonValue resp) {
		// trackInfo and track must be set before the layout is built, because
		// recreateTableStructure and the map button read them.
		this.trackInfo = resp.get("data");
		this.track = new Track(this.trackInfo);

		this.showTrackInfo();
	}

	/**
	 * Just sugar. Makes nothing really special.
	 */
	private void showTrackInfo() {
		this.recreateTableStructure();
	}

	/**
	 * Creates general table structure. Draws track image, top buttons.
	 */
	private void recreateTableStructure() {
		// Clearing first makes a rebuild after rotation replace the old layout instead of
		// appending a second one.
		this.root.contentPane.clear();

		Table mainContainer = new Table(R.skin);
		mainContainer.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		this.root.contentPane.add(mainContainer).expand().fill();

		Table trackImageContainer = new Table(R.skin);
		trackImageContainer.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		// Both halves use uniform() so the track drawing and the info area get equal cells.
		mainContainer.add(trackImageContainer).uniform().expand().fill();

		Table trackInfoContainer = new Table(R.skin);
		trackInfoContainer.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		// In portrait the info area goes on a new row below the drawing; in landscape it sits to
		// the right.
		if (this.game.isLandscape == false) {
			mainContainer.row();
		}
		mainContainer.add(trackInfoContainer).uniform().expand().fill();

		// track image container
		JsonValue pathJson = this.trackInfo.get("track_path");
		// Every track_path entry is an offset from track_startpoint, not from the previous point.
		// Index 1 is placed first in Vector2d and index 0 second: start [10.0, 20.0] with delta
		// [0.5, -0.25] gives Vector2d(19.75, 10.5).
		ArrayList<Vector2d> path = new ArrayList<Vector2d>(pathJson.size);
		JsonValue startpoint = this.trackInfo.get("track_startpoint");
		for (int i = 0; i < pathJson.size; i++) {
			JsonValue delta = pathJson.get(i);
			path.add(new Vector2d(startpoint.getDouble(1) + delta.getDouble(1), startpoint.getDouble(0)
					+ delta.getDouble(0)));
		}
		TrackWidget trackImg = new TrackWidget(this.game, path);
		trackImageContainer.add(trackImg).expand().fill();

		trackImageContainer.row();
		Table trackImageContainerToolbar = new Table(R.skin);
		// The toolbar row sits directly under the drawing and stretches across its width.
		trackImageContainer.add(trackImageContainerToolbar).expandX().fillX();

		ImageButton showTrackInGoogleButton = new ImageButton(R.skin);
		showTrackInGoogleButton.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		trackImageContainerToolbar.add(showTrackInGoogleButton);
		Image img = Reg.createImage("button-bullseye", Reg.SIZE.s);
		// Padding is a sixth of the icon width, for example 8 px around a 48 px icon.
		showTrackInGoogleButton.add(img).pad(img.getWidth() / 6);
		showTrackInGoogleButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Opens the URL the Track object builds; track is always set in
				// processTrackInfoData before these buttons exist.
				Gdx.net.openURI(TrackInfoScreen.this.track.getUrlOsrmPath());
			}
		});

		ImageButton trackStartRaceButton = new ImageButton(R.skin);
		trackStartRaceButton.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		trackImageContainerToolbar.add(trackStartRaceButton);
		img = Reg.createImage("button-checkered", Reg.SIZE.s);
		trackStartRaceButton.add(img).pad(img.getWidth() / 6);
		trackStartRaceButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// A missing default vehicle is checked before the balance. The balance check is
				// strict: balance 40 with fee 50 shows the funds dialog, and balance 50 goes
				// ahead.
				if (RaceApp.settings.defaultVehicleId == null) {
					TrackInfoScreen.this.game.showDialogNoVehicle(null);
				} else {
					if (RaceApp.userData.raceCoinBalance.intValue() < TrackInfoScreen.this.raceFee) {
						TrackInfoScreen.this.game.showDialogInsufficientFunds(null);
					} else {
						// Only the track id is handed on to the starting point screen.
						TrackInfoScreen.this.game.setScreen(new StartingPointDirectionScreen(
								TrackInfoScreen.this.game, TrackInfoScreen.this.trackId));
					}
				}
			}
		});

		ImageButton showTrackHighscoresButton = new ImageButton(R.skin);
		showTrackHighscoresButton.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		trackImageContainerToolbar.add(showTrackHighscoresButton);
		img = Reg.createImage("stats", Reg.SIZE.s);
		showTrackHighscoresButton.add(img).pad(img.getWidth() / 6);
		showTrackHighscoresButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				TrackInfoScreen.this.game.setScreen(new HighscoresTrackScreen(TrackInfoScreen.this.game,
						TrackInfoScreen.this.trackId, TrackInfoScreen.this.trackCode));
			}
		});

		// The thin separator is added only in portrait, where the two halves are stacked. It is
		// padded by 1% of the root height above and below and 5% of its width on each side.
		if (this.game.isLandscape == false) {
			trackImageContainer.row();
			// border between track image and info table
			Label border = new Label("", R.skin, "border");
			trackImageContainer.add(border).expandX().fillX().height(1).padTop(Value.percentHeight(0.01f, this.root))
					.padBottom(Value.percentHeight(0.01f, this.root)).padLeft(Value.percentWidth(0.05f, this.root))
					.padRight(Value.percentWidth(0.05f, this.root));
		}

		// main table
		Gdx.app.debug("trackInfo", this.trackInfo.toString());
		// All values are turned into display strings before any widget is built; nullable fields
		// fall back to placeholder text.
		String trackLength = S.length(this.trackInfo.getInt("track_length"));
		String trackCreationTime = S.timeago(this.trackInfo.getInt("track_inserted_before"));
		String trackCreator = this.trackInfo.getString("track_inserted_by_user_code");
		String trackRecord = S.exprNoRaceYet;
		if (this.trackInfo.get("min_track_time").isNull() == false) {
			trackRecord = S.formatMillis(this.trackInfo.getInt("min_track_time"));
		}
		String trackRecordHolder = S.exprNoRaceYet;
		if (this.trackInfo.get("min_track_time_user_code").isNull() == false) {
			trackRecordHolder = this.trackInfo.getString("min_track_time_user_code");
		}
		String trackRecordInserted = S.exprNoRaceYet;
		if (this.trackInfo.get("min_track_time_inserted").isNull() == false) {
			trackRecordInserted = S.timeago(this.trackInfo.getInt("min_track_time_inserted_before"));
		}
		String distanceToStartpoint = S.distance(this.trackInfo.getInt("distance_to_startpoint"));
		String raceFeeForUser;
		// The first-race-free text appears only when the user has no races (a missing count counts
		// as 0) and the fee is 0. With 0 races and fee 0 it shows that text; with 2 races and fee
		// 0 it shows "0".
		if (this.trackInfo.getInt("n_track_times_for_user", 0) == 0 && this.trackInfo.getInt("race_fee_for_user") == 0) {
			raceFeeForUser = S.exprFirstRaceFree;
		} else {
			raceFeeForUser = Integer.toString(this.trackInfo.getInt("race_fee_for_user"));
		}
		// For the remaining statistics a JSON null gives the no-race-yet or not-raced-yet
		// placeholder.
		String totalNumberOfRaces = S.exprNoRaceYet;
		if (this.trackInfo.get("n_track_times").isNull() == false) {
			totalNumberOfRaces = Integer.toString(this.trackInfo.getInt("n_track_times"));
		}
		String userNumberOfRaces = S.exprNoRaceYet;
		if (this.trackInfo.get("n_track_times_for_user").isNull() == false) {
			userNumberOfRaces = Integer.toString(this.trackInfo.getInt("n_track_times_for_user"));
		}
		String numberOfDifferentRacers = S.exprNoRaceYet;
		if (this.trackInfo.get("n_distinct_user_track_times").isNull() == false) {
			numberOfDifferentRacers = Integer.toString(this.trackInfo.getInt("n_distinct_user_track_times"));
		}
		String userRecord = S.exprNotRacedYet;
		if (this.trackInfo.get("min_track_time_for_user").isNull() == false) {
			userRecord = S.formatMillis(this.trackInfo.getInt("min_track_time_for_user"));
		}
		String userRecordInserted = S.exprNotRacedYet;
		if (this.trackInfo.get("min_track_time_inserted_for_user").isNull() == false) {
			// Unlike the track record time, this value is shown as the server sends it, not passed
			// through timeago.
			userRecordInserted = this.trackInfo.getString("min_track_time_inserted_for_user");
		}
		String userRecordVehicle = S.exprNotRacedYet;
		if (this.trackInfo.get("min_track_time_for_user_vehicle_desc").isNull() == false) {
			userRecordVehicle = this.trackInfo.getString("min_track_time_for_user_vehicle_desc");
		}
		String userTopRank = S.exprNotRacedYet;
		if (this.trackInfo.get("min_track_time_rank_for_user").isNull() == false) {
			userTopRank = Integer.toString(this.trackInfo.getInt("min_track_time_rank_for_user"));
		}

		Table tableInScroll = new Table(R.skin);
		tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		tableInScroll.padLeft(Value.percentWidth(0.05f, trackInfoContainer)).padRight(
				Value.percentWidth(0.05f, trackInfoContainer));
		tableInScroll.top().left();
		ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
		scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		// Horizontal scrolling is off and vertical scrolling is on, so the wrapped labels must fit
		// the pane width.
		scroll.setScrollingDisabled(true, false);
		trackInfoContainer.add(scroll).expand().fill();

		// Holds the separator made at the end of the previous pass, so separators appear only
		// between items: 15 items give 14 borders.
		Label border = null;
		// Each pair is caption then value; the value is drawn first in the "small" style, with the
		// caption below it in "micro".
		String[][] infoItemPairs = new String[][] { { S.wordLength, trackLength },
				{ S.exprCreationTime, trackCreationTime }, { S.wordCreator, trackCreator },
				{ S.wordRecord, trackRecord }, { S.exprRecordHolder, trackRecordHolder },
				{ S.exprRecordSetTime, trackRecordInserted }, { S.wordDistance, distanceToStartpoint },
				{ S.exprRaceFee, raceFeeForUser }, { S.exprTotalNumOfRaces, totalNumberOfRaces },
				{ S.exprYourNumOfRaces, userNumberOfRaces }, { S.exprNumDiffRacers, numberOfDifferentRacers },
				{ S.exprYourRecord, userRecord }, { S.exprYourRecordSetTime, userRecordInserted },
				{ S.exprYourRecordVehicle, userRecordVehicle }, { S.exprYourTopRank, userTopRank }, };
		for (String[] infoItemPair : infoItemPairs) {
			if (border != null) {
				tableInScroll.row();
				tableInScroll
						.add(border)
						.expandX()
						.fillX()
						.height(1)
						.padLeft(Value.percentWidth(0.01f, trackInfoContainer))
						.padRight(Value.percentWidth(0.01f, trackInfoContainer))
						.space(10f);
			}

			Table infoItem = new Table(R.skin);
			infoItem.padLeft(Value.percentWidth(0.02f, trackInfoContainer)).padRight(
					Value.percentWidth(0.02f, trackInfoContainer));
			infoItem.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
			Label infoLabel = new Label(infoItemPair[1], R.skin, "small");
			// Wrapping lets long values such as vehicle descriptions break across lines instead of
			// widening the non-scrolling pane.
			infoLabel.setWrap(true);
			infoItem.add(infoLabel).expandX().fillX();
			infoItem.row();
			infoItem.add(new Label(infoItemPair[0], R.skin, "micro")).left();
            tableInScroll.row();
            tableInScroll.add(infoItem).expandX().fillX();

			border = new Label("", R.skin, "border");
		}
	}
	
}
