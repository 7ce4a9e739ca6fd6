/*
 * Builds reusable scene2d Action trees for UI motion and fading. Every nullable parameter falls
 * back to a fixed default, and the no-argument overloads pass null for all of them. The returned
 * action is attached to an actor by the caller; several of the trees loop forever, so
 * removeAllActions is the way to stop them.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class ActionUtils {
	
	public static Action wiggleAction() {
		return wiggleAction(null, null, null, null);
	}
	
	public static Action wiggleAction(Float moveByX) {
		return wiggleAction(null, moveByX, null, null);
	}
	
	/**
	 * Defaults are a 10s start delay, a 5-unit swing, 0.1s per step and a 5s pause. The five moves
	 * add to zero (+5, -10, +10, -10, +5), so each cycle ends where it began; 0.5s of shaking is
	 * followed by the pause.
	 */
	public static Action wiggleAction(
			Float initialDelay, 
			Float moveByX, 
			Float duration, 
			Float repeatDelay) {
		Float initialDelay2 = (initialDelay == null) ? 10f : initialDelay;
		Float moveByX2 = (moveByX == null) ? 5f : moveByX;
		Float duration2 = (duration == null) ? 0.1f : duration;
		Float repeatDelay2 = (repeatDelay == null) ? 5f : repeatDelay;
		return Actions.sequence(
    			Actions.delay(initialDelay2),
    			Actions.forever(
    					Actions.sequence(
		    			Actions.moveBy(moveByX2, 0, duration2),
		    			Actions.moveBy(moveByX2*-2, 0, duration2),
		    			Actions.moveBy(moveByX2*2, 0, duration2),
		    			Actions.moveBy(moveByX2*-2, 0, duration2),
		    			Actions.moveBy(moveByX2, 0, duration2),
		    			Actions.delay(repeatDelay2))));
	}
	
	public static Action wiggleCircular() { 
		return wiggleCircular(null, null, null, null);
	}
	
	/**
	 * Defaults are 5 degrees, 0.1s per turn, a 5s pause and 3 swings. The first rotateBy tilts the
	 * actor by +angle, and each repeat (-2·angle, then +2·angle) returns it there. The actor
	 * swings between +5 and -5 degrees and rests at +5 during the pause.
	 */
	public static Action wiggleCircular(
			Float angle, 
			Float duration, 
			Float pause, 
			Integer nWiggle) {
		Float angle2 = (angle == null) ? 5f : angle;
		Float duration2 = (duration == null) ? 0.1f : duration;
		Float pause2 = (pause == null) ? 5f : pause;
		Integer nWiggle2 = (nWiggle == null) ? 3 : nWiggle;
		return Actions.sequence(
				 Actions.rotateBy(angle2, duration2),
				 Actions.forever(
				     Actions.sequence(
				    		  Actions.repeat(nWiggle2, Actions.sequence(
				    	      Actions.rotateBy(-1 * angle2 * 2, duration2),
				    	      Actions.rotateBy(angle2 * 2, duration2)
				    	      )),
				    		  Actions.delay(pause2)
			    		  )
				 		 ));
	}
	
	public static Action rotateForever() {
		return rotateForever(null, null);
	}
	
	public static Action rotateForever(Boolean clockwise, Float duration) {
		Boolean clockwise2 = (clockwise == null) ? true : clockwise;
		Float duration2 = (duration == null) ? 0.5f : duration;
		// Negative degrees turn clockwise in scene2d, so clockwise=true maps to -360; each full
		// turn takes the duration (default 0.5s).
		return Actions.forever(
				Actions.rotateBy(clockwise2 ? -360 : 360, duration2)
				);
	}

	public static Action fadeInAction() {
		return fadeInAction(null);
	}
	
	public static Action fadeInAction(Float duration) {
		Float duration2 = (duration == null) ? 0.2f : duration;
		// Alpha is forced to 0 first, so the fade always starts from invisible, whatever the
		// actor's current alpha.
		return Actions.sequence(
				Actions.alpha(0),
				Actions.fadeIn(duration2)
				);
	}
	
	public static Action fadeOutAction() {
		return fadeOutAction(null);
	}
	
	public static Action fadeOutAction(Float duration) {
		Float duration2 = (duration == null) ? 0.2f : duration;
		return Actions.fadeOut(duration2);
	}
	
	public static Action delayedFadeIn(Float delay, Float duration) {
		Float delay2 = (delay == null) ? 0.05f : delay;
		Float duration2 = (duration == null) ? 1f : duration;
		return Actions.sequence(
				Actions.alpha(0),
				Actions.delay(delay2),
				Actions.fadeIn(duration2));
	}
	
	public static Action delayedFadeOut(Float delay, Float duration) {
		Float delay2 = (delay == null) ? 0.05f : delay;
		Float duration2 = (duration == null) ? 1f : duration;
		return Actions.sequence(
				Actions.delay(delay2),
				Actions.fadeOut(duration2));
	}
	
    /**
     * With the defaults, the actor is hidden for 0.7s, fades in over 0.5s, stays for 1.5s and
     * fades out over 0.5s. nextAction runs after 3.2s in total.
     */
    public static Action splashAction(Float delayInitial,
                                      Float durationFadeIn, 
                                      Float delayShow, 
                                      Float durationFadeOut, 
                                      RunnableAction nextAction) { 
    	Float delayInitial2 = (delayInitial == null) ? 0.7f : delayInitial;
    	Float durationFadeIn2 = (durationFadeIn == null) ? 0.5f : durationFadeIn;
    	Float delayShow2 = (delayShow == null) ? 1.5f : delayShow;
    	Float durationFadeOut2 = (durationFadeOut == null) ? 0.5f : durationFadeOut;
    	
        return Actions.sequence(
                Actions.alpha(0),
                Actions.delay(delayInitial2),
                Actions.fadeIn(durationFadeIn2),
                Actions.delay(delayShow2),
                Actions.fadeOut(durationFadeOut2),
                nextAction);
    }
    
    public static Action rotateThenSwitchImage(
    		Image img,
			float delay1,
			TextureAtlas.AtlasRegion region1,
			float degrees,
			float duration,
			TextureAtlas.AtlasRegion region2
			) {
    	// rotateTo(0) resets any earlier rotation before the first image swap, so the turn by
    	// degrees always starts from upright.
    	return Actions.sequence(
    			Actions.delay(delay1),
    			Actions.rotateTo(0),
    			switchImageTo(img, region1),
    			Actions.rotateBy(degrees, duration),
    			switchImageTo(img, region2));
    }
    
    public static Action marquee(Float amountX) { 
    	return marquee(amountX, null, null, null, null); 
    }
    
    /**
     * Defaults are 100 units, a 3s delay, speed 300 per second, a 0.5s fade-out and a 1s fade-in.
     * The actor slides left 100 over 100/300 ≈ 0.33s, then keeps the same speed for another 150
     * while fading out. At alpha 0 it jumps right 250 back to its start and fades in, so the net
     * shift per cycle is zero.
     */
    public static Action marquee(
    		Float amountX, 
    		Float delay, 
    		Float speed, 
    		Float fadeOutDuration, 
    		Float fadeInDuration) {
    	Float amountX2 = (amountX == null) ? 100f : amountX;
    	Float delay2 = (delay == null) ? 3f : delay;
    	Float speed2 = (speed == null) ? 300f : speed;
    	Float fadeOutDuration2 = (fadeOutDuration == null) ? 0.5f : fadeOutDuration;
    	Float fadeInDuration2 = (fadeInDuration == null) ? 1f : fadeInDuration;
    	return Actions.forever(Actions.sequence(
	        Actions.delay(delay2),
	        Actions.moveBy(-1 * amountX2, 0, amountX2 / speed2),
	        Actions.parallel(
		        		Actions.moveBy(-(speed2 * fadeOutDuration2), 0, fadeOutDuration2),
		        		Actions.fadeOut(fadeOutDuration2)),
		    Actions.alpha(0),
		    Actions.moveBy(amountX2 + (speed2 * fadeOutDuration2), 0, 0),
		    Actions.fadeIn(fadeInDuration2)
		)
    );
    }

    public static Action delayedColor(float duration, Color c) {
    	// Actions.color with no duration applies the colour at once, after the delay.
    	return Actions.sequence(Actions.delay(duration), Actions.color(c)); 
    }
    
	/**
	 * The region is captured by the runnable, and a new drawable is built each time the action
	 * runs.
	 */
	public static RunnableAction switchImageTo(final Image img, final TextureAtlas.AtlasRegion region) {
		RunnableAction run = new RunnableAction();
		run.setRunnable(new Runnable() {
				@Override
				public void run() {
					img.setDrawable(new TextureRegionDrawable(region));
				}
			});
		return run;
	}
	
	public static void removeAllActions(Actor actor) {
		// The loop walks backwards because each removeAction shrinks the array; counting upward
		// would skip the element that slides into the freed slot.
		for (int i = actor.getActions().size - 1; i >= 0; i--) {
			actor.removeAction(actor.getActions().get(i));
		}
	}
}
