/*
 * Checks that RaceScreen counts a checkpoint or the finish when the line lies between two
 * consecutive fixes, and only when it is crossed in the driving direction. The Game subclass
 * records setScreen instead of showing the screen, so reaching the finish shows up as a
 * RaceFinishedScreen in next. Fixes go straight to locationChanged, with no rendering.
 */
package com.valnodex.app.screens;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.JsonReader;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Location;
import com.valnodex.app.data.Track;

import java.util.ArrayList;

import org.junit.Test;

public class RaceScreenCheckpointTest {

	/** the game, keeping the screen it is sent to instead of showing it */
	static class Game extends RaceApp {
		Screen next;

		@Override
		public void setScreen(Screen screen) {
			next = screen;
		}
	}

	/** 11 points going north along lon 8.0, 0.0005° (about 56 m) apart; the finish at lat 47.005 */
	private static Track track(String checkpoints) {
		return new Track(new JsonReader().parse("{\"track_id\":1,\"track_code\":\"N\","
				+ "\"track_startpoint\":[47.0,8.0],\"track_path\":[[0,0],[0.0005,0],[0.001,0],[0.0015,0],[0.002,0],"
				+ "[0.0025,0],[0.003,0],[0.0035,0],[0.004,0],[0.0045,0],[0.005,0]],\"track_checkpoints\":" + checkpoints + "}"));
	}

	private static Game raceFrom(double lat) {
		Game game = new Game();
		// The race starts from this location as the game's last known fix.
		game.lastLocation = new Location(lat, 8.0, 0, 5f, 0f, 0f);
		return game;
	}

	private static void drive(RaceScreen race, double lat) {
		race.locationChanged(new Location(lat, 8.0, 0, 5f, 0f, 10f));
	}

	@Test
	public void lineCrossedWithinAStepCountsAtThatFix() {
		Game game = raceFrom(47.0);
		// "[5]" puts the only checkpoint at path index 5, lat 47.0025.
		RaceScreen race = new RaceScreen(game, track("[5]"), System.currentTimeMillis(), new ArrayList<Location>());
		drive(race, 47.0024);
		drive(race, 47.0026); // crosses the checkpoint at lat 47.0025
		drive(race, 47.0049);
		drive(race, 47.00495); // short of the finish
		assertNull(game.next);
		drive(race, 47.0051); // crosses the finish
		assertTrue(game.next instanceof RaceFinishedScreen);
	}

	@Test
	public void backwardsOrShortOfTheLineCountsNothing() {
		// Starting past the finish means the first fix crosses the finish line southwards, which
		// must not count.
		Game game = raceFrom(47.0051);
		RaceScreen race = new RaceScreen(game, track("[]"), System.currentTimeMillis(), new ArrayList<Location>());
		drive(race, 47.0049); // crosses the finish backwards
		drive(race, 47.00495); // short of it
		assertNull(game.next);
		drive(race, 47.0051);
		assertTrue(game.next instanceof RaceFinishedScreen);
	}
}
