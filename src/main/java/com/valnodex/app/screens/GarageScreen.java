/*
 * Lists the user's vehicles fetched from the server, lets one of them be marked as the default,
 * and offers a button that opens vehicle setup. show() builds the root table with the main menu as
 * back target, then requests the garage data. An OK response with req_id REQ_DATA is parsed into
 * the vehicle list on the render thread. recreateMain then draws either the empty state or the
 * list. resize rebuilds the same way when the orientation changes, which swaps between the
 * one-line and multi-line name layouts. Checking a radio box saves the settings to the server
 * without waiting for a reply.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Vehicle;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class GarageScreen extends ScreenAdapter implements Net.HttpResponseListener {
    private RootTable root;

    /**
     * Filled only by processGarageData and read by recreateMain and showGarage; entries are
     * appended and never removed.
     */
    private ArrayList<Vehicle> vehicles = new ArrayList<>();
    /**
     * Set once by showGarage and never reset for this instance.
     */
    private boolean hasBeenInitializedAlready = false;

    protected final RaceApp game;

    public GarageScreen(RaceApp game) {
        this.game = game;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_GARAGE_SCREEN, null);

        ScreenAdapter prevScreen = new MainMenuScreen(game);

        root = new RootTable(game, S.titleGarage, null, prevScreen, true, LayoutOption.ADAPTING);

        game.determineOrientation();

        requestData();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void resize(int width, int height) {
        // Rebuilds only when game.hasOrientationChanged reports true, so a resize that keeps the
        // same orientation leaves the layout as it is.
        if (game.hasOrientationChanged(width, height)) {
            recreateMain();
        }
    }

    private void requestData() {
        ObjectMap<String, Object> map = new ObjectMap<>();

        // Identifies whose garage to load; the q value "garage" selects the data set on the
        // REQ_DATA request.
        map.put("user_id", RaceApp.userData.userId);

        map.put("q", "garage");

        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_DATA);
        Gdx.net.sendHttpRequest(r, this);
    }

    // *****************************************************
    //
    //      HTTP METHODS
    //
    // *****************************************************

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            // Declared final because the posted runnable captures it for parsing on the render
            // thread.
            final JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());
            int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);

            switch (reqId) {
                case Api.REQ_DATA:
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            processGarageData(resp);
                        }
                    });
                    break;
            }
        } else {
            // Non-OK statuses use the shared error runnable. Transport failures and cancellation
            // instead call showErrorOnRenderThread.
            Gdx.app.postRunnable(new DefaultHttpErrorRunnable(httpResponse.getStatus().getStatusCode(), httpResponse.getResultAsString(), game, this));
        }
    }

    @Override
    public void failed(Throwable t) {
        showErrorOnRenderThread();
    }

    @Override
    public void cancelled() {
        showErrorOnRenderThread();
    }

    private void showErrorOnRenderThread() {
        // root.showError is posted because failed and cancelled run on the network callback
        // thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                root.showError();
            }
        });
    }

    /**
     * Turns each element of the "data" array into a Vehicle, then rebuilds the screen once. id,
     * vehicle_type_code, vehicle_brand_code and vehicle_model_code are read without defaults, so a
     * row that lacks any of them throws.
     */
    private void processGarageData(JsonValue resp) {
        JsonValue data = resp.get("data");

        for (int i=0;i<data.size;i++) {
            JsonValue row = data.get(i);
            int id = row.getInt("id");
            String vehicleTypeCode = row.getString("vehicle_type_code");
            // The code is upper-cased to match an enum constant name; a code such as "abc" must
            // match a constant named ABC, and an unknown code makes valueOf throw
            // IllegalArgumentException.
            Vehicle.VEHICLE_TYPE type = Vehicle.VEHICLE_TYPE.valueOf(vehicleTypeCode.toUpperCase());
            String brand = row.getString("vehicle_brand_code");
            String model = row.getString("vehicle_model_code");

            String version = null;
            // The version key must be present in each row, since get() returns null for an absent
            // key; it may hold JSON null, which leaves version as null. The same holds for year
            // and nickname.
            if (!row.get("version").isNull()) {
                version = row.getString("version");
            }

            // Boxed Integer, so null can stand for a row whose year is JSON null.
            Integer year = null;
            if (!row.get("year").isNull()) {
                year = row.getInt("year");
            }

            String nickname = null;
            if (!row.get("nickname").isNull()) {
                nickname = row.getString("nickname");
            }

            Vehicle v = new Vehicle(id, type, brand, model, version, year, nickname);
            vehicles.add(v);
        }

        // The screen is rebuilt once, after all rows are appended, not once per row.
        recreateMain();
    }

    private void showEmptyGarage() {
        // Only the content pane is cleared here; the button pane is left as it was.
        root.contentPane.clear();
        String[] infoMessages = {S.exprNoVehiclesInGarage, S.exprClickButtonToSetupVehicle};
        game.rollInfo(infoMessages, 1f, 1f, 1f, 1f, 1f);
        ImageButton btnAdd = new ImageButton(R.skin);
        Image imgPlus = Reg.createImage("button-plus", Reg.SIZE.l);
        btnAdd.add(imgPlus);
        btnAdd.addListener(new ChangeListener() {
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                game.setScreen(new VehicleSetupTypeScreen(game));
            }
        });
        root.contentPane.add(btnAdd);
    }

    private void showGarage() {
        root.contentPane.clear();
        // Both panes are cleared, so a rebuild after an orientation change does not add a second
        // add button or duplicate rows.
        root.buttonPane.clear();

        // One group spans all the rows, so checking one radio box unchecks the one checked before.
        final ButtonGroup<CheckBox> defaultVehicleButtonGroup = new ButtonGroup<>();

        Table tableInScroll = new Table();
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // Rows are inset by 7% of the root width on each side, so a 720 px root gives about 50 px.
        tableInScroll.padLeft(Value.percentWidth(0.07f, root)).padRight(Value.percentWidth(0.07f, root));
        ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
        scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        scroll.setFillParent(true);
        // Horizontal scrolling is disabled and vertical scrolling is kept, so long lists scroll
        // only up and down.
        scroll.setScrollingDisabled(true, false);
        root.contentPane.add(scroll).expand().fill();

        for (int i = 0; i < vehicles.size(); i++) {
            final Vehicle v = vehicles.get(i);

            Table row = new Table(R.skin);
            row.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

            Image img = Reg.createImage(v.getType().getRegion(), Reg.SIZE.s);
            img.setColor(RaceApp.iconColor);
            img.setScaling(Scaling.none);
            row.add(img);

            Table vehicleInfo = new Table(R.skin);
            vehicleInfo.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
            vehicleInfo.left();

            // Landscape shows the full name on one line; portrait puts the brand on one line and
            // the model, plus the version when it is set, on the next.
            if (game.isLandscape) {
                vehicleInfo.add(new Label(v.getFullName(), R.skin, "small")).left();
            }
            else {
                vehicleInfo.add(new Label(v.getBrand(), R.skin, "small")).left();
                vehicleInfo.row();

                String modelAndVersion;
                if (v.getVersion() == null) {
                    modelAndVersion = v.getModel();
                }
                else {
                    modelAndVersion = v.getModel() + " " + v.getVersion();
                }

                vehicleInfo.add(new Label(modelAndVersion, R.skin, "micro")).left();
            }

            if (v.getYear() != null) {
                vehicleInfo.row();
                vehicleInfo.add(new Label(S.wordBaujahr + " " + v.getYear(), R.skin, "micro")).left();
            }

            if (v.getNickname() != null) {
                vehicleInfo.row();
                vehicleInfo.add(new Label(S.wordNickname + ":" + " " + v.getNickname(), R.skin, "micro")).left();
            }

            row.add(vehicleInfo).expandX().fillX().space(Value.percentWidth(0.03f, root));

            CheckBox.CheckBoxStyle cbStyle = new CheckBox.CheckBoxStyle();
            cbStyle.font = R.getFont(R.FONTSIZE.m);
            cbStyle.checkboxOn = new TextureRegionDrawable(Reg.findRegion("radio-on", Reg.SIZE.m)).tint(RaceApp.iconColor);
            cbStyle.checkboxOff = new TextureRegionDrawable(Reg.findRegion("radio-off", Reg.SIZE.m)).tint(RaceApp.iconColor);
            final CheckBox cb = new CheckBox("", cbStyle);
            // The null check comes first because no default vehicle may be stored yet.
            if (RaceApp.settings.defaultVehicleId != null && RaceApp.settings.defaultVehicleId.equals(v.getId())) {
                cb.setChecked(true);
            }
            defaultVehicleButtonGroup.add(cb);
            row.add(cb);
            // The listener is attached after the stored default is restored through setChecked, so
            // drawing the list sends no save request.
            cb.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The group also fires a change when it unchecks the previous box, so only the
                    // box that became checked saves.
                    if (cb.isChecked()) {
                        setDefaultVehicle(v.getId());
                    }
                }
            });

            tableInScroll.row();
            tableInScroll.add(row).expandX().fillX();

            tableInScroll.row();
            // A 1 px border goes between rows, and a vertically expanding placeholder follows the
            // last row. With three vehicles, borders follow rows one and two, and the placeholder
            // follows row three, which keeps the rows at the top.
            if (i<vehicles.size()-1) {
                Label border = new Label("", R.skin, "border");
                tableInScroll.add(border).expandX().fillX().height(1f).space(10f);
            }
            else {
                Table placeholder = new Table(R.skin);
                tableInScroll.add(placeholder).expandY().fillY();
            }
        }

        ImageButton addButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-plus", Reg.SIZE.n);
        addButton.add(img).pad(img.getPrefHeight()/3f);
        addButton.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                game.setScreen(new VehicleSetupTypeScreen(game));
            }
        });
        root.buttonPane.add(addButton);

        // fade in only the first time the garage is shown, not again on later rebuilds
        if (!hasBeenInitializedAlready) {
            scroll.addAction(ActionUtils.delayedFadeIn(0.05f, 3.0f));

            addButton.addAction(ActionUtils.delayedFadeIn(0.05f, 3.0f));

            hasBeenInitializedAlready = true;
        }
    }

    private void setDefaultVehicle(Integer vehicleId) {
        // The setting is changed locally before it is sent; the listener is null, so the outcome
        // of the save is not observed.
        RaceApp.settings.defaultVehicleId = vehicleId;
        Net.HttpRequest r = NetUtils.saveSettings(RaceApp.settings);
        Gdx.net.sendHttpRequest(r, null);
    }

    private void recreateMain() {
        // An empty list, whether the server returned no rows or none arrived yet, shows the add
        // prompt instead of the list.
        if (vehicles.size() == 0) {
            showEmptyGarage();
        }
        else {
            showGarage();
        }
    }

}
