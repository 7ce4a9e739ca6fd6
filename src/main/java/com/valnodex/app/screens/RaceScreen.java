package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valnodex.app.Config;
import com.valnodex.app.LocationUpdateListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Location;
import com.valnodex.app.data.Track;
import com.valnodex.app.data.Vector2d;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

import java.util.ArrayList;

/**
 * 
 * Race view while driving a route. Displays elapsed time and switches
 * to {@link RaceFinishedScreen} when the finish line is crossed.
 * 
 *
 */
public class RaceScreen extends ScreenAdapter implements LocationUpdateListener {

	protected final RaceApp game;
	
	private RootTable root;
	private Table trackPlaceholder;
	private ShapeRenderer shapeRenderer;
	
	private Label lTime;
		
	private final Track track;
	private Location lastLocation;
	private final long startTs; // timestamp of the race start
	private long trackTime; // running time since the race start
	
	// utility vectors to prevent GC
	private Vector2d tmpVec = new Vector2d(); 
	
	// the projection of lastLocation onto track
	private Track.PathPoint closestPoint = new Track.PathPoint();
	
	// used to rotate track upwards
	private float trackRotation = 0f;
	
	private float[] pathPointsNorm;
	private double pathMaxRange;
	private double pathLonAvg;
	private double pathLatAvg;
	
	private Viewport viewportTrack;
	
	private boolean firstRendering = true;
	
	private int nextCheckpoint = 0;
	
	private final ArrayList<Location> fullLocationData;
	
	public RaceScreen(RaceApp game, Track track, long startTs, ArrayList<Location> fullLocationData) {
		this.game = game;
		this.track = track;
		this.startTs = startTs;
		this.lastLocation = game.lastLocation;
		this.fullLocationData = fullLocationData;
	}
	
	@Override
	public void show() {
		
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_SCREEN, null);
		

		ScreenAdapter prevScreen = new TrackSelectScreen(game);
		root = new RootTable(game, S.titleRace, null, prevScreen, true, LayoutOption.ADAPTING);
		
		trackPlaceholder = new Table(R.skin);
		trackPlaceholder.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		root.contentPane.add(trackPlaceholder).expand().fill();
		
		lTime = new Label("", R.skin, "small");
		lTime.setAlignment(Align.center);
		root.contentPane.row();
		root.contentPane.add(lTime).expandX().fillX().padBottom(Value.percentHeight(0.01f, root));
		
		Gdx.graphics.setContinuousRendering(true);
				
		// Assumes the path has at least two distinct points. An empty path leaves pathPointsNorm
		// empty, so render fails reading its first entry. A single point gives pathMaxRange 0.
		int nPoints = track.path.size();
		pathPointsNorm = new float[nPoints*2];
		

		// normalize points to range [-1,1] - initializing...
		double lonMin = -1;
		double lonMax = -1;
		double latMin = -1;
		double latMax = -1;
		// normalizing with shared min,max for lon,lat to avoid distorting
		// the track
		for (int i = 0; i < track.path.size(); i++) {
			double lon = track.path.get(i).x;
			double lat = track.path.get(i).y;
			if (i == 0 || lon < lonMin) lonMin = lon;
			if (i == 0 || lon > lonMax) lonMax = lon;
			if (i == 0 || lat < latMin) latMin = lat;
			if (i == 0 || lat > latMax) latMax = lat;
		}
		// The larger span scales both axes, so the track keeps its shape. For example, with a lon
		// span of 0.02 and a lat span of 0.01, lon fills [-1,1] and lat only [-0.5,0.5].
		pathMaxRange = Math.max(lonMax - lonMin, latMax - latMin);
		pathLonAvg = (lonMin + lonMax) / 2.0;
		pathLatAvg = (latMin + latMax) / 2.0;
		// normalize...
		
		for (int i = 0; i < nPoints; i++) {
			transformToRender(track.path.get(i), tmpVec);
			
			pathPointsNorm[i*2 + 0] = (float)tmpVec.x;
			pathPointsNorm[i*2 + 1] = (float)tmpVec.y;
		}

		
		// The camera stays at the origin and at least 4x4 units are visible, i.e. [-2,2]. The
		// [-1,1] track (corner distance about 1.41) therefore stays fully visible at any rotation.
		viewportTrack = new ExtendViewport(4, 4);
		
		shapeRenderer = new ShapeRenderer();
		
