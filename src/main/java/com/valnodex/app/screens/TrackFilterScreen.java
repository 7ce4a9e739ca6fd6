/*
 * Collects track filter criteria in a scrolling form and hands them to a new list screen. show
 * builds the four fields in initForm, lays them out in createForm and adds check and cancel
 * buttons. On check, getSettings gathers each field's name and value into a map. That map opens a
 * new TrackSelectScreen or HighscoresTracktimesScreen, matching the type of nextScreen; cancel
 * returns to game.prevScreen.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.ui.form.FieldDropdown;
import com.valnodex.app.ui.form.FieldEnum;
import com.valnodex.app.ui.form.FieldText;
import com.valnodex.app.ui.form.FormField;
import com.valnodex.app.ui.form.FormUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class TrackFilterScreen extends ScreenAdapter {

	protected final RaceApp game;
	/**
	 * Only its class is used, to choose which screen is rebuilt with the filter settings; this
	 * instance itself is never shown.
	 */
	protected final ScreenAdapter nextScreen;

	private RootTable root;
	
	/**
	 * Filled by initForm; createForm and getSettings both iterate over it, so initForm must run
	 * first.
	 */
	private ArrayList<FormField> formFields;

	
	public TrackFilterScreen(RaceApp game, ScreenAdapter nextScreen) {
		this.game = game;
		this.nextScreen = nextScreen;
	}



	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_TRACK_FILTER_SCREEN, null);
		
		ScreenAdapter prevScreen = new TrackSelectScreen(game);
		root = new RootTable(game, S.exprTrackFilter, null, prevScreen, true, LayoutOption.ADAPTING);

		// Order matters: createForm reads formFields and creates the scroll table before adding
		// rows to it.
		initForm();
		createForm();
		
		addButtons();
		root.rebuildMainPane();
	}

	@Override
	public void hide() {
		dispose();
	}
	
	@Override
	public void dispose() {
	}
	
	
	private void initForm() {
		formFields = new ArrayList<FormField>();
		// The first argument of each FormField becomes its settings key, so names must stay unique
		// or a later value overwrites an earlier one in the map.
		formFields.add(new FormField("search", new FieldText(null, game, S.hintTrackFilterSearch), S.lTrackFilterSearch));
		// Both distance dropdowns share the same value and label lists and start with no
		// preselected value.
		formFields.add(new FormField("distance_min", new FieldDropdown(FormUtils.distances(), null, FormUtils.distancesRepr(), game, S.hintTrackFilterDistanceMin), S.lTrackFilterDistanceMin));
		formFields.add(new FormField("distance_max", new FieldDropdown(FormUtils.distances(), null, FormUtils.distancesRepr(), game, S.hintTrackFilterDistanceMax), S.lTrackFilterDistanceMax));
		// The group filter starts at GROUP_ANYONE.
		formFields.add(new FormField("created_by_group", new FieldEnum(FormUtils.groupIds, "GROUP_ANYONE", FormUtils.groupRepresentations, game, S.hintTrackFilterCreatedByGroup), S.lTrackFilterCreatedByGroup));
	}

	private void createForm() {
		root.createTableInScroll(0.07f);
		for (FormField formField : formFields) {
			root.tableInScroll.row();
			root.tableInScroll.add(formField).expandX().fillX().space(Value.percentHeight(0.02f, root));
		}
	}


	private void addButtons() {
		ImageButton okayButton = new ImageButton(R.skin);
		Image img = Reg.createImage("button-check", Reg.SIZE.n);
		okayButton.add(img).pad(img.getHeight()/3);
		okayButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				okay();
			}
		});
		root.addButton(okayButton);

		ImageButton cancelButton = new ImageButton(R.skin);
		img = Reg.createImage("button-x", Reg.SIZE.n);
		cancelButton.add(img).pad(img.getHeight()/3);
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				cancel();
			}
		});
		root.addButton(cancelButton);
	}
	
	
	// button handlers
	
	private void okay() {
		// If nextScreen is of any other type, the check button has no effect.
		if (nextScreen instanceof TrackSelectScreen) {
			game.setScreen(new TrackSelectScreen(game, getSettings()));
		}
		else if (nextScreen instanceof HighscoresTracktimesScreen) {
			game.setScreen(new HighscoresTracktimesScreen(game, getSettings()));
		}
	}


	private void cancel() {
		// Cancel goes to the app's stored previous screen, not to the prevScreen given to
		// RootTable.
		game.setScreen(game.prevScreen);
	}
	
	
	private ObjectMap<String, Object> getSettings() {
		ObjectMap<String, Object> settings = new ObjectMap<String, Object>();
		
		for (FormField formField : formFields) {
			Gdx.app.debug("formField.getName()", formField.getName());
			Gdx.app.debug("formField.getValue()", ""+formField.getValue());
			// Each field's current value is stored under its name, as returned by the field.
			settings.put(formField.getName(), formField.getValue());
		}

		return settings;
	}
	
}
