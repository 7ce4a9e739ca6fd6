/*
 * Shows a paged, scrolling list of recorded times for one track. show() builds the layout and
 * requests the first page. requestMoreData sends track_id, offset and limit, then moves offset
 * forward. Each 200 answer is parsed in handleHttpResponse, and processMoreData then runs on the
 * render thread. It appends one row per entry and clears requestInProgress. Rank numbers are
 * counted locally across pages rather than read from the answer.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

public class HighscoresTrackScreen extends ScreenAdapter implements HttpResponseListener{
	/**
	 * Sent to the server as track_id. trackCode is passed to RootTable next to the title.
	 */
	protected final int trackId;

	protected final String trackCode;
	protected final RaceApp game;

	private RootTable root;
	private Table tableInScroll;
	private ScrollPane scroll;

	/**
	 * <code>true</code>, if no more data exists on server for current filter.
	 */
	private boolean stopRequestingMoreData = false;

	/**
	 * <code>true</code>, if right now a request is open.
	 */
	private boolean requestInProgress;

	private int offset = 0;
	private int limit = 100;
	/**
	 * The next rank number to print, raised once per row across all pages. After a full first page
	 * of 100 rows, the second page starts at 101.
	 */
	private int iRank = 1;

	public HighscoresTrackScreen(RaceApp game, int trackId, String trackCode) {
		this.game = game;
		this.trackId = trackId;
		this.trackCode = trackCode;
	}

	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_HIGHSCORES_TRACK_SCREEN, null);

		// A new track times screen is built on each show and used as the back target.
		ScreenAdapter prevScreen = new HighscoresTracktimesScreen(game);
		root = new RootTable(game, S.titleHighscoresTracktimes, trackCode, prevScreen, true, LayoutOption.ADAPTING);
		game.determineOrientation();

		Table rankingComponent = new Table();
		rankingComponent.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		tableInScroll = new Table(R.skin);
		tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		tableInScroll.padLeft(Value.percentWidth(0.07f, root))
				.padRight(Value.percentWidth(0.07f, root));

		scroll = new ScrollPane(tableInScroll, R.skin);
		scroll.setScrollingDisabled(true, false);
		scroll.addListener(new EventListener() {
			// Fires on any pane event once less than 1000 units of scroll remain. Example: maxY
			// 3000 and scrollY 2500 give a gap of 500 and a ratio of 1.2, so a page is requested.
			// requestInProgress blocks repeats while a request is open.
			@Override
			public boolean handle(Event event) {
				// load the next page once the list is scrolled near its end
				if (!requestInProgress
						&& scroll.getMaxY() - scroll.getScrollY() < 1000 &&
						scroll.getMaxY()/scroll.getScrollY() > 0.9) {
					requestMoreData();
				}
				return false;
			}
		});

		scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		rankingComponent.add(scroll).expand().fill();

		root.contentPane.add(rankingComponent).expand().fill();

		// This is the only request show() sends; every later page comes from the scroll listener.
		requestMoreData();
	}

	@Override
	public void hide() {
		dispose();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void handleHttpResponse(HttpResponse httpResponse) {
		final int statusCode = httpResponse.getStatus().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			// An error answer carries no data: it is shown, and its OK leads back.
			Gdx.app.postRunnable(new DefaultHttpErrorRunnable(statusCode, httpResponse.getResultAsString(), game));
			return;
		}
		JsonReader reader = new JsonReader();
		final JsonValue resp = reader.parse(httpResponse.getResultAsString());

		// If req_id is missing, the default REQ_UNDEFINED is used, and the switch below acts on no
		// other value than REQ_HIGHSCORES.
		final int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
		// The response is parsed on the callback thread, and the table is changed only on the
		// render thread through postRunnable. Only req_id 6 is acted on.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The extra thread only posts the work, so processMoreData and every table change
				// run on the render thread.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						switch (reqId) {
						case Api.REQ_HIGHSCORES:
							processMoreData(resp);
							break;
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void failed(Throwable t) {
		// A transport failure, where no response arrived, is reported on the render thread.
		Gdx.app.postRunnable(new DefaultFailedRunnable(t, game));
	}

	@Override
	public void cancelled() {

	}

	private void requestMoreData() {
		if (stopRequestingMoreData) {
			return;
		}
		// Set before sending, so no second page is requested until processMoreData finishes.
		requestInProgress = true;

		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("q", "highscore");
		map.put("t", "track");
		map.put("track_id", this.trackId);
		map.put("offset", offset);
		map.put("limit", limit);
		Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_HIGHSCORES);
		Gdx.net.sendHttpRequest(request, this);
		// The offset moves forward when the request is sent, not when its answer arrives.
		this.offset += limit;
	}

	private void processMoreData(final JsonValue resp) {
		JsonValue data = resp.get("data");
		// Fewer rows than limit, including zero, mark the last page and stop all further requests.
		if (data.size < limit) {
			stopRequestingMoreData = true;
		}

		for (int i = 0; i < data.size; i++) {
			JsonValue row = data.get(i);
			String sUserCode = row.getString("user_code");
			String sTrackTime = "";
			// A null track_time leaves the time label empty instead of formatting a number.
			if (!row.get("track_time").isNull()) {
				sTrackTime = S.formatMillis(row.getInt("track_time"));
			}
			String sVehicleName = row.getString("vehicle_name");
			String sTimeAgo = S.timeago(row.getLong("track_time_inserted"));

			Label lRank = new Label(iRank++ + ".", R.skin, "small");
			Label lUserCode = new Label(sUserCode, R.skin, "small");
			Label lTrackTime = new Label(sTrackTime, R.skin, "small");
			Label lTimeAgo = new Label(sTimeAgo, R.skin, "micro");
			Label lVehicleNickname = new Label(sVehicleName, R.skin, "micro");

			Button btn = new Button(R.skin);
			// A disabled Button does not react to input and serves here as the skinned container
			// holding the row's two lines.
			btn.setDisabled(true);

			btn.add(lRank).right()
					.padLeft(Value.percentWidth(0.05f, root))
					.padRight(Value.percentWidth(0.01f, root));
			btn.add(lUserCode).fillX().expandX();
			btn.add(lTrackTime).right()
					.padRight(Value.percentWidth(0.05f, root));

			btn.row();
			btn.add();
			btn.add(lTimeAgo).left();
			btn.add(lVehicleNickname).right().padRight(Value.percentWidth(0.05f, root));

			tableInScroll.add(btn).fillX().expandX();
			tableInScroll.row();
			// Only after the last entry of the final page is an expanding placeholder added. Every
			// other entry is followed by a thin border line.
			if (stopRequestingMoreData && i >= data.size - 1) {
				Table placeholder = new Table(R.skin);
				tableInScroll
						.add(placeholder).expandY().fillY();
			} else {
				Label border = new Label("", R.skin,
						"border");
				tableInScroll.add(border)
						.colspan(2).expandX().fillX().height(1).space(10);
			}
			tableInScroll.row();
		}
		// Recomputes the scroll bounds for the added rows before the busy flag is released.
		scroll.layout();
		requestInProgress = false;
	}
}
