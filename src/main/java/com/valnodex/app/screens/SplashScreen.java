/*
 * Shows a splash image on the shared stage, animated by an action sequence, and moves to the login
 * screen when that sequence finishes or the user double-taps.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Reg;

public class SplashScreen extends ScreenAdapter {
	protected final RaceApp game;

	private Image splashImage;

	public SplashScreen(RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_SPLASH_SCREEN, null);
		// The stage is shared across screens, so leftover actors from the previous screen are
		// removed first.
		game.stage.clear();

		// a double tap skips the splash
		game.stage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// getTapCount counts clicks made in quick succession, so the second tap of a
				// double tap triggers the jump.
				if (getTapCount() >= 2) {
					goToNextScreen();
				}
			}
		});

		splashImage = Reg.createImage("splash", Reg.SIZE.n, null);
		splashImage.setScaling(Scaling.fit);
		Container<Image> container = new Container<Image>(splashImage);
		container.setFillParent(true);
		// Padding is 5% of the container's height at top and bottom and 5% of its width at the
		// sides.
		container.pad(Value.percentHeight(0.05f), Value.percentWidth(0.05f), Value.percentHeight(0.05f), Value.percentWidth(0.05f));

		game.stage.addActor(container);

		RunnableAction postAction = Actions.run(new Runnable() {
			@Override
			public void run() {
				goToNextScreen();
			}
		});

		splashImage.addAction(ActionUtils.splashAction(0.7f, 0.5f, 1.5f, 0.5f, postAction));
	}

	@Override
	public void hide() {
		dispose();
	}

	@Override
	public void dispose() {
	}

	private void goToNextScreen() {
		// The screen change is deferred to the next frame so it does not run in the middle of
		// input or action processing.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				game.setScreen(new LoginScreen(game));
			}
		});
	}
}
