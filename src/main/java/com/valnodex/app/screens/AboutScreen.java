/*
 * Shows a read-only form of app details: revision, version, release date and two hyperlink fields,
 * under a title bar that gets a new MoreMenuScreen as its previous screen. show builds the
 * RootTable, fills formFields, lays them into the scroll table and adds the check button before
 * rebuilding the main pane. That order matters because createForm reads formFields and
 * root.tableInScroll, which the earlier steps create. The check button returns to game.prevScreen.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.ui.form.FieldHyperlink;
import com.valnodex.app.ui.form.FieldLabel;
import com.valnodex.app.ui.form.FormField;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

/**
 * About screen
 *
 */
public class AboutScreen extends ScreenAdapter {

    protected final RaceApp game;

    // UI
    private ArrayList<FormField> formFields;
    private RootTable root;

    public AboutScreen(RaceApp game) {
        this.game = game;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_ABOUT_SCREEN, null);

        // UI
        ScreenAdapter prevScreen = new MoreMenuScreen(game);
        // The MoreMenuScreen passed here is a fresh instance on each show; the check button does
        // not use it and goes to game.prevScreen instead.
        root = new RootTable(game, S.menuAbout, null, prevScreen, true, LayoutOption.ADAPTING);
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
    public void dispose() { }


    // UI
    private void initForm() {
        formFields = new ArrayList<FormField>();
        // The revision is a hard-coded literal, the same number BlockingScreen sends to the server
        // as rev_id.
        formFields.add(new FormField("app_revision", new FieldLabel(Integer.toString(1013), game, S.hintDebugLogLevel), S.wordRevision));
        formFields.add(new FormField("app_version", new FieldLabel("1.06", game, S.hintDebugDebugTables), S.wordVersion));
        formFields.add(new FormField("app_release_date", new FieldLabel("2016-03-12", game, S.hintDebugDummyGps), S.exprReleaseDate));
        formFields.add(new FormField("app_contact_info", new FieldHyperlink("mailto:info@studio.example", game, S.hintDebugIsMetric), S.exprContactInfo));
        formFields.add(new FormField("app_website", new FieldHyperlink("http://studio.example", game, S.hintDebugIsMetric), S.wordWebsite));
    }

    private void createForm() {
        // createTableInScroll must run before the loop, since the loop adds to root.tableInScroll;
        // each field gets its own full-width row, spaced by 2% of the root height.
        root.createTableInScroll(0.07f);
        for (FormField formField : formFields) {
            root.tableInScroll.row();
            root.tableInScroll.add(formField).expandX().fillX().space(Value.percentHeight(0.02f, root));
        }
    }

    private void addButtons() {
        // OK
        ImageButton okayButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-check", Reg.SIZE.n);
        okayButton.add(img).pad(img.getPrefHeight()/3f);
        okayButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                okay();
            }
        });
        root.addButton(okayButton);
    }

    private void okay() {
        game.setScreen(game.prevScreen);
    }

}
