/*
 * Tests a menu layout in which a button slides the title pane off or back onto the screen and
 * resizes the content pane to match. show() fills a scroll pane inside the RootTable content pane
 * with 100 labels and puts a plus button in the button pane. Each press calls testButton(), which
 * queues 0.2-second move and resize actions and then flips the shared toggle field.
 */
package com.valnodex.app.test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;

public class TestScreenNewMenu extends ScreenAdapter {

	protected final RaceApp game;
	private RootTable root;
	/**
	 * False means the title is showing, so the next press hides it; true means it is hidden, so
	 * the next press restores it.
	 */
	private boolean toggle = false;

	public TestScreenNewMenu(RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		ScreenAdapter prevScreen = new MainMenuScreen(game);
		root = new RootTable(game, "Test Title", null, prevScreen, true,
				LayoutOption.ADAPTING);

		Table tableInScroll = new Table();
		tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		// Each side gets padding of 7% of root's width, read when layout evaluates the Value.
		tableInScroll.padLeft(Value.percentWidth(0.07f, root)).padRight(
				Value.percentWidth(0.07f, root));
		ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
		scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		scroll.setFillParent(true);
		// Horizontal scrolling is off and vertical scrolling is on, so the 100 rows scroll only up
		// and down.
		scroll.setScrollingDisabled(true, false);
		root.contentPane.add(scroll).expand().fill();
		for (int i = 0; i < 100; i++) {
			Label l = new Label("Test " + i, R.skin, "small");
			tableInScroll.add(l).expandX().fillX();
			tableInScroll.row();
		}

		// Add a dynamic button
		ImageButton addButton = new ImageButton(R.skin);
		Image img = Reg.createImage("button-plus", Reg.SIZE.s);
		// Padding on every side is a tenth of the image's preferred height, for example 4 for an
		// image 40 high.
		addButton.add(img).pad(img.getPrefHeight() / 10);
		addButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				testButton();
			}
		});
		root.buttonPane.add(addButton);
	}

	private void testButton() {
		// Restores the title: with a screen 800 high and a title 100 high, it moves to y = 700 so
		// its top edge meets the screen top, and the content pane shrinks by 100.
		if (toggle) {
			Action a = Actions.moveTo(0,
					Gdx.graphics.getHeight() - root.titlePane.getHeight(), 0.2f);
			root.titlePane.addAction(a);
			// Sizes come from the pane's current size at the moment of the press, so pressing
			// again before the 0.2-second action ends starts from a mid-animation height.
			a = Actions.sizeTo(root.contentPane.getWidth(),
					root.contentPane.getHeight() - root.titlePane.getHeight(),
					0.2f);
			root.contentPane.addAction(a);
		} else {
			// Hides the title by moving it to y = screen height, fully above the visible area,
			// while the content pane grows by the title's height.
			Action a = Actions.moveTo(0,
					Gdx.graphics.getHeight(), 0.2f);
			root.titlePane.addAction(a);
			a = Actions.sizeTo(root.contentPane.getWidth(),
					root.contentPane.getHeight() + root.titlePane.getHeight(),
					0.2f);
			root.contentPane.addAction(a);
		}
		toggle = !toggle;
		// Prints the height at the moment of the press, before the queued sizeTo action has
		// changed it.
		System.out.println(root.contentPane.getHeight());
	}

}
