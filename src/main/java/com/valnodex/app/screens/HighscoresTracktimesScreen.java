/*
 * Shows a paged, scrollable list of track record times, fetched from the server together with the
 * last known latitude/longitude and an optional track filter. show() builds the root table,
 * attaches a scroll listener and requests the first page. Each request sends offset and limit and
 * then advances offset, and the HTTP callback parses the JSON and posts the row building to the
 * render thread. Received datasets are kept in datasetsAll so resize can clear the table and
 * rebuild every row after an orientation change. Each Row lays out track code, distance, record
 * time and holder in two clipped columns and opens the per-track screen when tapped.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.MiscUtils;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class HighscoresTracktimesScreen extends ScreenAdapter implements Net.HttpResponseListener {
	protected final RaceApp game;
	
	/**
	 * Null when built with the one-argument constructor; it is converted with MiscUtils.mapToJson
	 * on every page request.
	 */
	private ObjectMap<String,Object> trackFilter;
	
	private RootTable root;
	
	/**
	 * Set once a page returns fewer than limit entries, after which requestDataForScroll returns
	 * immediately and no further pages are fetched by this instance.
	 */
	private boolean stopRequestDataForScroll = false;
	/**
	 * Advanced by limit as soon as a request is sent, not when its answer arrives, so pages go 0,
	 * 100, 200 and so on.
	 */
	private int offset = 0;
	private int limit = 100;
	private ArrayList<JsonValue> datasetsAll = new ArrayList<JsonValue>();	// kept for rebuilding the list on orientation change
	/**
	 * Only rows from incremental appends are added here; rebuilt rows are not.
	 */
	private ArrayList<Row> rowsAll = new ArrayList<Row>();
	/**
	 * Must be set before any Row is constructed, because Row derives its column widths from it;
	 * appendScroll sets it first.
	 */
	private float screenWidth;
	/**
	 * Set when a request is sent and cleared on the render thread after its page is processed, so
	 * the scroll listener does not fire overlapping requests.
	 */
	private boolean requestInProgress;
	
	
	public HighscoresTracktimesScreen(RaceApp game, ObjectMap<String,Object> trackFilter) {
		this.game = game;
		this.trackFilter = trackFilter;
	}
	
	public HighscoresTracktimesScreen(RaceApp game) {
		this(game, null);
	}

	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_HIGHSCORES_TRACKTIMES_SCREEN, null);

		//TODO: add title text for currently applied filter
		final ScreenAdapter prevScreen = new HighscoresMenuScreen(game);
		root = new RootTable(game, S.titleHighscoresTracktimes, null, prevScreen, true, LayoutOption.ADAPTING);
		game.determineOrientation();
		root.createTableInScroll(0f);
		
		// Runs for every event the scroll pane receives. Example: maxY 5000 and scrollY 4200 gives
		// a gap of 800, under 1000, and a ratio of about 1.19, over 0.9, so the next page is
		// requested.
		root.scroll.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				boolean nearBottom = root.scroll.getMaxY() - root.scroll.getScrollY() < 1000f;
				boolean nearEnd = (root.scroll.getMaxY() / root.scroll.getScrollY()) > .9;

				if (!requestInProgress && nearBottom && nearEnd) {
					requestDataForScroll();
				}

				return false;
			}
		});

		
		createButtons();
		requestDataForScroll();
	}
	
	private void createButtons() {
		ImageButton searchButton = new ImageButton(R.skin);
		Image img = Reg.createImage("magnifier", Reg.SIZE.n);
		searchButton.add(img).pad(img.getHeight()/3);
		searchButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				game.setScreen(new TrackFilterScreen(game, HighscoresTracktimesScreen.this));
			}
		});
		root.addButton(searchButton);
		
		root.rebuildButtonPane();
	}

	@Override
	public void hide() {
		// dispose is empty, so hiding releases nothing.
		dispose();
	}

	@Override
	public void dispose() {
		
	}
	
	@Override
	public void resize(int width, int height) {
		// The table is rebuilt only when the orientation flips, using every stored dataset;
		// isRebuild clears the table first and keeps rowsAll unchanged.
		if (game.hasOrientationChanged(width, height)) {
			appendScroll(datasetsAll, true);
		}
	}

	
	/* HTTP ROUTINES */
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// Non-200 answers are passed to DefaultHttpErrorRunnable on the render thread, along with
		// their status and body.
		if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
			JsonReader json = new JsonReader();
			final JsonValue resp = json.parse(httpResponse.getResultAsString());

			// Only REQ_HIGHSCORES is handled, so a response with any other id, or none, is dropped
			// and requestInProgress stays set.
			int req_id = resp.getInt("req_id", Api.REQ_UNDEFINED);
			switch (req_id) {
				case Api.REQ_HIGHSCORES:
					// libGDX delivers HTTP callbacks off the render thread, so scene2d changes are
					// posted to it.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							processDataForScroll(resp);
							requestInProgress = false;
						}
					});
					break;
			}
		} else {
			Gdx.app.postRunnable(new DefaultHttpErrorRunnable(httpResponse.getStatus().getStatusCode(), httpResponse.getResultAsString(), game));
		}
	}

	@Override
	public void failed(Throwable t) {
		Gdx.app.postRunnable(new DefaultFailedRunnable(t, game));
	}

	@Override
	public void cancelled() {
	
	}
	/* HTTP ROUTINES */

	/* data requests for scroll */
	private void requestDataForScroll() {
		if (stopRequestDataForScroll) return;
		// Without a location, a dialog is shown and the method returns before requestInProgress or
		// offset change.
		if (game.lastLocation == null) {
			game.showInfoDialog(S.exprNoGpsData, S.exprPleaseTurnOnGpsSoWeCanFindNearestTracks, game.prevScreen);
			return;
		}
		
		requestInProgress = true;

		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("q", "highscore");
		map.put("t", "tracktimes");
		map.put("lat", game.lastLocation.lat);
		map.put("lon", game.lastLocation.lon);
		map.put("track_filter", MiscUtils.mapToJson(trackFilter));
		map.put("offset", offset);
		map.put("limit", limit);

		Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_HIGHSCORES);
		Gdx.net.sendHttpRequest(request, this);
		offset += limit;
	}
	
	private void processDataForScroll(JsonValue resp) {
		JsonValue data = resp.get("data");
		// A short page marks the end; for example, 37 entries with a limit of 100 stops further
		// paging.
		if (data.size < limit) stopRequestDataForScroll = true;
		
		ArrayList<JsonValue> datasetsNew = new ArrayList<JsonValue>();
		for (int i = 0; i < data.size; i++) {
			JsonValue dataset = data.get(i);
			datasetsAll.add(dataset);
			datasetsNew.add(dataset);
		}
		// Only this page's datasets are appended, because earlier rows are already in the table.
		appendScroll(datasetsNew, false);
	}

	private void appendScroll(ArrayList<JsonValue> datasets, boolean isRebuild) {
		//TODO: Gdx.graphics.getWidth() x height vs getScreenWidth() x height ?
		screenWidth = game.vp.getScreenWidth();
		if (isRebuild) {
			root.tableInScroll.clear();
		}
		for (int i = 0; i < datasets.size(); i++) {
			Row row = new Row(datasets.get(i));
			if (!isRebuild) rowsAll.add(row);
			root.tableInScroll.row();
			root.tableInScroll.add(row).width(Value.percentWidth(1f,root.tableInScroll));
			root.tableInScroll.row();

			// When appending while more pages may follow, every row gets a trailing separator.
			// After the last page, or on a rebuild, only rows before the last get one; with three
			// datasets, separators follow rows 0 and 1.
			if ((!stopRequestDataForScroll && !isRebuild) || i < datasets.size()-1) {
				Label separator = new Label("", R.skin, "border");
				root.tableInScroll.add(separator).expandX().fillX().height(1f).space(10f).padLeft(10f).padRight(10f);
			}
		}
		
		layoutScroll();
	}
	/* data requests for scroll */

	private void layoutScroll() {
	}


	private class Row extends Table {
		public Label lTrackCode;
		public Label lRecord;
		public Label lDistance;
		public Label lRecordHolder;
		public Button containerButton;
		public Table containerLeft;

		public Row (final JsonValue dataset) {
			super(R.skin);
			setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

			// Example: in landscape with screenWidth 1000, the left column is (1000-150)*0.65 =
			// 552.5 and the right is 1000-150-552.5-50 = 247.5.
			float buttonPaneWidth = game.isLandscape ? 150f : 0f;
			float containerLeftWidth = ((screenWidth-buttonPaneWidth)*0.65f);
			float containerRightWidth = screenWidth-buttonPaneWidth-containerLeftWidth-50f; //TODO: avoid hard-coded space
			float clipped;

			final String sTrackCode = dataset.getString("track_code");
			String sRecordUserCode = dataset.getString("record_user_code");
			// A missing holder shows S.exprNoRecordYet, and a null record_time leaves the time
			// label empty.
			if (sRecordUserCode == null) sRecordUserCode = S.exprNoRecordYet;
			Integer distance = MiscUtils.optInt(dataset, "distance");
			String sDistance = (distance != null ? S.distance(distance) : "");
			String sRecordTime = "";
			if (!dataset.get("record_time").isNull()) sRecordTime = S.formatMillis(dataset.getInt("record_time"));
			final int trackId = dataset.getInt("track_id");

			lTrackCode = new Label(sTrackCode, R.skin, "small");
			lRecord = new Label(sRecordTime, R.skin, "small"); lRecord.setAlignment(Align.right);
			lDistance = new Label(sDistance, R.skin, "micro");
			lRecordHolder = new Label(sRecordUserCode, R.skin, "micro"); lRecordHolder.setAlignment(Align.right);

			containerButton = new Button(R.skin); containerButton.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
			add(containerButton).width(Value.percentWidth(1f,this));
			containerLeft = new Table(R.skin); containerLeft.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES); containerLeft.setClip(true);
			containerButton.add(containerLeft);
			
			containerLeft.add(lTrackCode).width(containerLeftWidth).left();
			// A positive value means the text is wider than its column. Example: pref width 700
			// against 552.5 clips 147.5, so marquee gets 138.125+147.5 = 285.625.
			clipped = lTrackCode.getPrefWidth()-containerLeftWidth;
			if (clipped > 0)
				lTrackCode.addAction(ActionUtils.marquee(containerLeftWidth/4f+clipped));

			containerLeft.row();
			containerLeft.add(lDistance).width(containerLeftWidth).left();
			clipped = lDistance.getPrefWidth()-containerLeftWidth;
			if (clipped > 0)
				lDistance.addAction(ActionUtils.marquee(containerLeftWidth/4f+clipped));

			Table containerRight = new Table(R.skin); containerRight.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES); containerRight.setClip(true);
			containerButton.add(containerRight).expandX().right();

			containerRight.add(lRecord).width(containerRightWidth).right();
			clipped = lRecord.getPrefWidth()-containerRightWidth;
			if (clipped > 0) {
				lRecord.addAction(ActionUtils.marquee(containerRightWidth/4f+clipped));
				// Overflowing right-column labels switch from right to left alignment before the
				// marquee runs.
				lRecord.setAlignment(Align.left);
			}
			containerRight.row();
			containerRight.add(lRecordHolder).width(containerRightWidth).right();
			clipped = lRecordHolder.getPrefWidth()-containerRightWidth;
			if (clipped > 0) {
				lRecordHolder.addAction(ActionUtils.marquee(containerRightWidth/4f+clipped));
				lRecordHolder.setAlignment(Align.left);
			}

			containerButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// trackId and sTrackCode are captured from this row's dataset when the row is
					// built.
					game.setScreen(new HighscoresTrackScreen(game, trackId, sTrackCode));
				}
			});
		}
	}
}
