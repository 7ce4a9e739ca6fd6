/*
 * A secondary menu screen. It fills the inherited menu layout with six screen buttons, from shop
 * to exit, and gives S.titleMoreMenu as its heading and the main menu as its back target.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class MoreMenuScreen extends AbstractMenuScreen {
	public MoreMenuScreen(RaceApp game) {
		super(game);
	}

	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_MORE_MENU_SCREEN, null);
		super.show();
	}

	@Override
	public void hide() {
		// Hiding goes straight to dispose(), which only forwards to the parent, so cleanup happens
		// as soon as the screen is left.
		dispose();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	protected ArrayList<ImageButton> getMenuButtons() {
		// A new list and new buttons are built on every call, with the six types always added in
		// this fixed order: shop first, exit last.
		ArrayList<ImageButton> menus = new ArrayList<ImageButton>();

		menus.add(new ScreenButton(game, ScreenButton.TYPE.MENU_SHOP));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.MENU_INVITE));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.MENU_FEATURES));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.MENU_SETTINGS));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.MENU_ABOUT));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.MENU_EXIT));

		return menus;
	}

	@Override
	protected ScreenAdapter getPrevScreen() {
		// Back navigation creates a new MainMenuScreen rather than reusing an existing one.
		return new MainMenuScreen(game);
	}

	@Override
	protected String getTitle() {
		return S.titleMoreMenu;
	}
}
