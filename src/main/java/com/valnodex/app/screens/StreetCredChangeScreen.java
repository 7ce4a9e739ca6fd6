/*
 * Shows the outcome of a street-cred change: a thumbs-up image and rolling messages with the gain,
 * the new balance and the rank. Tapping the image or navigating back leads to the main menu.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class StreetCredChangeScreen extends ScreenAdapter {

	protected final RaceApp game;
	/**
	 * The old and new balances are used only to derive the gain and show the new total; the rank
	 * is shown as given.
	 */
	protected final int streetCredOld, streetCredNew, streetCredRank;
	
	private RootTable root;
	private Image giantImage;



	public StreetCredChangeScreen(RaceApp game, int streetCredOld, int streetCredNew, int streetCredRank) {
		this.game = game;
		this.streetCredOld = streetCredOld;
		this.streetCredNew = streetCredNew;
		this.streetCredRank = streetCredRank;
	}



	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_STREET_CRED_CHANGE_SCREEN, null);
		
		ScreenAdapter prevScreen = new MainMenuScreen(game);
		root = new RootTable(game, S.titleStreetCredEarned, null, prevScreen, true, LayoutOption.ADAPTING);
		game.determineOrientation();

		// Linear filtering smooths the large image when it is scaled.
		Texture t = Reg.getTexture("thumbsup", Reg.SIZE.l);
		t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		giantImage = Reg.createImage("thumbsup", Reg.SIZE.l);
		giantImage.setOrigin(giantImage.getWidth()/2, giantImage.getHeight()/2);
		root.contentPane.add(giantImage).minHeight(giantImage.getHeight());

		giantImage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// touchDown switches screens on first contact, without waiting for release.
				game.setScreen(new MainMenuScreen(game));
				return true;
			}
		});

		String[] infoMessages = new String[] {
				S.streetCredIncrease(streetCredNew-streetCredOld),
				S.newStreetCredBalance(streetCredNew),
				S.streetCredRank(streetCredRank)
		};
		game.rollInfo(infoMessages, 1, 1, 1, 1, 1);
	}

	@Override
	public void hide() {
		// dispose is empty, so nothing is released on hide.
		dispose();
	}
	
	@Override
	public void dispose() {
	}
	
}
