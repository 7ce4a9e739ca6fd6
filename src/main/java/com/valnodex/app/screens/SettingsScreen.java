/*
 * Builds a scrollable settings form and writes edited values back to RaceApp.settings when the
 * user confirms. Each row pairs an info icon, a caption and a control preloaded from
 * RaceApp.settings. show sets up the root layout and calls showSettings, which fills the content
 * pane and keeps the editable controls in fields. saveSettings reads those fields, so it depends
 * on showSettings having run first. Confirm parses, saves and returns to the main menu; cancel
 * returns without saving.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class SettingsScreen extends ScreenAdapter {
	/**
	 * Scrollable column holding one row per setting; it is replaced by a new table on every
	 * showSettings call.
	 */
	private Table tableInScroll;
	private RootTable root;

	/**
	 * Controls kept from the last showSettings build so saveSettings can read what the user
	 * entered; they stay null until that build has run.
	 */
	private CheckBox showDisclaimer;
	private SelectBox<String> defaultVehicle;
	private TextField startpointDistance;
	private TextField startpointMetersMovedMax;
	private TextField startpointMetersMovedTime;
	private CheckBox isDebug;

	protected final RaceApp game;

	public SettingsScreen(RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_SETTINGS_SCREEN, null);
		// A fresh main menu instance is handed to RootTable as the preceding screen.
		ScreenAdapter prevScreen = new MainMenuScreen(game);
		root = new RootTable(game, S.titleSettings, null, prevScreen, true, LayoutOption.ADAPTING);

		game.determineOrientation();

		showSettings();
	}

	@Override
	public void hide() {
		// Leaving the screen forwards to dispose, which has nothing to release; the next show
		// builds all widgets again.
		dispose();
	}

	@Override
	public void dispose() {
	}

	public void showSettings() {
		// Clearing first lets this method run again without stacking a second form and button bar
		// under the first.
		root.contentPane.clear();

		tableInScroll = new Table(R.skin);
		tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		// Side padding is 7% of the root width on each side, e.g. 28 px per side when root is 400
		// px wide.
		tableInScroll.padLeft(Value.percentWidth(0.07f, root)).padRight(Value.percentWidth(0.07f, root));

		ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
		scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		root.contentPane.add(scroll).expand().fill();
		// Only vertical scrolling is allowed, so the form is laid out to the pane's width and
		// moves only up and down.
		scroll.setScrollingDisabled(true, false);


		Table disclaimerItem = new Table(R.skin);
		disclaimerItem.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		// Every row follows the same pattern: a tinted info icon whose click opens a help dialog,
		// a left-aligned caption that takes spare width, and the control pushed to the right.
		Image img = Reg.createImage("button-info", Reg.SIZE.s);
		img.setColor(RaceApp.iconColor);
		img.setScaling(Scaling.fit);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showInfoDialog(S.wordInfo, S.settingShowDisclaimerInfo);
			}
		});

		disclaimerItem.add(img)
				.minHeight(img.getHeight())
				.spaceRight(Value.percentWidth(0.03f, root));
		disclaimerItem.add(new Label(S.settingShowDisclaimer, R.skin, "small")).expandX().left();

		CheckBox disclaimerCheck = new CheckBox("", R.skin, "small");
		// The check box has an empty label, but that label's preferred height still follows the
		// small font, so the box becomes a square one text line tall.
		disclaimerCheck.getImageCell()
				.height(disclaimerCheck.getLabel().getPrefHeight())
				.width(disclaimerCheck.getLabel().getPrefHeight());
		disclaimerCheck.setChecked(RaceApp.settings.showDisclaimer);
		disclaimerItem.add(disclaimerCheck).expandX().right();

		// The first row needs no row() call; each later row starts with tableInScroll.row() so
		// every setting gets its own line.
		tableInScroll.add(disclaimerItem)
				.expandX()
				.fillX()
				.spaceBottom(Value.percentHeight(0.02f, root));
		showDisclaimer = disclaimerCheck;



		Table vehicleItem = new Table(R.skin);
		vehicleItem.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		img = Reg.createImage("button-info", Reg.SIZE.s);
		img.setColor(RaceApp.iconColor);
		img.setScaling(Scaling.fit);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showInfoDialog(S.wordInfo, S.settingDefaultVehicleInfo);
			}
		});

		vehicleItem.add(img)
				.minHeight(img.getHeight())
				.spaceRight(Value.percentWidth(0.03f, root));
		vehicleItem.add(new Label(S.settingDefaultVehicle, R.skin, "small")).expandX().left();

		SelectBox<String> vSelect = new SelectBox<String>(R.skin, "small");
		// The choices are fixed here, and the stored setting is preselected from these same
		// strings.
		vSelect.setItems("Blacky", "Scooby", "Other");
		vSelect.setSelected(RaceApp.settings.defaultVehicle);
		vehicleItem.add(vSelect).expandX().right();


		tableInScroll.row();
		tableInScroll.add(vehicleItem)
			.expandX()
			.fillX()
			.spaceBottom(Value.percentHeight(0.02f, root));
		defaultVehicle = vSelect;


		Table distanceItem = new Table(R.skin);
		distanceItem.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		img = Reg.createImage("button-info", Reg.SIZE.s);
		img.setColor(RaceApp.iconColor);
		img.setScaling(Scaling.fit);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showInfoDialog(S.wordInfo, S.settingStartpointDistanceInfo);
			}
		});

		distanceItem.add(img)
				.minHeight(img.getHeight())
				.spaceRight(Value.percentWidth(0.03f, root));
		distanceItem.add(new Label(S.settingStartpointDistance, R.skin, "small")).expandX().left();

		// The number fields accept any text; they are only checked when confirm runs saveSettings.
		TextField distField = new TextField("", R.skin, "small");
		distField.setText(Integer.toString(RaceApp.settings.startpointDistanceMin));
		distanceItem.add(distField).expandX().right();


		tableInScroll.row();
		tableInScroll.add(distanceItem)
				.expandX()
				.fillX()
				.spaceBottom(Value.percentHeight(0.02f, root));
		startpointDistance = distField;


		Table metersItem = new Table(R.skin);
		metersItem.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		img = Reg.createImage("button-info", Reg.SIZE.s);
		img.setColor(RaceApp.iconColor);
		img.setScaling(Scaling.fit);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showInfoDialog(S.wordInfo, S.settingStartpointMetersMovedMaxInfo);
			}
		});

		metersItem.add(img)
				.minHeight(img.getHeight())
				.spaceRight(Value.percentWidth(0.03f, root));
		metersItem.add(new Label(S.settingStartpointMetersMovedMax, R.skin, "small")).expandX().left();

		TextField metersField = new TextField("", R.skin, "small");
		metersField.setText(Integer.toString(RaceApp.settings.startpointMetersMovedMax));
		metersItem.add(metersField).expandX().right();


		tableInScroll.row();
		tableInScroll.add(metersItem)
				.expandX()
				.fillX()
				.spaceBottom(Value.percentHeight(0.02f, root));
		startpointMetersMovedMax = metersField;


		Table metersTimeItem = new Table(R.skin);
		metersTimeItem.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		img = Reg.createImage("button-info", Reg.SIZE.s);
		img.setColor(RaceApp.iconColor);
		img.setScaling(Scaling.fit);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showInfoDialog(S.wordInfo, S.settingStartpointMetersMovedTimeInfo);
			}
		});

		metersTimeItem.add(img)
				.minHeight(img.getHeight())
				.spaceRight(Value.percentWidth(0.03f, root));
		metersTimeItem.add(new Label(S.settingStartpointMetersMovedTime, R.skin, "small")).expandX().left();

		TextField metersTimeField = new TextField("", R.skin, "small");
		metersTimeField.setText(Integer.toString(RaceApp.settings.startpointMetersMovedTime));
		metersTimeItem.add(metersTimeField).expandX().right();


		tableInScroll.row();
		tableInScroll.add(metersTimeItem)
				.expandX()
				.fillX()
				.spaceBottom(Value.percentHeight(0.02f, root));
		startpointMetersMovedTime = metersTimeField;



		Table debugItem = new Table(R.skin);
		debugItem.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		img = Reg.createImage("button-info", Reg.SIZE.s);
		img.setColor(RaceApp.iconColor);
		img.setScaling(Scaling.fit);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showInfoDialog(S.wordInfo, S.settingIsDebugInfo);
			}
		});

		debugItem.add(img)
				.minHeight(img.getHeight())
				.spaceRight(Value.percentWidth(0.03f, root));
		debugItem.add(new Label(S.settingIsDebug, R.skin, "small")).expandX().left();

		CheckBox isDebugCheck = new CheckBox("", R.skin, "small");
		isDebugCheck.getImageCell()
				.height(isDebugCheck.getLabel().getPrefHeight())
				.width(isDebugCheck.getLabel().getPrefHeight());
		isDebugCheck.setChecked(RaceApp.settings.isDebug);
		debugItem.add(isDebugCheck).expandX().right();

		tableInScroll.row();
		tableInScroll.add(debugItem)
			.expandX()
			.fillX()
			.spaceBottom(Value.percentHeight(0.02f, root));
		isDebug = isDebugCheck;


		Table revItem = new Table(R.skin);
		revItem.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

		img = Reg.createImage("button-info", Reg.SIZE.s);
		img.setColor(RaceApp.iconColor);
		img.setScaling(Scaling.fit);
		img.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.showInfoDialog(S.wordInfo, S.settingRevIdInfo);
			}
		});

		revItem.add(img)
				.minHeight(img.getHeight())
				.spaceRight(Value.percentWidth(0.03f, root));
		revItem.add(new Label(S.settingRevId, R.skin, "small")).expandX().left();

		// The value shown is a constant rather than a setting and has no field, so saveSettings
		// never touches it.
		Label revLabel = new Label(Integer.toString(1013), R.skin, "small");
		revItem.add(revLabel).expandX().right();


		tableInScroll.row();
		tableInScroll.add(revItem)
				.expandX()
				.fillX()
				.spaceBottom(Value.percentHeight(0.02f, root));


		// An empty cell with zero preferred height that takes all leftover vertical space, keeping
		// the rows at the top when they are shorter than the scroll pane.
		Table placeholder = new Table(R.skin);

		tableInScroll.row();
		tableInScroll.add(placeholder).prefHeight(0f).expandY().fillY();

		Table buttonPane = new Table(R.skin);
		// The button bar sits below the scroll pane in the content pane, so it stays visible while
		// the form scrolls.
		root.contentPane.row();
		root.contentPane.add(buttonPane).expandX().fillX();

		buttonPane.add();

		ImageButton ok = new ImageButton(R.skin);
		img = Reg.createImage("button-check", Reg.SIZE.n);
		ok.add(img);
		// A ChangeListener reacts to the button's change event, which fires once per completed
		// press.
		ok.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				saveSettings();
			}
		});
		buttonPane.add(ok);


		ImageButton cancel = new ImageButton(R.skin);
		img = Reg.createImage("button-x", Reg.SIZE.n);
		cancel.add(img);
		cancel.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Cancel drops the controls and leaves RaceApp.settings exactly as it was.
				game.setScreen(new MainMenuScreen(game));
			}
		});
		buttonPane.add(cancel);
	}

	private void saveSettings() {
		// The numbers are read first: empty, non-numeric or out-of-int-range text changes no
		// setting, shows why and leaves the user here to correct it.
		int distanceMin, metersMovedMax, metersMovedTime;
		try {
			distanceMin = Integer.parseInt(startpointDistance.getText());
			metersMovedMax = Integer.parseInt(startpointMetersMovedMax.getText());
			metersMovedTime = Integer.parseInt(startpointMetersMovedTime.getText());
		} catch (NumberFormatException nfe) {
			// The exception's own message is shown, e.g. For input string: "12a" when the text is
			// 12a.
			game.showInfoDialog(S.wordError, nfe.getMessage());
			return;
		}
		// Fields are written only after all three numbers parsed, so a bad third number cannot
		// leave the first two already applied.
		RaceApp.settings.showDisclaimer = showDisclaimer.isChecked();
		RaceApp.settings.defaultVehicle = defaultVehicle.getSelected();
		RaceApp.settings.isDebug = isDebug.isChecked();
		RaceApp.settings.startpointDistanceMin = distanceMin;
		RaceApp.settings.startpointMetersMovedMax = metersMovedMax;
		RaceApp.settings.startpointMetersMovedTime = metersMovedTime;

		// The request is sent asynchronously with no response listener, so the screen changes
		// without waiting and no reply is handled here.
		Net.HttpRequest request = NetUtils.saveSettings(RaceApp.settings);
		Gdx.net.sendHttpRequest(request, null);

		game.setScreen(new MainMenuScreen(game));
	}
}
