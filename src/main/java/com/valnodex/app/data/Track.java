/*
 * Builds a track from a server row and answers where a position lies along its path, which way the
 * path points there and where each checkpoint is. A static part turns a raw [lat, lon] recording
 * into the offsets and checkpoint indices sent for a new track. closestPointFrom fills a PathPoint
 * that getCoordsAt and getPathBearingAt then read, so one PathPoint can be reused for every fix.
 * Checkpoint indices must lie inside path.
 */
package com.valnodex.app.data;

import com.badlogic.gdx.utils.JsonValue;
import com.valnodex.app.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A recorded track: the start point, the path (absolute, x = lon, y = lat) and the indices of the
 * path points that are checkpoints. The last path point is the finish.
 */
public class Track {

	/** aimed distance between automatically generated checkpoints, metres */
	private static final double CHECKPOINT_SPACING = 200.0;

	public int id;
	public String code;
	public Vector2d startpoint;
	public List<Vector2d> path;
	public int[] checkpoints;

	/**
	 * A position along the path: the segment from point {@code segment} to point
	 * {@code segment + 1}, and how far along it (0..1).
	 */
	public static class PathPoint {
		public int segment;
		public double fraction;

		public PathPoint() {
		}
	}

	/**
	 * Reads a track_info / track_data_for_race row. track_startpoint is [lat, lon], track_path
	 * holds [dlat, dlon] offsets from the start point, track_checkpoints are path indices.
	 */
	public Track(JsonValue row) {
		id = row.getInt("track_id");
		code = row.getString("track_code");
		JsonValue start = row.get("track_startpoint");
		// The arguments are swapped because the JSON holds [lat, lon] while the vectors keep x =
		// lon.
		startpoint = new Vector2d(start.getDouble(1), start.getDouble(0));
		JsonValue pathJson = row.get("track_path");
		path = new ArrayList<Vector2d>(pathJson.size);
		for (int i = 0; i < pathJson.size; i++) {
			JsonValue delta = pathJson.get(i);
			// Each offset is added to the start point, so a delta of [0.001, 0] lies 0.001° north
			// of it.
			path.add(new Vector2d(start.getDouble(1) + delta.getDouble(1), start.getDouble(0) + delta.getDouble(0)));
		}
		checkpoints = row.get("track_checkpoints").asIntArray();
	}

	/**
	 * Projects lonLat onto the nearest point of the path and stores that position in out.
	 * Longitudes are shrunk by cos(lat) so that distances compare like metres.
	 */
	public void closestPointFrom(Vector2d lonLat, PathPoint out) {
		// Taken at the queried point's latitude and used as one factor for the whole path; at
		// 47.4° it is about 0.68, so a degree of longitude counts as 0.68 of a degree of latitude.
		final double correction = Math.cos(Math.toRadians(lonLat.y));
		double best = Double.MAX_VALUE;
		// A path of fewer than two points skips the loop and leaves segment 0 at fraction 0.
		out.segment = 0;
		out.fraction = 0;
		for (int i = 0; i < path.size() - 1; i++) {
			Vector2d a = path.get(i);
			Vector2d b = path.get(i + 1);
			double dx = (b.x - a.x) * correction;
			double dy = b.y - a.y;
			double px = (lonLat.x - a.x) * correction;
			double py = lonLat.y - a.y;
			double len2 = dx * dx + dy * dy;
			// A zero-length segment from a repeated point gets t = 0 instead of a division by
			// zero. Example with correction 1: a=(0,0), b=(2,0) and point (1,5) give t = 2/4 = 0.5
			// before clamping.
			double t = len2 > 0 ? (px * dx + py * dy) / len2 : 0;
			t = Math.max(0, Math.min(1, t));
			double ex = px - t * dx;
			double ey = py - t * dy;
			double dist2 = ex * ex + ey * ey;
			if (dist2 < best) {
				best = dist2;
				out.segment = i;
				out.fraction = t;
			}
		}
	}

	public Vector2d getCoordsAt(PathPoint p) {
		Vector2d a = path.get(p.segment);
		// The clamp lets a PathPoint on the last point read that point twice instead of going past
		// the end.
		Vector2d b = path.get(Math.min(p.segment + 1, path.size() - 1));
		return new Vector2d(a.x + (b.x - a.x) * p.fraction, a.y + (b.y - a.y) * p.fraction);
	}

