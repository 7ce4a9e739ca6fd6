/*
 * Tests a VerticalGroup placed straight on the app's stage instead of inside a RootTable: four
 * title labels stacked above a scroll pane of 100 "hello" rows. show() sets game.prevScreen to a
 * new main menu screen and clears the stage first, so the previous screen's actors are gone before
 * the group is added.
 */
package com.valnodex.app.test;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.valnodex.app.RaceApp;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

public class VirticalGroupTest extends ScreenAdapter{
	protected final RaceApp game;

	public VirticalGroupTest(RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		game.prevScreen = new MainMenuScreen(game);
		game.stage.clear();

		VerticalGroup vg = new VerticalGroup();
		vg.setFillParent(true);
		game.stage.addActor(vg);
		vg.addActor(new Label(S.titleHighscores, R.skin));
		vg.addActor(new Label(S.titleHighscores, R.skin));
		vg.addActor(new Label(S.titleHighscores, R.skin));
		vg.addActor(new Label(S.titleHighscores, R.skin));
		
		// The scroll pane becomes the group's last child, so it sits below the four labels.
		Table tableInScrollPane = new Table(R.skin);
		ScrollPane scrollPane = new ScrollPane(tableInScrollPane, R.skin);
		for (int i = 0; i < 100; i++) {
			tableInScrollPane.add(new Label("hello", R.skin, "micro"));
			tableInScrollPane.row();
		}
		
		vg.addActor(scrollPane);

	}
}
