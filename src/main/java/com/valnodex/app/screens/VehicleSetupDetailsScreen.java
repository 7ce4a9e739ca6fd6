/*
 * Walks the user through adding a vehicle of one type in steps, each driven by a server reply.
 * show sends a brand request, and the reply builds a brand picker; picking a brand fetches that
 * brand's models. Once a model is picked, the okay button saves brand and model. The reply gives a
 * vehicle id and asks whether to add version, year and nickname, which a second save stores before
 * returning to the garage. All replies reach one listener that dispatches on req_id on the render
 * thread, and the okay button's listener is swapped at each step so one button drives every stage.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Vehicle;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own HTTP listener for every request except the settings save, so handleHttpResponse
 * must route each reply by the req_id found in it.
 */
public class VehicleSetupDetailsScreen extends ScreenAdapter implements Net.HttpResponseListener {
    protected final RaceApp game;
    protected final Vehicle.VEHICLE_TYPE vehicleType;

    private RootTable root;
    private ScrollPane scroll;
    private Table tableInScroll, tBrand, tModel;
    private SelectBox<String> cBrand, cModel;
    private TextField cVersion, cYear, cNickname;
    private ImageButton cancelButton, okayButton;
    /**
     * Set from the main-info save reply and sent with the additional info; it stays null until
     * that reply arrives.
     */
    private Integer vehicleId;

