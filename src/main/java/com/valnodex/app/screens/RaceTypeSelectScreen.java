/*
 * Supplies AbstractMenuScreen, through its three overridden hooks, with five race-type
 * ScreenButtons, a title and a new MainMenuScreen as the previous screen. show logs the screen
 * view before delegating to the base class, and hide disposes the screen.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.S;

import java.util.ArrayList;

/**
 * Menu screen for selecting the race type.
 * 
 *
 */
public class RaceTypeSelectScreen extends AbstractMenuScreen {
	
	public RaceTypeSelectScreen(RaceApp game) {
		super(game);
	}

	@Override
	public void show() {
		
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_TYPE_SELECT_SCREEN, null);
		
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
		// A fresh list with new buttons is built on every call, and the buttons are added in this
		// order.
		ArrayList<ImageButton> menus = new ArrayList<ImageButton>();
		
		menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_ROUTE));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_TOPSPEED));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_ACCELERATION));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_DECELERATION));
		menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_DISTANCE));
		
		return menus;
	}

	@Override
	protected ScreenAdapter getPrevScreen() {
		return new MainMenuScreen(game);
	}

	@Override
	protected String getTitle() {
		return S.titleRaceType;
	}
	
}