		game.addLocationUpdateListener(this);
		
	}
	
	@Override
	public void hide() {
		dispose();
	}
	
	@Override
	public void dispose() {
		Gdx.graphics.setContinuousRendering(false);
		shapeRenderer.dispose();
		game.removeLocationUpdateListener(this);
	}
	
	@Override
	public void resize(int width, int height) {
		// The track viewport covers only the placeholder cell, not the whole screen.
		viewportTrack.update( (int)trackPlaceholder.getWidth(), (int)trackPlaceholder.getHeight() );
		viewportTrack.setScreenY( (int)trackPlaceholder.getY() );
		// Restores the UI viewport for the stage after the track viewport was updated.
		game.vp.apply();
	}
	
	@Override
	public void render(float delta) {
		
		// Forces one resize before the first draw so the track viewport has the placeholder's
		// size.
		if (firstRendering) {
			this.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			firstRendering = false;
		}
		
		trackTime = System.currentTimeMillis() - startTs;

		lTime.setText( S.formatMillis(trackTime) );
		
		tmpVec.set(lastLocation.lon, lastLocation.lat);
		
		track.closestPointFrom(tmpVec, closestPoint);
		

		// have to draw trackRotation correctly (up)
		viewportTrack.apply();
		// Works on a copy so the rotation never accumulates in the camera's own matrix.
		Matrix4 projMat = viewportTrack.getCamera().combined.cpy();

		float newRotation = (float)track.getPathBearingAt(closestPoint);
		// Brings the target bearing within 180 degrees of the current rotation so the easing turns
		// the short way. For example, 350 current and 10 target becomes 370, a +20 turn instead of
		// -340.
		while (newRotation > trackRotation + 180f)
			newRotation = newRotation - 360.0f;
		while (newRotation < trackRotation - 180f)
			newRotation = newRotation + 360.0f;
		// Eases toward the target. At 60 fps (delta about 0.0167) the factor is about 0.06 per
		// frame.
		trackRotation += (newRotation - trackRotation) * 0.001 / delta;
		projMat.rotate(0, 0, 1, trackRotation);
		shapeRenderer.setProjectionMatrix(projMat);
		
		// draw a line-strip-path
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(1f, 0.8f, 0f, 1f);
		
		// Each segment is a 0.05 wide line, and circles of radius 0.025 (half the width) at every
		// joint round off the corners.
		shapeRenderer.circle(pathPointsNorm[0], pathPointsNorm[1], 0.025f, 8);
		
		// The last iteration has i = length-4, so i+3 is the final coordinate.
		for (int i = 0; i < pathPointsNorm.length - 3; i+=2) {
			shapeRenderer.rectLine(pathPointsNorm[i+0], pathPointsNorm[i+1], pathPointsNorm[i+2], pathPointsNorm[i+3], 0.05f);
			shapeRenderer.circle(pathPointsNorm[i+2], pathPointsNorm[i+3], 0.025f, 8);
		}
		
		shapeRenderer.end();
		
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(0f, 1f, 0f, 1f);
		// draw next checkpoint
		transformToRender(track.getCheckpointCoords(nextCheckpoint), tmpVec);
		shapeRenderer.circle((float)tmpVec.x, (float)tmpVec.y,
				0.1f, 16);
		shapeRenderer.end();
		
		// draw car position/driven-marker
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(1f, 0.4f, 0f, 1f);
		// The colour flips with the parity of game.locationUpdates, so every location update
		// visibly toggles the marker.
		if (game.locationUpdates % 2 == 0) {
			shapeRenderer.setColor(1f, 0.4f, 0f, 1f);
		} else {
			shapeRenderer.setColor(1f, 0.0f, 0f, 1f);
		}
		
		// The marker sits on the projection onto the track, not at the raw GPS position.
		transformToRender(track.getCoordsAt(closestPoint), tmpVec);
		
		shapeRenderer.circle((float)tmpVec.x, (float)tmpVec.y,
				0.1f, 16);
		shapeRenderer.end();
		
		// draw accuracy circle
		shapeRenderer.begin(ShapeType.Line);
		
		if (game.locationUpdates % 2 == 0) {
			shapeRenderer.setColor(1, 1, 1, 1f);
		} else {
			shapeRenderer.setColor(0.5f, 0.5f, 0.5f, 1f);
		}
		
		tmpVec.set(lastLocation.lon, lastLocation.lat);
		
		// Passing the same vector as in and out works because transformToRender reads both fields
		// before writing.
		transformToRender(tmpVec, tmpVec);
		
		// accuracy in meters converted to degrees via the earth radius, then normalized
		shapeRenderer.circle((float)tmpVec.x, (float)tmpVec.y,
				(float)(lastLocation.accuracy * 57.29577951308232 / 6.371E06 * 2.0 / pathMaxRange), 16);
		
		shapeRenderer.end();

		game.vp.apply();
		

	}
	
	/**
	 * Maps lon/lat to render units centered on the path's bounding box. For example, with avg
	 * 13.40 and range 0.02, lon 13.41 becomes (0.01*2/0.02) = 1.
	 */
	private void transformToRender(Vector2d in, Vector2d out) {

		double x = ((in.x - pathLonAvg) * 2.0 / pathMaxRange);
		double y = ((in.y - pathLatAvg) * 2.0 / pathMaxRange);
		
		out.x = x;
		out.y = y;
	}
	
	// receiving location-updates
	@Override
	public void locationChanged(Location newLocation) {
		
		// Every raw location is kept and handed on to the finished screen.
		fullLocationData.add(newLocation);
		
		// first checking if the next checkpoint line had been crossed
		
		int pointIdx;
		if (nextCheckpoint >= track.checkpoints.length) {
			// all checkpoints passed, the finish (last path point) is next
			pointIdx = track.path.size() - 1;
		} else {
			pointIdx = track.checkpoints[nextCheckpoint];
		}
		final Vector2d checkpointVec = track.path.get(pointIdx);
		
		// Shrinks longitude differences to the same metric scale as latitude. At latitude 60 the
		// factor is 0.5.
		final double correction = Math.cos(Math.toRadians(checkpointVec.y));
		
		// tangent goes into driving direction
		Vector2d tangent = Vector2d.diff(track.path.get( Math.min(track.path.size() - 1, pointIdx + 1) ), track.path.get( Math.max(0, pointIdx - 1) ));
		
		// correct for reaching over -180.0/180.0 divide
		tangent.x %= 180.0;
		tangent.y %= 180.0;
		tangent.x *= correction;
		
		tangent.normalize();
		// The checkpoint line runs through the checkpoint perpendicular to the driving direction.
		final Vector2d normal = new Vector2d(tangent.y, -tangent.x);
		
		final Vector2d lastLocToCheck = Vector2d.diff(checkpointVec, lastLocation.toVector2d());
		lastLocToCheck.x %= 180.0;
		lastLocToCheck.y %= 180.0;
		lastLocToCheck.x *= correction;
		
		lastLocToCheck.mul(GeoUtils.METERS_PER_DEGREE); // from degrees to meters
		
		final Vector2d movementVec = Vector2d.diff(newLocation.toVector2d(), lastLocation.toVector2d());
		movementVec.x %= 180.0;
		movementVec.y %= 180.0;
		movementVec.x *= correction;
		
		movementVec.mul(GeoUtils.METERS_PER_DEGREE); // from degrees to meters
		
		// intersection of the movement since the last location with the checkpoint line
		// (through the checkpoint along the normal): normalParameter is the offset along
		// the line, movementParameter the fraction along the movement
		double normalParameter = Vector2d.cross(lastLocToCheck, movementVec) / Vector2d.cross(normal, movementVec);
		double movementParameter = Vector2d.cross(lastLocToCheck, normal) / Vector2d.cross(movementVec, normal);
		
		// if close enough (roughly maximum 20m) and if the line was crossed during this movement
		// (with 1% tolerance) in driving direction
		boolean crossed = Math.abs(normalParameter) <= 20.0 && movementParameter >= -0.01 && movementParameter <= 1.01 && Vector2d.dot(tangent, movementVec) > 0.0;
		
		if (crossed) {
			nextCheckpoint++;
		
			// The race finishes only after all checkpoints and then the finish line are crossed.
			// With 3 checkpoints, the 4th crossing finishes.
			if (nextCheckpoint > track.checkpoints.length) {
				
				// Time is taken at the crossing update rather than at the last rendered frame.
				trackTime = System.currentTimeMillis() - startTs;
				
				/*
				 * show finished screen with total time
				 */
				game.setScreen(new RaceFinishedScreen(game, track, trackTime, fullLocationData, startTs));
			}
		}
		
		// Must stay last: the next update's movement segment starts from this location.
		lastLocation = newLocation;
	}
	
}