    public VehicleSetupDetailsScreen(final RaceApp game, Vehicle.VEHICLE_TYPE vehicleType) {
        this.game = game;
        this.vehicleType = vehicleType;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_VEHICLE_SETUP_DETAILS_SCREEN, null);
        // The three listeners must exist before createButtons runs, because it registers the first
        // of them on okayButton.
        saveMainInfoListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                sendSaveMainInfoRequest();
            }
        };

        showAdditionalInfoFormListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showAdditionalInfoForm();
            }
        };

        saveAdditionalInfoListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                sendSaveAdditionalInfoRequest();
            }
        };

        ScreenAdapter prevScreen = new MainMenuScreen(game);

        root = new RootTable(game, S.titleGarage, null, prevScreen, true,
                LayoutOption.ALWAYS_BOTTOM);

        game.determineOrientation();
        createButtons();
        // The title reads as a loading message until showMainInfoForm replaces it when the brand
        // reply arrives.
        root.lTitle.setText(S.exprRetrievingData);
        root.showThrobber();

        sendBrandDataRequest();
    }

    @Override
    public void hide() {
        // dispose has an empty body, so hiding this screen frees nothing.
        dispose();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // A reply with a missing or unknown req_id (it reads as -1) is dropped. Errors show a
        // dialog whose okay leads to the garage, as cancel does.
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            // Parsing happens on the network callback thread, and only the widget work is posted
            // to the render thread, where scene2d actors are handled.
            JsonReader j = new JsonReader();
            final JsonValue resp = j.parse(httpResponse.getResultAsString());

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);

                    // Each case matches the id a send method passed to NetUtils.createRequest; for
                    // example, REQ_MODELS comes from sendModelDataRequest.
                    switch (reqId) {
                        case Api.REQ_BRANDS:
                            processBrandData(resp);
                            break;

                        case Api.REQ_SAVE:
                            processSaveMainInfo(resp);
                            break;

                        case Api.REQ_MODELS:
                            processModelData(resp);
                            break;

                        case Api.REQ_SAVE_2:
                            processSaveAdditionalInfo(resp);
                            break;
                    }
                }
            });
        } else {
            Gdx.app.postRunnable(new DefaultHttpErrorRunnable(httpResponse.getStatus().getStatusCode(), httpResponse.getResultAsString(), game, new GarageScreen(game)));
        }
    }

    @Override
    public void failed(Throwable t) {
        // Connection failures also end at the garage, through DefaultFailedRunnable.
        Gdx.app.postRunnable(new DefaultFailedRunnable(t, game, new GarageScreen(game)));
    }

    /**
     * Cancelled requests are ignored, leaving the screen as it was.
     */
    @Override
    public void cancelled() {

    }

    /**
     * The cancel button goes into the button pane at once; okayButton is built here but only added
     * by modelChanged after a real model is picked.
     */
    private void createButtons() {
        cancelButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-x");
        // Padding is a tenth of the icon height, e.g. 6 for a 60-pixel icon.
        cancelButton.add(img).pad(img.getPrefHeight() / 10);
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                cancel();
            }
        });
        root.buttonPane.add(cancelButton);

        okayButton = new ImageButton(R.skin);
        okayButton.setVisible(false);
        img = Reg.createImage("button-check");
        okayButton.add(img).pad(img.getPrefHeight() / 10);
        // The first of three listeners this button carries. showAdditionalInfoQuestion and
        // showAdditionalInfoForm each remove the current one before adding the next, so along the
        // flow a tap triggers a single action.
        okayButton.addListener(saveMainInfoListener);
    }

    /**
     * Rebuilds the scrolling content from scratch, so every step starts from an empty contentPane
     * and a fresh tableInScroll that the show methods fill.
     */
    private void createScroll() {
        root.contentPane.clear();

        tableInScroll = new Table(R.skin);
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // Side padding is 7% of the root width on each side, e.g. 35 on each side for a root 500
        // wide.
        tableInScroll.padLeft(Value.percentWidth(0.07f, root)).
                padRight(Value.percentWidth(0.07f, root));
        tableInScroll.top();

        scroll = new ScrollPane(tableInScroll, R.skin);
        scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        scroll.setFillParent(true);
        // Only vertical scrolling is allowed, so the form moves only up and down.
        scroll.setScrollingDisabled(true, false);

        root.contentPane.add(scroll).expand().fill();
    }

    /**
     * Needs createScroll to have run first, since it fills tableInScroll; processBrandData calls
     * the two in that order.
     */
    private void showMainInfoForm() {
        root.lTitle.setText(S.exprSelectVehicle);
        tableInScroll.clear();

        tBrand = new Table(R.skin);
        tableInScroll.row().padTop(Value.percentHeight(0.02f, root));
        tableInScroll.add(tBrand).expandX().fillX();

        cBrand = new SelectBox<String>(R.skin);
        cBrand.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                brandChanged();
            }
        });
        tBrand.add(cBrand).expandX().fillX();
        tBrand.row();
        tBrand.add(new Label(S.wordBrand, R.skin, "micro")).left();

        tModel = new Table(R.skin);
        // Kept hidden until processModelData loads models for a chosen brand; brandChanged hides
        // it again when the placeholder is picked.
        tModel.setVisible(false);
        tableInScroll.row().padTop(Value.percentHeight(0.02f, root));
        tableInScroll.add(tModel).expandX().fillX();

        cModel = new SelectBox<String>(R.skin);
        cModel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                modelChanged();
            }
        });

        tModel.add(cModel).expandX().fillX();
        tModel.row();
        tModel.add(new Label(S.wordModel, R.skin, "micro")).left();
    }

    /**
     * Shown after the main info is saved. From here okay opens the extra form, while cancel leaves
     * for the garage with the vehicle already stored.
     */
    private void showAdditionalInfoQuestion() {
        root.lTitle.setText(S.exprVehicleSaved);
        createScroll();

        Label lInfo = new Label(S.dialogQuestionAddCustomInfo, R.skin, "small");
        lInfo.setWrap(true);
        lInfo.setAlignment(Align.center);

        tableInScroll.center();
        tableInScroll.row();
        tableInScroll.add(lInfo).expandX().fillX();

        okayButton.removeListener(saveMainInfoListener);
        okayButton.addListener(showAdditionalInfoFormListener);

        // Brings the buttons back after sendSaveMainInfoRequest faded them out.
        root.buttonPane.addAction(ActionUtils.fadeInAction());
    }

    /**
     * Fields start empty; of the three, only the year is checked before sending.
     */
    private void showAdditionalInfoForm() {
        root.lTitle.setText(S.exprAdditionalInfo);
        createScroll();

        Table tVersion = new Table(R.skin);
        tableInScroll.row().padTop(Value.percentHeight(0.02f, root));
        tableInScroll.add(tVersion).expandX().fillX();

        cVersion = new TextField("", R.skin);
        tVersion.add(cVersion).expandX().fillX();
        tVersion.row();
        tVersion.add(new Label(S.wordVersion, R.skin, "micro")).left();

        Table tYear = new Table(R.skin);
        tableInScroll.row().padTop(Value.percentHeight(0.02f, root));
        tableInScroll.add(tYear).expandX().fillX();

        cYear = new TextField("", R.skin);
        tYear.add(cYear).expandX().fillX();
        tYear.row();
        tYear.add(new Label(S.wordBaujahr, R.skin, "micro")).left();

        Table tNickname = new Table(R.skin);
        tableInScroll.row().padTop(Value.percentHeight(0.02f, root));
        tableInScroll.add(tNickname).expandX().fillX();

        cNickname = new TextField("", R.skin);
        tNickname.add(cNickname).expandX().fillX();
        tNickname.row();
        tNickname.add(new Label(S.wordNickname, R.skin, "micro")).left();

        // From here okay validates and saves; the earlier listener is dropped so a tap doesn't
        // rebuild the form.
        okayButton.removeListener(showAdditionalInfoFormListener);
        okayButton.addListener(saveAdditionalInfoListener);
    }

    private void sendBrandDataRequest() {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        map.put("q", "brands");
        // The type code is the enum constant's name in lower case, e.g. a constant CAR would send
        // car.
        map.put("vehicle_type_code", vehicleType.name().toLowerCase());
        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_BRANDS);
        Gdx.net.sendHttpRequest(r, this);
    }

    private void processBrandData(JsonValue resp) {
        // The form is built here rather than in show, so the picker appears only once brand data
        // exists.
        createScroll();
        showMainInfoForm();

        JsonValue data = resp.get("data");
        ArrayList<String> brands = new ArrayList<String>();
        // The list is the placeholder, then the server's brands in order, then the "other" entry,
        // so two brands from the server give four items. Index 0 is the placeholder, which
        // brandChanged treats as no choice.
        brands.add(S.exprSelectBrand);

        for (int i = 0; i < data.size; i++) {
            brands.add(data.getString(i));
        }

        brands.add(S.wordOther);
        cBrand.setItems(brands.toArray(new String[brands.size()]));
    }

    private void sendModelDataRequest(String brand) {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        map.put("q", "models");
        map.put("vehicle_type_code", vehicleType.name().toLowerCase());
        // The brand code sent is the picker's displayed text, so server brand names double as
        // codes.
        map.put("vehicle_brand_code", brand);
        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_MODELS);
        Gdx.net.sendHttpRequest(r, this);
    }

    private void processModelData(JsonValue resp) {
        JsonValue data = resp.get("data");
        ArrayList<String> models = new ArrayList<String>();
        models.add(S.exprSelectModel);

        for (int i = 0; i < data.size; i++) {
            models.add(data.getString(i));
        }

        models.add(S.wordOther);
        cModel.setItems(models.toArray(new String[models.size()]));
        // Resets the picker to its placeholder so no model of a previous brand stays chosen.
        cModel.setSelectedIndex(0);
        tModel.addAction(ActionUtils.fadeInAction());
        tModel.setVisible(true);
    }

    private void sendSaveMainInfoRequest() {
        root.lTitle.setText(S.wordSaving + "...");
        // The buttons fade out while the save runs; showAdditionalInfoQuestion fades them back in.
        root.buttonPane.addAction(ActionUtils.fadeOutAction());
        root.showThrobber();

        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        map.put("q", "vehicle_main_info");
        map.put("vehicle_type_code", vehicleType.name().toLowerCase());

        String brandCode = cBrand.getSelected();

        // The "other" entry is shown as localized text but sent as _OTHER; names from the server
        // pass through unchanged.
        if (brandCode.equals(S.wordOther)) {
            brandCode = "_OTHER";
        }

        map.put("vehicle_brand_code", brandCode);

        String modelCode = cModel.getSelected();

        if (modelCode.equals(S.wordOther)) {
            modelCode = "_OTHER";
        }

        map.put("vehicle_model_code", modelCode);
        // Api.INSERT is passed only by the two save requests; the lookups use the two-argument
        // form.
        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_SAVE,
                Api.INSERT);
        Gdx.net.sendHttpRequest(r, this);
    }

    private void processSaveMainInfo(JsonValue resp) {
        // Throws if data or vehicle_id is missing, because getInt without a default has no
        // fallback.
        this.vehicleId = resp.get("data").getInt("vehicle_id");

        if (RaceApp.settings.defaultVehicleId == null) {
            // no default vehicle yet, now we have one, make it the default
            RaceApp.settings.defaultVehicleId = vehicleId;
            Net.HttpRequest r = NetUtils.saveSettings(RaceApp.settings);
            // Sent without a listener, so its reply and any failure go unhandled and the flow
            // continues at once.
            Gdx.net.sendHttpRequest(r, null);
        }

        showAdditionalInfoQuestion();
    }

    private void sendSaveAdditionalInfoRequest() {
        // If validation fails, nothing is sent and the form stays up with the dialog shown by
        // validateAdditionalInfo.
        if (validateAdditionalInfo()) {
            root.lTitle.setText(S.wordSaving + "...");
            root.buttonPane.addAction(ActionUtils.fadeOutAction());
            root.showThrobber();

            ObjectMap<String, Object> map = new ObjectMap<String, Object>();
            map.put("q", "vehicle_additional_info");
            map.put("vehicle_id", this.vehicleId);
            map.put("vehicle_version", cVersion.getText());
            // Only the year is trimmed, matching what validateYear checked; version and nickname
            // go as typed.
            map.put("vehicle_year", cYear.getText().trim());
            map.put("vehicle_nickname", cNickname.getText());

            Net.HttpRequest r = NetUtils.createRequest(map,
                    Api.REQ_SAVE_2, Api.INSERT);
            Gdx.net.sendHttpRequest(r, this);
        }
    }

    private boolean validateAdditionalInfo() {
        boolean valid = true;
        // Messages build up as bullet lines joined by NEWLINE. dlm is empty before the first
        // message, so the text never starts with a newline. The year check is the only one feeding
        // it.
        StringBuilder errorMessage = new StringBuilder();
        String dlm = "";
        String bullet = "- ";
        boolean yearError = false;

        if (!validateYear()) {
            valid = false;
            yearError = true;
            errorMessage.append(dlm).append(bullet).
                    append(S.exprPleaseEnterValidYear);
            dlm = S.NEWLINE;
        }

        if (errorMessage.length() > 0) {
            game.showInfoDialog(S.wordInfo, errorMessage);

            if (yearError) {
                // Marks the year field red so the user sees which field the dialog refers to.
                cYear.setColor(Color.RED);
            }
        }

        return valid;
    }

    private boolean validateYear() {
        boolean valid = true;
        String sYear = cYear.getText().trim();

        // An empty year counts as valid, so the field is optional.
        if (!sYear.isEmpty()) {
            int year;

            try {
                year = Integer.parseInt(sYear);
            } catch (NumberFormatException nfe) {
                return false;
            }

            // Accepts 1880 through the current calendar year inclusive: with a current year Y,
            // "1880" and "Y" pass, while "1879" and "Y+1" fail.
            if (year < 1880 || year > Calendar.getInstance().get(Calendar.YEAR)) {
                valid = false;
            }
        }

        return valid;
    }

    private void processSaveAdditionalInfo(JsonValue resp) {
        // The reply's contents are not read; any REQ_SAVE_2 reply ends the flow at the garage.
        game.setScreen(new GarageScreen(game));
    }

    private void cancel() {
        game.setScreen(new GarageScreen(game));
    }

    private void brandChanged() {
        String selectedBrand = cBrand.getSelected();

        // Index 0 is the placeholder: the model row is hidden and okay is taken off the pane, so
        // an unchosen brand can't be saved.
        if (cBrand.getSelectedIndex() == 0) {
            tModel.setVisible(false);
            root.buttonPane.removeActor(okayButton);
        }
        else {
            // Each real brand choice sends a new model request, and the model picker is refilled
            // when that reply comes.
            sendModelDataRequest(selectedBrand);
        }
    }

    private void modelChanged() {
        if (cModel.getSelectedIndex() == 0) {
            okayButton.addAction(ActionUtils.fadeOutAction());
            // Choosing the placeholder model takes okay off the button pane.
            root.buttonPane.removeActor(okayButton);
        }
        else {
            // Cancel is removed and appended again before okay is added, so the pane ends with
            // cancel followed by okay.
            root.buttonPane.removeActor(cancelButton);
            root.buttonPane.add(cancelButton);
            root.buttonPane.add(okayButton);
            okayButton.setVisible(true);
            okayButton.addAction(ActionUtils.fadeInAction());
        }
    }

    /**
     * Created in show and moved on and off okayButton as the flow advances.
     */
    private ChangeListener saveMainInfoListener;
    private ChangeListener showAdditionalInfoFormListener;
    private ChangeListener saveAdditionalInfoListener;
}
