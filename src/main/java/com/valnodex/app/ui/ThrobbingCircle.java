/*
 * Draws an outline circle sized to the widget that, on a four-second loop driven by the system
 * clock, flattens vertically and recovers, stays round, then flattens horizontally and recovers.
 * The shape renderer is created on the first draw, takes the batch's matrices, and is released by
 * dispose.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Disposable;

public class ThrobbingCircle extends Widget implements Disposable {

    private ShapeRenderer renderer;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // phase runs from 0 up to 2 over each 4000 ms; for example, 2500 ms gives 1.25, which
        // picks the horizontal branch.
        double phase = (System.currentTimeMillis() % 4000) * 1. / 2000;

        if (renderer == null) renderer = new ShapeRenderer();
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f;
        // The batch is ended so its sprites are drawn first, and the shapes take the batch's
        // matrices, moved to this widget's position.
        batch.end();
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        renderer.translate(getX(), getY(), 0);
        renderer.begin(ShapeRenderer.ShapeType.Line);
        if (phase < 0.5) {
            // The height 2r·cos(2π·phase) falls to 0 at phase 0.25 and reaches −2r at 0.5, while
            // the bottom at r − eh/2 keeps the ellipse centred; for example, r = 50 and phase
            // 0.125 give eh ≈ 70.7 and a bottom of ≈ 14.6.
            float eh = (float)(2f*r*Math.cos(2*Math.PI*phase));
            renderer.ellipse(0, r - eh/2f, 2f*r, eh, 64);
        } else if (phase >= 1 && phase < 1.5) {
            float ew = (float)(2f*r*Math.cos(2*Math.PI*(phase-1)));
            renderer.ellipse(r - ew/2f, 0, ew, 2f*r, 64);
        } else {
            renderer.ellipse(0, 0, 2f*r, 2f*r, 64);
        }
        System.out.println(r);
        renderer.end();
        batch.begin();
    }

    @Override
    public void dispose() {
        // There is nothing to release if draw never ran.
        if (renderer != null) renderer.dispose();
    }
}
