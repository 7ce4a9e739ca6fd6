/*
 * Shows a test screen with one large plus-button image that spins three full turns when the screen
 * opens and again on each touch. show() builds a RootTable with the main menu as its back target
 * and sets linear filtering on the texture from Reg. It then creates the image, centres its origin
 * so it rotates about its middle, and attaches the touch listener. testCode() only prints a marker
 * line, and minimizeJson is a standalone string helper.
 */
package com.valnodex.app.test;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.RaceApp;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class RotateImageTestScreen extends ScreenAdapter {
	
	protected final RaceApp game;
	private RootTable root;

	public RotateImageTestScreen(RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		ScreenAdapter prevScreen = new MainMenuScreen(game);
		root = new RootTable(game, S.titleTest, null,
				prevScreen, true, LayoutOption.ADAPTING);
		game.determineOrientation();

		// Filtering is set on the texture fetched under the same name and size as the image
		// created next.
		Texture t = Reg.getTexture("button-plus", Reg.SIZE.l);
		t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		final Image img = Reg.createImage("button-plus", Reg.SIZE.l);
        img.setScaling(Scaling.fit);
        root.contentPane.add(img).minHeight(img.getHeight());
        
        // With the origin at the centre, rotateBy spins the image in place rather than around its
        // lower-left corner.
        img.setOrigin(img.getWidth()/2, img.getHeight()/2);
        
        // 360*3 = 1080 degrees over 2 seconds, which is three turns; each touch adds another such
        // action, so rapid taps stack their rotations.
        img.addAction(Actions.rotateBy(360*3, 2f));
        img.addListener(new ClickListener(){
        	@Override
        	public boolean touchDown(InputEvent event, float x, float y,
        			int pointer, int button) {
        		img.addAction(Actions.rotateBy(360*3, 2f));
        		// Returning true tells scene2d that this listener handles the touch, so it keeps
        		// getting the rest of that gesture.
        		return true;
        	}
        });
        
        testCode();
	}
	
	public void testCode() {
		System.out.println("Testing code...");
	}
	
	/**
	 * Strips one wrapper layer from JSON text with three regex passes. For example
	 * '{"a":{"value":1},"b":{"value":2}}' becomes '{"a":1},"b":2}}' after removing ':{"value"',
	 * then '{"a":1,"b":2}}' after '},' becomes ',', then '{"a":1,"b":2}' after '}}' becomes '}'.
	 */
	public String minimizeJson(String json) {
		json = json.replaceAll("\\:\\{\"value\"", "");
		json = json.replaceAll("\\},", ",");
		json = json.replaceAll("\\}\\}", "\\}");
		return json;
	}

}