	/**
	 * Direction of the path at p in compass degrees (clockwise from north, 0..360).
	 */
	public double getPathBearingAt(PathPoint p) {
		Vector2d a = path.get(p.segment);
		Vector2d b = path.get(Math.min(p.segment + 1, path.size() - 1));
		// On the last point a and b are identical, and the bearing of that zero-length step comes
		// out as 0.
		return GeoUtils.bearing(a.y, a.x, b.y, b.x);
	}

	/**
	 * Coordinates of checkpoint i; i == checkpoints.length (all passed) gives the finish.
	 */
	public Vector2d getCheckpointCoords(int i) {
		if (i >= checkpoints.length) {
			return path.get(path.size() - 1);
		}
		return path.get(checkpoints[i]);
	}

	/**
	 * The OSRM web map routed through the start, the checkpoints and the finish. Only these
	 * points are passed, as a full recording would make an overlong address.
	 */
	public String getUrlOsrmPath() {
		StringBuilder sb = new StringBuilder("https://map.project-osrm.org/?");
		// Locale.US keeps the decimal separator a dot whatever the device locale; each point is
		// written latitude first.
		sb.append(String.format(Locale.US, "loc=%.6f,%.6f", startpoint.y, startpoint.x));
		// The inclusive bound makes the last round ask for index checkpoints.length, which yields
		// the finish.
		for (int i = 0; i <= checkpoints.length; i++) {
			Vector2d v = getCheckpointCoords(i);
			sb.append(String.format(Locale.US, "&loc=%.6f,%.6f", v.y, v.x));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------------------------------------
	// helpers for a recording, a list of [lat, lon]

	/** length of the recorded path in metres */
	public static double getTrackLength(ArrayList<double[]> recordedPath) {
		double length = 0;
		for (int i = 1; i < recordedPath.size(); i++) {
			double[] p0 = recordedPath.get(i - 1);
			double[] p1 = recordedPath.get(i);
			length += GeoUtils.distanceCoslaw(p0[0], p0[1], p1[0], p1[1]);
		}
		return length;
	}

	/** the first recorded point, [lat, lon] */
	public static double[] getStartpoint(ArrayList<double[]> recordedPath) {
		double[] first = recordedPath.get(0);
		// Copies the first two values; an empty recording makes get(0) throw
		// IndexOutOfBoundsException.
		return new double[] { first[0], first[1] };
	}

	/** every recorded point as [dlat, dlon] offset from getStartpoint, as sent in track_path */
	public static ArrayList<double[]> adjustRecordedPath(ArrayList<double[]> recordedPath) {
		double[] start = getStartpoint(recordedPath);
		ArrayList<double[]> adjusted = new ArrayList<double[]>(recordedPath.size());
		for (double[] p : recordedPath) {
			adjusted.add(new double[] { p[0] - start[0], p[1] - start[1] });
		}
		return adjusted;
	}

	/**
	 * Checkpoints evenly spaced by distance along the path: n = length / CHECKPOINT_SPACING
	 * (at least one), placed at the first points reaching k * length / (n + 1), k = 1..n. Never
	 * the start or the finish index; paths of fewer than 3 points get none. The offsets carry no
	 * absolute latitude, so longitude degrees count like latitude degrees here.
	 */
	public static Integer[] autoGenerateCheckpoints(ArrayList<double[]> adjustedPath) {
		int size = adjustedPath.size();
		if (size < 3) {
			return new Integer[0];
		}
		double[] cumulative = new double[size];
		for (int i = 1; i < size; i++) {
			double[] p0 = adjustedPath.get(i - 1);
			double[] p1 = adjustedPath.get(i);
			double dlat = p1[0] - p0[0];
			double dlon = p1[1] - p0[1];
			cumulative[i] = cumulative[i - 1] + Math.sqrt(dlat * dlat + dlon * dlon) * GeoUtils.METERS_PER_DEGREE;
		}
		double length = cumulative[size - 1];
		// Example: three points 0.001° apart give a length of about 222 m, so n = 1 and the only
		// target is about 111 m.
		int n = Math.max(1, (int) (length / CHECKPOINT_SPACING));

		ArrayList<Integer> result = new ArrayList<Integer>();
		int idx = 1;
		for (int k = 1; k <= n; k++) {
			double target = k * length / (n + 1);
			// idx never moves back and stops at size - 2, so the finish index is never chosen;
			// with three points it stays at 1, giving [1].
			while (idx < size - 2 && cumulative[idx] < target) {
				idx++;
			}
			// Targets that land on the same index add it only once, so fewer than n checkpoints
			// can come back.
			if (result.isEmpty() || result.get(result.size() - 1) < idx) {
				result.add(idx);
			}
		}
		return result.toArray(new Integer[0]);
	}
}
