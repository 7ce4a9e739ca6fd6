/*
 * Offers a form of debug switches: log level, table debug lines, metric units, a preset last
 * location and a GPS simulation mode. On the check button it writes the chosen values into static
 * Config fields, game.lastLocation and the SimUtils timer. show builds the RootTable, the fields,
 * the scroll rows and the buttons, in that order. okay then collects the form values by field name
 * through getSettings and hands that map to applySettings before returning to game.prevScreen. The
 * X button returns without applying anything.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.ui.form.FieldEnum;
import com.valnodex.app.ui.form.FormField;
import com.valnodex.app.ui.form.FormUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;
import com.valnodex.app.util.SimUtils;

import java.util.ArrayList;

/**
 * Debug screen
 */
public class DebugScreen extends ScreenAdapter {

    protected final RaceApp game;

    // UI
    private ArrayList<FormField> formFields;
    private RootTable root;



    public DebugScreen(RaceApp game) {
        this.game = game;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_DEBUG_SCREEN, null);

        // UI
        ScreenAdapter prevScreen = new MoreMenuScreen(game);
        root = new RootTable(game, S.menuDebug, null, prevScreen, true, LayoutOption.ADAPTING);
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
        // The field names given here are the keys applySettings looks up, so renaming one means
        // its setting is no longer applied.
        formFields.add(new FormField("log_level", new FieldEnum(FormUtils.logIds, game, S.hintDebugLogLevel), S.lDebugLogLevel));
        // The debug_tables and is_metric values are read back with a Boolean cast in
        // applySettings, so these fields must yield Boolean values.
        formFields.add(new FormField("debug_tables", new FieldEnum(Config.DEBUG_TABLES, game, S.hintDebugDebugTables), S.lDebugDebugTables));
        formFields.add(new FormField("is_metric", new FieldEnum(Config.IS_METRIC, game, S.hintDebugIsMetric), S.lDebugIsMetric));
        // Each string here must match a branch in applySettings; a value with no branch leaves
        // game.lastLocation unchanged.
        formFields.add(new FormField("last_location", new FieldEnum(new String[] {"NULL", "ALTWIESENSTRASSE", "GOOGLEPLEX"}, game, S.hintDebugDummyGps), S.lDebugDummyGps));
        // These mode strings must match the branches in applySettings; NULL means no simulation is
        // started.
        formFields.add(new FormField("simulate_gps", new FieldEnum(new String[] {
                "NULL",
                "RANDOM",
                "CIRCULAR",
                "PATH",
                    "ACCELERATE",
        }, game, S.hintDebugDummyGps), S.lDebugDummyGps));
    }

    private void createForm() {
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
        // CANCEL
        ImageButton cancelButton = new ImageButton(R.skin);
        img = Reg.createImage("button-x");
        cancelButton.add(img).pad(img.getPrefHeight()/3f);
        cancelButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                cancel();
            }
        });
        root.addButton(cancelButton);
    }

    private void applySettings(ObjectMap<String, Object> settings) {
        // The simulation timer is stopped first, so choosing NULL leaves no timer running after
        // apply, and any other mode restarts from a stopped state.
        SimUtils.stopTimer();
        // last_location is read directly, outside the loop; the map must hold this key, or
        // toString is called on null and throws.
        String lastLocation = settings.get("last_location").toString();
        if (lastLocation.equals("NULL")) {
            game.lastLocation = null;
        } else if (lastLocation.equals("ALTWIESENSTRASSE")) {
            game.lastLocation = SimUtils.SIM_LOCATION.ALTWIESENSTRASSE.getLocation();
        } else if (lastLocation.equals("GOOGLEPLEX")) {
            game.lastLocation = SimUtils.SIM_LOCATION.GOOGLEPLEX.getLocation();
        }
        // Keys are handled in whatever order the map yields them; a key with no matching branch is
        // ignored, and an unknown log-level string leaves Config.LOG_LEVEL as it was.
        for (String key : settings.keys()) {
            if (key.equals("log_level")) {
                if (settings.get(key).toString().equals("LOG_DEBUG")) {
                    Config.LOG_LEVEL = Application.LOG_DEBUG;
                } else if (settings.get(key).toString().equals("LOG_ERROR")) {
                    Config.LOG_LEVEL = Application.LOG_ERROR;
                } else if (settings.get(key).toString().equals("LOG_INFO")) {
                    Config.LOG_LEVEL = Application.LOG_INFO;
                } else if (settings.get(key).toString().equals("LOG_NONE")) {
                    Config.LOG_LEVEL = Application.LOG_NONE;
                }
            }
            if (key.equals("debug_tables")) {
                Config.DEBUG_TABLES = (Boolean) settings.get(key);
            }
            if (key.equals("simulate_gps")) {
                String value = settings.get(key).toString();
                if (!value.equals("NULL")) {
                    if (value.equals("RANDOM")) {
                        SimUtils.restartTimer(game, SimUtils.SIM_MODE.RANDOM, 0L, 100L);
                    } else if (value.equals("CIRCULAR")) {
                        SimUtils.restartTimer(game, SimUtils.SIM_MODE.CIRCULAR, 0L, 100L);
                    } else if (value.equals("PATH")) {
                        SimUtils.restartTimer(game, SimUtils.SIM_MODE.PATH, 20000L, 0L);
                    } else if (value.equals("ACCELERATE")) {
                        SimUtils.restartTimer(game, SimUtils.SIM_MODE.ACCELERATE, 10000L, 1000L);
                    }
                }
            }
            if (key.equals("is_metric")) {
                Config.IS_METRIC = (Boolean) settings.get(key);
            }
        }
    }

    private void okay() {
        // Settings are applied before switching screens, so the screen returned to already sees
        // the new Config values.
        applySettings(getSettings());
        game.setScreen(game.prevScreen);
    }

    private void cancel() {
        game.setScreen(game.prevScreen);
    }

    private ObjectMap<String, Object> getSettings() {
        ObjectMap<String, Object> settings = new ObjectMap<String, Object>();
        for (FormField formField : formFields) {
            String name = formField.getName();
            // Fields with a null name are left out of the map, so they never reach applySettings.
            if (name != null)
                settings.put(formField.getName(), formField.getValue());
        }
        return settings;
    }
}
