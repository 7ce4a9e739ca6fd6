/*
 * Shows a paged, scrolling street cred ranking loaded over HTTP, with a fixed row below it for the
 * current user's own rank. show() builds the layout and sends two requests: one for the user's
 * data and one for the first page. handleHttpResponse routes each JSON answer by its req_id field.
 * The processing methods then post their UI changes to the render thread. Paging is driven by
 * offset, requestInProgress and stopRequestingMoreData: requestMoreData sets the busy flag and
 * moves offset forward, and processMoreData clears the flag after appending rows.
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

public class HighscoresStreetCredScreen extends ScreenAdapter implements
		HttpResponseListener {
	protected final RaceApp game;

	private RootTable root;
	private Table tableUserData;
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

	/**
	 * Start index of the next page to request; with limit 100 the pages start at 0, 100, 200 and
	 * so on.
	 */
	private int offset = 0;
	private int limit = 100;

	public HighscoresStreetCredScreen(RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_HIGHSCORES_STREET_CRED_SCREEN, null);

		// A new menu screen is built on each show and handed to RootTable as the back target.
		ScreenAdapter prevScreen = new HighscoresMenuScreen(game);
		root = new RootTable(game, S.titleHighscoresStreetCred, null, prevScreen, true, LayoutOption.ADAPTING);
		game.determineOrientation();

		Table rankingComponent = new Table();
		rankingComponent.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		tableInScroll = new Table(R.skin);
		tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		// The user row below uses the same 7% side padding, so its columns line up with the list.
		tableInScroll.padLeft(Value.percentWidth(0.07f, root))
				.padRight(Value.percentWidth(0.07f, root));

		scroll = new ScrollPane(tableInScroll, R.skin);
		// Only vertical scrolling is allowed.
		scroll.setScrollingDisabled(true, false);
		scroll.addListener(new EventListener() {
			// Called for every event on the pane. getMaxY and getScrollY are floats, so a scrollY
			// of 0 makes the ratio infinite and only the distance test counts. Example: maxY 5000
			// and scrollY 4200 give a gap of 800, which is under 1000, and a ratio of about 1.19,
			// so a page is requested.
			@Override
			public boolean handle(Event event) {
				// load the next page once the list is scrolled near its end
				if (!requestInProgress
						&& scroll.getMaxY() - scroll.getScrollY() < 1000 &&
						scroll.getMaxY()/scroll.getScrollY() > 0.9) {
					requestMoreData();
				}
				// The event is not marked as handled.
				return false;
			}
		});

		scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		rankingComponent.add(scroll).expand().fill();

		Table bottomItem = new Table(R.skin);
		rankingComponent.row();
		rankingComponent.add(bottomItem).expandX().fillX();

		tableUserData = new Table(R.skin);
		bottomItem.add(tableUserData).fillX().expandX()
				.padLeft(Value.percentWidth(0.07f, root))
				.padRight(Value.percentWidth(0.07f, root));
		root.contentPane.add(rankingComponent).expand().fill();

		// Both requests are open at once and may answer in either order, since each answer is
		// routed by req_id.
		requestUserData();
		requestMoreData();
	}

	/** disposes <em>self</em>. */
	@Override
	public void hide() {
		dispose();
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void handleHttpResponse(HttpResponse httpResponse) {
		if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
			JsonReader reader = new JsonReader();
			final JsonValue resp = reader.parse(httpResponse
					.getResultAsString());

			// An answer whose req_id matches neither case is dropped without any change to the
			// screen.
			int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
			switch (reqId) {
			case Api.REQ_USERDATA:
				processUserData(resp);
				break;

			case Api.REQ_HIGHSCORES:
				processMoreData(resp);
				break;
			}
		} else {
			// A non-200 answer is handed to the error runnable with its status and body, on the
			// render thread.
			Gdx.app.postRunnable(new DefaultHttpErrorRunnable(httpResponse.getStatus().getStatusCode(), httpResponse.getResultAsString(), game));
		}

	}

	@Override
	public void failed(Throwable t) {
		// A transport failure, where no response arrived, is reported on the render thread in the
		// same way.
		Gdx.app.postRunnable(new DefaultFailedRunnable(t, game));
	}

	@Override
	public void cancelled() {

	}

	private void requestUserData() {
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("q", "userdata");
		Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_USERDATA);
		Gdx.net.sendHttpRequest(request, this);
	}

	private void requestMoreData() {
		if (stopRequestingMoreData) {
			return;
		}
		// Set before sending, so the scroll listener sends no second page until processMoreData
		// clears the flag.
		requestInProgress = true;

		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("q", "highscore");
		map.put("t", "streetcred");
		map.put("offset", offset);
		map.put("limit", limit);
		Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_HIGHSCORES);
		Gdx.net.sendHttpRequest(request, this);
		// The offset moves forward when the request is sent, not when its answer arrives.
		this.offset += limit;
	}

	/**
	 * Fills the fixed bottom row with rank, code and balance. The second line says online rather
	 * than a last-seen time.
	 */
	private void processUserData(final JsonValue resp) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				JsonValue data = resp.get("data");
				Label rank = new Label(data.getLong("streetcred_balance_rank")
						+ ".", R.skin, "small");
				Label userCode = new Label(data.getString("user_code"),
						R.skin, "small");
				Label streetCredBalance = new Label(
						RaceApp.integerFormat.format(data
								.getLong("streetcred_balance")), R.skin,
						"small");
				Label lastOnline = new Label(S.wordOnline, R.skin, "micro");

				tableUserData
						.add(rank)
						.right()
						.padLeft(Value.percentWidth(0.05f, root))
						.padRight(
								Value.percentWidth(0.01f, root));
				tableUserData.add(userCode).fillX().expandX();
				tableUserData.add(streetCredBalance).left()
						.padRight(Value.percentWidth(0.05f, root));

				tableUserData.row();
				tableUserData.add();
				tableUserData.add(lastOnline).left();
				tableUserData.setBackground("yellow-verydark");
			}
		});
	}

	private void processMoreData(final JsonValue resp) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				JsonValue data = resp.get("data");
				// A short page ends paging. With limit 100, an answer of 37 rows, or of none, sets
				// the stop flag, and requestMoreData returns early from then on.
				if (data.size < HighscoresStreetCredScreen.this.limit) {
					stopRequestingMoreData = true;
				}

				for (int i = 0; i < data.size; i++) {
					JsonValue row = data.get(i);
					Label rank = new Label(row.getLong("streetcred_balance_rank")
							+ ".", R.skin, "small");
					Label userCode = new Label(row.getString("user_code"),
							R.skin, "small");
					Label streetCredBalance = new Label(
							RaceApp.integerFormat.format(row
									.getLong("streetcred_balance")), R.skin,
							"small");
					Label lastOnline = new Label(S.wordLastSeen + " " + S.timeago(row.getLong("last_online")), R.skin, "micro");

					tableInScroll
							.add(rank)
							.right()
							.padLeft(Value.percentWidth(0.05f, root))
							.padRight(
									Value.percentWidth(0.01f,
											root));
					tableInScroll.add(userCode).fillX().expandX();
					tableInScroll.add(streetCredBalance).left()
							.padRight(Value.percentWidth(0.05f, root));

					tableInScroll.row();
					tableInScroll.add();
					tableInScroll.add(lastOnline).left();

					tableInScroll.row();
					// After the last row of the final page, an expanding placeholder takes up the
					// leftover height. Every other row is followed by a 1-pixel border spanning
					// the three columns.
					if (stopRequestingMoreData && i >= data.size - 1) {
						Table placeholder = new Table(R.skin);
						tableInScroll
								.add(placeholder).expandY().fillY();
					} else {
						Label border = new Label("", R.skin,
								"border");
						tableInScroll.add(border)
								.colspan(3).expandX().fillX().height(1).space(10);
					}
					tableInScroll.row();
				}
				// Recomputes the pane's scroll bounds from the grown table before the busy flag is
				// cleared and the listener can fire again. On an empty page only this and the flag
				// reset take place.
				scroll.layout();
				requestInProgress = false;
			}
		});
	}
}
