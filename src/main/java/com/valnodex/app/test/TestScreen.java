/*
 * Runs several manual checks when shown. It prints S.youMadeTheNthBestTime for a spread of ranks
 * and builds a RootTable, with the main menu as back target, holding a throbber image that spins
 * on touch. It then round-trips a small map through libGDX Json. Nothing updates per frame, and
 * all results go to standard output.
 */
package com.valnodex.app.test;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.RaceApp;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class TestScreen extends ScreenAdapter {
	
	protected final RaceApp game;
	private RootTable root;

	public TestScreen(RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		// Prints the message for ranks 1 to 4 and for several large ranks, so the wording can be
		// compared on the console.
		System.out.println(S.youMadeTheNthBestTime(1));
		System.out.println(S.youMadeTheNthBestTime(2));
		System.out.println(S.youMadeTheNthBestTime(3));
		System.out.println(S.youMadeTheNthBestTime(4));
		System.out.println(S.youMadeTheNthBestTime(121));
		System.out.println(S.youMadeTheNthBestTime(5698));
		System.out.println(S.youMadeTheNthBestTime(8976));
		System.out.println(S.youMadeTheNthBestTime(10001));
		System.out.println(S.youMadeTheNthBestTime(10002));
		
		ScreenAdapter prevScreen = new MainMenuScreen(game);
		root = new RootTable(game, S.titleTest, null,
				prevScreen, true, LayoutOption.ADAPTING);
		game.determineOrientation();

		Texture t = Reg.getTexture("button-throbber", Reg.SIZE.l);
		t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		final Image img = Reg.createImage("button-throbber", Reg.SIZE.l);
        root.contentPane.add(img).minHeight(img.getHeight());
        
        // The centred origin makes the rotation below happen around the image's middle.
        img.setOrigin(img.getWidth()/2, img.getHeight()/2);
        
        img.addListener(new ClickListener(){
        	@Override
        	public boolean touchDown(InputEvent event, float x, float y,
        			int pointer, int button) {
        		// 360*-4 = -1440 degrees over 2 seconds gives four turns in the direction opposite
        		// to a positive rotateBy. Unlike the plus-button screen, nothing spins until the
        		// first touch.
        		img.addAction(Actions.rotateBy(360*-4, 2f));
        		return true;
        	}
        });
        
        testCode();
	}
	
	public void testCode() {
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("vehicle", "honda");
		map.put("isOn", true);

		Json json = new Json();
		// With prototypes off, Json writes every field rather than skipping values equal to a
		// default instance. Ignoring unknown fields lets reading skip names that match no member.
		json.setUsePrototypes(false);
		json.setIgnoreUnknownFields(true);
		// Serializes the map and prints it, then parses the text back into a new map so both forms
		// can be compared on the console.
		String j = json.toJson(map);
		System.out.println(j);
		// ObjectMap.class is a raw type, so the parsed map is assigned to the generic type without
		// a type check.
		ObjectMap<String , Object> map2 = json.fromJson(ObjectMap.class, j);
		System.out.println(map2);
	}
	
	/**
	 * Removes one '{"value": ...}' wrapper around each value. For example '{"x":{"value":true}}'
	 * becomes '{"x":true}}' after the first pass and '{"x":true}' after '}}' becomes '}'.
	 */
	public String minimizeJson(String json) {
		json = json.replaceAll("\\:\\{\"value\"", "");
		json = json.replaceAll("\\},", ",");
		json = json.replaceAll("\\}\\}", "\\}");
		return json;
	}

}
