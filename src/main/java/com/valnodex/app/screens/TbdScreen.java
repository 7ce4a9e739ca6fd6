/*
 * Placeholder screen for a feature: it shows the given title and a centered, wrapped notice, plus
 * a check button. The check button returns to the screen passed in, which is also the back target.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class TbdScreen extends ScreenAdapter {

	protected final RaceApp game;
	protected final String title;
	/**
	 * Shown again when the check button is pressed, and passed to RootTable as the back target.
	 */
	protected final ScreenAdapter prevScreen;

	private RootTable root;


	public TbdScreen(RaceApp game, String title, ScreenAdapter prevScreen) {
		this.game = game;
		this.title = title;
		this.prevScreen = prevScreen;
	}



	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_TBD_SCREEN, null);
		
		root = new RootTable(game, title, null, prevScreen, true, LayoutOption.ADAPTING);

		Label l = new Label(S.featureInDevelopment, R.skin, "small");
		l.setWrap(true);
		l.setAlignment(Align.center);
		// Padding is 10% of the root's width on every side; expand and fill let the wrapped label
		// use the rest of the space.
		root.contentPane.add(l).pad(Value.percentWidth(0.1f, root)).expand().fill();

		ImageButton okayButton = new ImageButton(R.skin);
		Image img = Reg.createImage("button-check");
		okayButton.add(img).pad(img.getPrefHeight()/3);
		okayButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				okay();
			}
		});
		root.addButton(okayButton);

		// The button pane is rebuilt after the button is added so that the button appears.
		root.rebuildButtonPane();
	}

	@Override
	public void hide() {
		dispose();
	}
	
	@Override
	public void dispose() {
	}
	
	
	
	private void okay() {
		game.setScreen(prevScreen);
	}
	
}
