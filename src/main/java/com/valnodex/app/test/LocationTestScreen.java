/*
 * Shows a debug screen that prints the app's latest location fix as six text rows and refreshes
 * them every frame. show() builds the labels inside a RootTable whose back target is a new main
 * menu screen. render() reads game.lastLocation on each frame and rewrites every label, so show()
 * must run before render() or the label fields are still null.
 */
package com.valnodex.app.test;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.valnodex.app.RaceApp;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.R;

public class LocationTestScreen extends ScreenAdapter {
	
	protected final RaceApp game;
	private RootTable root;
	/**
	 * One label per location field, stacked in this order.
	 */
	private Label lLat, lLon, lAlt, lAccuracy, lBearing, lSpeed;

	public LocationTestScreen(final RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		ScreenAdapter prevScreen = new MainMenuScreen(game);
		root = new RootTable(game, "Location Test Screen", null,
				prevScreen, true, LayoutOption.ADAPTING);
		
		lLat = new Label("Lat: ", R.skin, "small");
		root.contentPane.add(lLat);
		lLon = new Label("Lon:", R.skin, "small");
		// Calling row() before each add after the first puts every label on its own line.
		root.contentPane.row();
		root.contentPane.add(lLon);
		lAlt = new Label("Alt:", R.skin, "small");
		root.contentPane.row();
		root.contentPane.add(lAlt);
		lAccuracy = new Label("Accuracy:", R.skin, "small");
		root.contentPane.row();
		root.contentPane.add(lAccuracy);
		lBearing = new Label("Bearing:", R.skin, "small");
		root.contentPane.row();
		root.contentPane.add(lBearing);
		lSpeed = new Label("Speed:", R.skin, "small");
		root.contentPane.row();
		root.contentPane.add(lSpeed);
	}

	@Override
	public void render(float delta) {
		// Each value gets six decimal places, so a latitude of 52.5 shows as "Lat: 52.500000".
		// String.format uses the default locale, so some locales show a comma as the decimal
		// separator.
		lLat.setText("Lat: " + String.format("%.6f", game.lastLocation.lat));
		lLon.setText("Lon: " + String.format("%.6f", game.lastLocation.lon));
		lAlt.setText("Alt: " + String.format("%.6f", game.lastLocation.alt));
		lAccuracy.setText("Accuracy: " + String.format("%.6f", game.lastLocation.accuracy));
		lBearing.setText("Bearing: " + String.format("%.6f", game.lastLocation.bearing));
		lSpeed.setText("Speed: " + String.format("%.6f", game.lastLocation.speed));
	}

}
