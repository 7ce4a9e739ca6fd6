/*
 * Plots a track path, given as longitude/latitude points, inside the widget's bounds. The
 * constructor scales the points once into a square around the origin. layout points a private
 * viewport at the widget's screen rectangle. draw ends the caller's batch, draws the path with its
 * own shape renderer through that viewport, then applies the app's viewport again and resumes the
 * batch. The path needs at least one point, because draw reads the first pair unconditionally.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Vector2d;

import java.util.List;

public class TrackWidget extends Widget implements Disposable {

    private Viewport viewportTrack;
    private ShapeRenderer shapeRenderer;
    private float[] pathPointsNorm;
    private RaceApp game;
    private double pathMaxRange;
    private double pathLonAvg;
    private double pathLatAvg;

    private Vector2d tmpVec = new Vector2d();


    public TrackWidget(RaceApp game, List<Vector2d> trackPath) {
        this.game = game;

        // A world at least 3 units in each direction leaves room around the normalized path, whose
        // larger side spans 2 units.
        viewportTrack = new ExtendViewport(3, 3);
        shapeRenderer = new ShapeRenderer();

        int nPoints = trackPath.size();
        pathPointsNorm = new float[nPoints * 2];
        double lonMin = -1.;
        double lonMax = -1.;
        double latMin = -1.;
        double latMax = -1.;
        double lon, lat;
        int i;
        // These are the bounds of the path; the i == 0 checks seed each bound with the first
        // point, so the -1 starting values are never compared.
        for (i = 0; i < trackPath.size(); i++) {
            lon = trackPath.get(i).x;
            lat = trackPath.get(i).y;
            if (i == 0 || lon < lonMin) lonMin = lon;
            if (i == 0 || lon > lonMax) lonMax = lon;
            if (i == 0 || lat < latMin) latMin = lat;
            if (i == 0 || lat > latMax) latMax = lat;
        }
        // Using the larger span for both axes keeps the track's proportions, and the centre of the
        // box becomes the origin.
        pathMaxRange = Math.max(lonMax-lonMin, latMax-latMin);
        pathLonAvg = (lonMin + lonMax) / 2.;
        pathLatAvg = (latMin + latMax) / 2.;

        // Normalize the points
        for (i = 0; i < nPoints; i++) {
            transformToRender(trackPath.get(i), tmpVec);
            pathPointsNorm[i * 2 + 0] = (float) tmpVec.x;
            pathPointsNorm[i * 2 + 1] = (float) tmpVec.y;
        }
    }


    @Override
    public void layout() {
        // Updating the viewport also sets the GL viewport, which is why the app's viewport is
        // applied again at the end.
        viewportTrack.update((int)getWidth(), (int)getHeight());
        // The GL viewport counts y up from the bottom, so the widget's bottom-left corner in screen
        // coordinates (y down) is flipped.
        Vector2 corner = localToScreenCoordinates(new Vector2());
        viewportTrack.setScreenPosition((int)corner.x, Gdx.graphics.getHeight()-(int)corner.y);
        game.vp.apply();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.end();
        // validate runs layout first if the widget is invalid, so the viewport matches the current
        // size and position before anything is drawn.
        validate();

        viewportTrack.apply();
        shapeRenderer.setProjectionMatrix(viewportTrack.getCamera().combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        shapeRenderer.setColor(1, 0.8f, 0, 1);
        shapeRenderer.circle(pathPointsNorm[0], pathPointsNorm[1], 0.025f, 8);
        // Each step joins one point to the next with a 0.05-wide line and caps the end with a
        // circle of half that width to round the joint; for example, 3 points (6 floats) give i =
        // 0 and 2, which is two segments.
        for (int i = 0; i < pathPointsNorm.length - 3; i+=2) {
            shapeRenderer.rectLine(pathPointsNorm[i + 0],
                                   pathPointsNorm[i + 1],
                                   pathPointsNorm[i + 2],
                                   pathPointsNorm[i + 3],
                                   0.05f);
            shapeRenderer.circle(pathPointsNorm[i + 2], pathPointsNorm[i + 3], 0.025f, 8);
        }

        shapeRenderer.end();

        game.vp.apply();
        batch.begin();
    }

    /**
     * Normalizes coordinates on range [-1, 1] in both x and y. Additionally translates x and y so
     * that the origin is dead center of the map regardless of the map dimensions.
     *
     * @param in  longitude/latitude coordinates
     * @param out Normalized coordinates
     */
    private void transformToRender(Vector2d in, Vector2d out) {
        // For example, for lon 10–12 and lat 50–51 the range is 2 and the centre is (11, 50.5), so
        // (12, 51) maps to (1, 0.5).
        double x = (in.x - pathLonAvg) * 2. / pathMaxRange;
        double y = (in.y - pathLatAvg) * 2. / pathMaxRange;
        out.x = x;
        out.y = y;
    }


    @Override
    public void dispose() {
        shapeRenderer.dispose();
    }
}
