/*
 * Checks Track's static recording helpers and its parsed path geometry without running the game.
 * recordingRoundTrip takes recorded [lat, lon] points through length, path adjustment and
 * checkpoint generation, then builds a Track from JSON shaped like a server row and expects the
 * recorded points back. The second test checks projection onto the path, the path bearing,
 * clamping at both ends and checkpoint coordinates on a hand-made L-shaped path.
 */
package com.valnodex.app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.JsonReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TrackTest {

	/** a track_info row as the server returns what TrackSaveScreen sent */
	private static Track track(double[] start, List<double[]> offsets, Object[] checkpoints) {
		// The JSON is built by appending doubles. The start is [lat, lon], the path entries are
		// the given offsets, and the checkpoints are appended through toString.
		StringBuilder sb = new StringBuilder("{\"track_id\":7,\"track_code\":\"T\",\"track_startpoint\":[");
		sb.append(start[0]).append(',').append(start[1]).append("],\"track_path\":[");
		for (int i = 0; i < offsets.size(); i++) {
			sb.append(i > 0 ? "," : "").append('[').append(offsets.get(i)[0]).append(',').append(offsets.get(i)[1]).append(']');
		}
		sb.append("],\"track_checkpoints\":[");
		for (int i = 0; i < checkpoints.length; i++) {
			sb.append(i > 0 ? "," : "").append(checkpoints[i]);
		}
		return new Track(new JsonReader().parse(sb.append("]}").toString()));
	}

	private static void assertPoint(double lon, double lat, Vector2d v) {
		assertEquals(lon, v.x, 1e-9);
		assertEquals(lat, v.y, 1e-9);
	}

	@Test
	public void recordingRoundTrip() {
		// 12 points going north, about 55.6 m apart
		ArrayList<double[]> recorded = new ArrayList<double[]>();
		for (int i = 0; i < 12; i++) {
			recorded.add(new double[] { 48.1 + i * 0.0005, 17.1 });
		}
		// Eleven equal gaps of 0.0005° along one meridian make the expected length a plain
		// product, checked to within 1e-3.
		assertEquals(11 * 0.0005 * 111226.34257109463, Track.getTrackLength(recorded), 1e-3);

		ArrayList<double[]> adjusted = Track.adjustRecordedPath(recorded);
		Integer[] checkpoints = Track.autoGenerateCheckpoints(adjusted);
		// 611 m gives 3 checkpoints at the first points past 1/4, 2/4 and 3/4 of the length
		assertArrayEquals(new Integer[] { 3, 6, 9 }, checkpoints);

		// The parsed Track stores points as Vector2d with x as longitude and y as latitude, the
		// reverse of the [lat, lon] input, so every recorded point is compared with its order
		// swapped.
		Track track = track(Track.getStartpoint(recorded), adjusted, checkpoints);
		assertEquals(7, track.id);
		assertEquals("T", track.code);
		assertPoint(17.1, 48.1, track.startpoint);
		assertEquals(recorded.size(), track.path.size());
		for (int i = 0; i < recorded.size(); i++) {
			assertPoint(recorded.get(i)[1], recorded.get(i)[0], track.path.get(i));
		}
		assertArrayEquals(new int[] { 3, 6, 9 }, track.checkpoints);

		// a short path still gets one checkpoint, never the start or the finish; 2 points get none
		assertArrayEquals(new Integer[] { 3 }, Track.autoGenerateCheckpoints(new ArrayList<double[]>(adjusted.subList(0, 6))));
		assertArrayEquals(new Integer[0], Track.autoGenerateCheckpoints(new ArrayList<double[]>(adjusted.subList(0, 2))));
	}

	@Test
	public void projectionBearingAndCheckpoints() {
		// at lat 60 (1 deg lon = half a deg lat): north 0.001, then east 0.002
		ArrayList<double[]> offsets = new ArrayList<double[]>();
		offsets.add(new double[] { 0, 0 });
		offsets.add(new double[] { 0.001, 0 });
		offsets.add(new double[] { 0.001, 0.002 });
		// Checkpoint 1 is path index 1, the corner at lat 60.001.
		Track track = track(new double[] { 60, 0 }, offsets, new Object[] { 1 });
		Track.PathPoint p = new Track.PathPoint();

		// 0.0004 lon east of the first leg is nearer than 0.0003 lat below the second
		track.closestPointFrom(new Vector2d(0.0004, 60.0007), p);
		// At lat 60, 0.0004° of longitude spans about 0.0002° of latitude, which is nearer than
		// the 0.0003° to the second leg. The point therefore projects onto the northbound first
		// leg, whose bearing is 0.
		assertPoint(0, 60.0007, track.getCoordsAt(p));
		assertEquals(0, track.getPathBearingAt(p), 1e-6);

		track.closestPointFrom(new Vector2d(0.0012, 60.0012), p);
		// This point lies above the corner, so it projects onto the eastbound second leg at lat
		// 60.001, with bearing 90.
		assertPoint(0.0012, 60.001, track.getCoordsAt(p));
		assertEquals(90, track.getPathBearingAt(p), 0.01);

		// before the start and past the finish clamp to the ends
		track.closestPointFrom(new Vector2d(0, 59.999), p);
		assertPoint(0, 60, track.getCoordsAt(p));
		track.closestPointFrom(new Vector2d(0.003, 60.001), p);
		assertPoint(0.002, 60.001, track.getCoordsAt(p));

		// Index 0 is the listed checkpoint at the corner, and index 1, one past the list, gives
		// the path's last point, the finish.
		assertPoint(0, 60.001, track.getCheckpointCoords(0));
		assertPoint(0.002, 60.001, track.getCheckpointCoords(1));
	}
}
