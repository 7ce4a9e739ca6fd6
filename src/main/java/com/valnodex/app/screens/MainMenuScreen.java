/*
 * Builds the main menu by supplying AbstractMenuScreen with its title, its menu buttons and the
 * screen its back action opens. show() logs the screen view before handing off to the base class,
 * and dispose() passes cleanup on to it.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class MainMenuScreen
extends AbstractMenuScreen {
	
	public MainMenuScreen( RaceApp game ) {
		super( game );
	}
	
	@Override
	public void show() {
		Analytics.log( Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_MAIN_MENU_SCREEN, null );
		super.show();
	}
	
	@Override
	public void hide() {
		dispose();
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	

	@Override
	protected ArrayList<ImageButton> getMenuButtons() {
		ArrayList<ImageButton> menus = new ArrayList<ImageButton>();
		menus.add( new ScreenButton( game, ScreenButton.TYPE.MENU_RACE ) );
		menus.add( new ScreenButton( game, ScreenButton.TYPE.MENU_GARAGE ) );
		menus.add( new ScreenButton( game, ScreenButton.TYPE.MENU_COMMUNITY ) );
		menus.add( new ScreenButton( game, ScreenButton.TYPE.MENU_HIGHSCORES ) );
		menus.add( new ScreenButton( game, ScreenButton.TYPE.MENU_PROFILE ) );
		menus.add( new ScreenButton( game, ScreenButton.TYPE.MENU_MORE ) );
		return menus;
	}
	

	@Override
	protected ScreenAdapter getPrevScreen() {
		// Going back from the main menu opens an ExitScreen that is given this menu as its return
		// screen.
		return new ExitScreen( game, this );
	}


	@Override
	protected String getTitle() {
		return S.titleMainMenu;
	}
}
