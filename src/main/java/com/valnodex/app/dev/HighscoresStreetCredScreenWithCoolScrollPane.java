/*
 * Builds a scene2d screen with a ranking list for street cred. show() clears the shared stage and
 * lays out a header, a divider, a toolbar whose magnifier button opens a search overlay, and
 * rankingTable. rankingTable stacks topItem, a scroll pane of 100 entries that embeds
 * followedItem, and bottomItem. While the pane moves, RankScrollPane calls redoLayout, which reads
 * followedItem's position in three coordinate spaces and decides which of topItem and bottomItem
 * stays attached. All labels are hard-coded strings.
 */
package com.valnodex.app.dev;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

/**
 * Screen showing the street cred highscore list.
 */
public class HighscoresStreetCredScreenWithCoolScrollPane extends ScreenAdapter {

	/**
	 * The shared app object whose stage, orientation and prevScreen this screen uses.
	 */
	protected final RaceApp	game;

	private Table			rankingTable;
	private Table			topItem;
	private Table			followedItem;
	private Table			bottomItem;

	public HighscoresStreetCredScreenWithCoolScrollPane(RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		this.game.prevScreen = new MainMenuScreen(this.game);
		// Clearing the stage removes the previous screen's actors before this layout is added.
		this.game.stage.clear();
		this.game.determineOrientation();

		Table root = new Table(R.skin);
		root.setFillParent(true);

		this.game.stage.addActor(root);

		// Header
		root.add(new Label(S.titleHighscoresStreetCred, R.skin)).pad(5);
		root.row();

		// An empty label in the border style, stretched across the width with 5% side padding and
		// forced to 1 unit tall, draws a divider line.
		Label zierleiste = new Label("", R.skin, "border");
		root.add(zierleiste).expandX().fillX().padBottom(Value.percentHeight(0.01f, root))
				.padLeft(Value.percentWidth(0.05f, root)).padRight(Value.percentWidth(0.05f, root))
				.padTop(Value.percentHeight(0.01f, root)).height(1.0f);
		root.row();

		// Table that the search Options and the right pane will be added to.
		Table basePane = new Table(R.skin);
		basePane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		root.add(basePane).expand().fill();

		// Toolbar (for Search Button).
		Table toolbar = new Table();
		basePane.add(toolbar);

		ImageButton imgBtn = new ImageButton(R.skin);
		Image img = Reg.createImage("magnifier");
		img.setScaling(Scaling.fit);
		imgBtn.add(img).prefHeight(36f).prefWidth(36f);

		imgBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				HighscoresStreetCredScreenWithCoolScrollPane.this.showSearchDialog();
			}
		});
		toolbar.add(imgBtn).padLeft(Value.percentWidth(0.01f, root));

		// Rank-List.
		final Value root005 = Value.percentWidth(0.05f, root);
		final Value root001 = Value.percentWidth(0.01f, root);
		this.rankingTable = new Table();
		this.rankingTable.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		if (true) {
			// Each pinned item wraps an inner two-row table: rank, name and score, then a caption
			// under the name, on a dark yellow background.
			this.topItem = new Table(R.skin);
			Table topItemMain = new Table(R.skin);
			topItemMain.add(new Label("100.", R.skin, "small-test")).right().padLeft(root005).padRight(root001);
			topItemMain.add(new Label("My Username", R.skin, "small-test")).fillX().expandX();
			topItemMain.add(new Label("500'000", R.skin, "small-test")).padRight(root005);
			topItemMain.row();
			topItemMain.add();// blank
			topItemMain.add(new Label("top item", R.skin, "micro")).left();
			topItemMain.setBackground("yellow-verydark");
			this.topItem.add(topItemMain).fillX().expandX().padRight(root005);
		}

		if (true) {
			this.followedItem = new Table(R.skin);
			Table followedItemMain = new Table(R.skin);
			followedItemMain.add(new Label("100.", R.skin, "small")).right().padLeft(root005).padRight(root001);
			followedItemMain.add(new Label("My Username", R.skin, "small")).fillX().expandX();
			followedItemMain.add(new Label("500'000", R.skin, "small")).padRight(root005);
			followedItemMain.row();
			followedItemMain.add();// blank
			followedItemMain.add(new Label("followed item", R.skin, "micro")).left();
			followedItemMain.setBackground("yellow-verydark");
			this.followedItem.add(followedItemMain).fillX().expandX().padRight(root005);
		}

		if (true) {
			this.bottomItem = new Table(R.skin);
			Table bottomItemMain = new Table(R.skin);
			bottomItemMain.add(new Label("100.", R.skin, "small")).right().padLeft(root005).padRight(root001);
			bottomItemMain.add(new Label("My Username", R.skin, "small")).fillX().expandX();
			bottomItemMain.add(new Label("500'000", R.skin, "small")).padRight(root005);
			bottomItemMain.row();
			bottomItemMain.add();// blank
			bottomItemMain.add(new Label("bottom item", R.skin, "micro")).left();
			bottomItemMain.setBackground("yellow-verydark");
			this.bottomItem.add(bottomItemMain).fillX().expandX().padRight(root005);
		}

		Table rankingTableMain = new Table(R.skin);
		rankingTableMain.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		// Entry i shows rank i*10+1, so i = 3 gives "31."; i = 20 is replaced by followedItem
		// spanning 4 columns, and every entry ends with a 1-unit divider spanning 3 columns.
		for (int i = 0; i < 100; i++) {
			if (i == 20) {
				// followedItem sits inside the scrolled content, so its coordinates move with
				// scrolling; redoLayout relies on this.
				rankingTableMain.add(this.followedItem).colspan(4).expand().fill();
			} else {
				rankingTableMain.add(new Label((i * 10 + 1) + ".", R.skin, "small")).right().padLeft(root005)
						.padRight(root001);
				rankingTableMain.add(new Label("Username", R.skin, "small")).fillX().expandX();
				rankingTableMain.add(new Label("1'000'000", R.skin, "small")).padRight(root005);
				rankingTableMain.add().padRight(root005);
				rankingTableMain.row();
				rankingTableMain.add();// blank
				rankingTableMain.add(new Label("online yesterday", R.skin, "micro")).left();
			}
			rankingTableMain.row();
			rankingTableMain.add(new Label("", R.skin, "border")).colspan(3).expandX().fillX().height(1.0f).space(10f);
			rankingTableMain.row();
		}

		RankScrollPane scroll = new RankScrollPane(rankingTableMain, R.skin);
		scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		// topItem must occupy the first cell, because redoLayout puts it back with
		// getCells().first().
		this.rankingTable.add(this.topItem).expand().fill();
		this.rankingTable.row();
		this.rankingTable.add(scroll).expand().fill();
		this.rankingTable.row();
		this.rankingTable.add(this.bottomItem).expand().fill();
		basePane.add(this.rankingTable).expand().fill().padLeft(root005);
	}

	private void showSearchDialog() {
		// The overlay is sized from the window in pixels: on a 1000x800 window it is 750x600 at x
		// = 125, y = 100.
		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();
		float width = screenWidth * 0.75f;
		float height = screenHeight * 0.75f;
		float x = (screenWidth - width) / 2.0f; // centered
		float y = (screenHeight - height) / 2.0f; // centered
		final Table dialog = new Table(R.skin);
		dialog.setBounds(x, y, width, height);
		dialog.addAction(ActionUtils.fadeInAction());
		dialog.setBackground("dialog-background-darkyellow");

		Table dialogContent = new Table(R.skin);
		dialogContent.add(new TextField("", R.skin)).fillX().expandX();
		dialogContent.row();
		dialogContent.add(new Label("Search", R.skin, "micro")).left();
		dialogContent.row();
		SelectBox<String> sortBy = new SelectBox<String>(R.skin);
		sortBy.setItems("Name", "Distance", "Track Length", "Record Time", "Record Holder");
		dialogContent.add(sortBy).fillX().expandX();
		dialogContent.row();
		dialogContent.add(new Label("Sort By", R.skin, "micro")).left();

		ScrollPane dialogContentScroll = new ScrollPane(dialogContent, R.skin);
		dialog.add(dialogContentScroll).expand().fill();

		Table buttonPane = new Table();
		dialog.row();
		dialog.add(buttonPane).bottom();

		ImageButton imgBtn = new ImageButton(R.skin);
		Image img = Reg.createImage("button-check");
		img.setScaling(Scaling.fit);
		imgBtn.add(img).prefHeight(36f).prefWidth(36f);
		// The confirm and cancel buttons both only remove the overlay from the stage.
		imgBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				dialog.remove();
				dialog.invalidate();
			}
		});
		buttonPane.add(imgBtn).uniform();
		ImageButton imgBtn1 = new ImageButton(R.skin);
		img = Reg.createImage("button-x");
		img.setScaling(Scaling.fit);
		imgBtn1.add(img).prefHeight(36f).prefWidth(36f);
		imgBtn1.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				dialog.remove();
				dialog.invalidate();
			}
		});
		buttonPane.add(imgBtn1).uniform();

		dialog.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		// As the last actor added, the overlay is drawn above the ranking list.
		this.game.stage.addActor(dialog);
	}

	private void redoLayout() {
		// swap between topItem and bottomItem depending on where the followed item is
		final Vector2 pos = new Vector2(this.followedItem.getX(), this.followedItem.getY());
		float localY = pos.y;
		this.followedItem.localToStageCoordinates(pos);
		float stageY = pos.y;
		this.followedItem.getStage().stageToScreenCoordinates(pos);
		float screenY = pos.y;

		// If the local y exceeds the stage y, topItem is detached and bottomItem is appended to
		// rankingTable when missing.
		if (localY > stageY) {
			if (this.topItem.hasParent()) {
				this.rankingTable.removeActor(this.topItem);
			}
			if (!this.bottomItem.hasParent()) {
				this.rankingTable.add(this.bottomItem).expandX().fillX();
			}
		} else if (localY < -(screenY - 2 * this.followedItem.getHeight())) {
			if (!this.topItem.hasParent()) {
				// back into its own cell, the first one, above the scroll pane
				this.rankingTable.getCells().first().setActor(this.topItem);
			}
			if (this.bottomItem.hasParent()) {
				this.rankingTable.removeActor(this.bottomItem);
			}
		} else {
			// Between the two thresholds neither pinned item stays attached.
			if (this.topItem.hasParent()) {
				this.rankingTable.removeActor(this.topItem);
			}
			if (this.bottomItem.hasParent()) {
				this.rankingTable.removeActor(this.bottomItem);
			}
		}
	}

	/**
	 * An inner class, so each pane holds its screen instance and calls that screen's redoLayout.
	 */
	private class RankScrollPane extends ScrollPane {

		public RankScrollPane(Actor widget, Skin skin) {
			super(widget, skin);
		}

		@Override
		public void act(float delta) {
			super.act(delta);
			// The check runs after super.act has updated scrolling, and only while the pane moves,
			// so an idle pane leaves the pinned items as they are.
			if (this.isPanning() || this.isFlinging() || this.isDragging()) {
				HighscoresStreetCredScreenWithCoolScrollPane.this.redoLayout();
			}
		}
	}

}
