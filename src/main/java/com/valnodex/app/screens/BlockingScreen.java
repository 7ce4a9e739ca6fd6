/*
 * Asks the server at startup whether this app revision needs an update, and keeps the user on this
 * screen until an answer arrives. show sends one HTTP request with this screen as listener; the
 * response, failure and cancel callbacks pass their UI work to the render thread with
 * postRunnable. A successful reply leads to a forced-update page, a recommended-update page or the
 * splash screen; errors lead to ExitScreen plus an info dialog. The two update pages share one
 * layout and differ only in title and in what the X button does.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.ApiError;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.Locale;

/**
 * This screen will block until the server responds.
 */
public class BlockingScreen extends ScreenAdapter implements Net.HttpResponseListener {

    protected final RaceApp game;
    private String className = getClass().getSimpleName();

    // UI
    private RootTable root;

    public BlockingScreen(RaceApp game) {
        this.game = game;
    }


    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_BLOCKING_SCREEN, null);
        requestUpdateInfo();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {}


    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // The body is read and parsed here on the callback thread, before posting, so the runnable
        // only uses the final values captured in these locals.
        final int statusCode = httpResponse.getStatus().getStatusCode();
        final String respString = httpResponse.getResultAsString();
        final JsonValue resp = new JsonReader().parse(respString);
        // A 429 with this error code is handled apart: only the throttle is hidden and a dialog
        // shown, with no screen change, so the user stays on this screen.
        if (statusCode == 429 && resp.getString("error_code").equals("BLACKLISTED_TOO_MANY_REQUESTS")) {
            processBlacklistResponse(resp);
        } else {
            // A missing req_id falls back to Api.REQ_UNDEFINED, which fails the check below and
            // sends the reply to the error branch even with status 200.
            final int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (statusCode == HttpStatus.SC_OK && reqId == Api.REQ_DATA) {
                        processUpdateInfo(resp);
                    } else {
                        // Log and show error
                        Gdx.app.error("NET", "the status code was " + statusCode);
                        Gdx.app.error("NET", "response was " + respString);
                        // The ExitScreen is set before the dialog is shown; the dialog title is
                        // the numeric status code and its body is the raw response text.
                        game.setScreen(new ExitScreen(game, null));
                        game.showInfoDialog(Integer.toString(statusCode), respString);
                    }
                }
            });
        }
    }

    @Override
    public void failed(Throwable t) {
        // Transport failures go to a DefaultFailedRunnable that gets the error, the game and the
        // ExitScreen to switch to.
        Gdx.app.postRunnable(new DefaultFailedRunnable(t, game, new ExitScreen(game, null)));

    }

    @Override
    public void cancelled() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.setScreen(new ExitScreen(game, null));
                game.showInfoDialog(S.wordCancelled, "");
            }
        });
    }


    /**
     * http
     */

    /*
     * Request from server if update needed and wait for response.
     * Since this screen is blocking, we won't enter another screen before getting an answer!
     */
    private void requestUpdateInfo() {
        // The query carries the revision, locale, platform type, app version and display size,
        // density and PPI, so the server has what it needs to judge the update and describe the
        // device.
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        map.put("q", "revision_update_info");
        map.put("rev_id", 1013);
        map.put("locale_code", Locale.getDefault().toString());
        map.put("app_type", Gdx.app.getType().toString());
        map.put("app_version", Gdx.app.getVersion());
        map.put("graphics_width", Gdx.graphics.getWidth());
        map.put("graphics_height", Gdx.graphics.getHeight());
        map.put("graphics_density", Gdx.graphics.getDensity());
        map.put("graphics_ppi_x", Gdx.graphics.getPpiX());
        map.put("graphics_ppi_y", Gdx.graphics.getPpiY());
        // REQ_DATA is the same id the response handler expects back in req_id before it accepts
        // the data.
        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_DATA, Api.AUTH_DATA);
        // A 2000 ms timeout bounds how long this blocking screen waits on the request.
        r.setTimeOut(2000);
        // The request is asynchronous; this screen is the listener, so one of handleHttpResponse,
        // failed or cancelled decides the next screen.
        Gdx.net.sendHttpRequest(r, this);
    }


    /**
     * Process server response
     * @param resp Json answer
     */
    private void processUpdateInfo(JsonValue resp) {
        final JsonValue data = resp.get("data");
        final boolean isUpdateNecessary = data.getBoolean("is_update_necessary");
        final boolean isUpdateRecommended = data.getBoolean("is_update_recommended");
        final String message = data.getString("message");
        final String updateLink = data.getString("update_link");
        // deviceInfoId is stored before branching, so it is set whichever page follows.
        RaceApp.deviceInfoId = data.getInt("device_info_id");
        // A necessary update takes priority: if the server flags both, only the forced page is
        // shown.
        if (isUpdateNecessary) {
            // Show update necessary message with 'update' or 'cancel' button
            showUpdateNecessary(message, updateLink);
        } else if (isUpdateRecommended) {
            // Show update recommended message with 'update now' or 'update later' button
            showUpdateRecommended(message, updateLink);
        } else {
            // Show normal splash, app is up to date
            showNormalSplash();
        }
    }

    private void processBlacklistResponse(JsonValue resp) {
        // Like the other callbacks, the UI work runs on the render thread; the current screen is
        // left in place.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                game.hideThrobber();
                game.showInfoDialog(S.wordInfo, ApiError.prettyError("BLACKLISTED_TOO_MANY_REQUESTS"));
            }
        });

    }


    /**
     * UI
     */

    private void showUpdateNecessary(final String message, final String updateLink) {
        // The ExitScreen built with this screen is passed to RootTable as the previous screen of
        // the forced-update page.
        ScreenAdapter prevScreen = new ExitScreen(game, this);
        root = new RootTable(game, S.titleUpdateNecessary, null, prevScreen, true, LayoutOption.ADAPTING);
        Table tableInScroll = new Table();
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        tableInScroll.pad(Value.percentWidth(0.07f, root));
        ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
        // Only vertical scrolling is enabled, so the wrapped message is laid out to the pane width
        // and scrolls when it is long.
        scroll.setScrollingDisabled(true, false);
        scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // contentPane gets three rows in order: the scrolling message, the update prompt, then the
        // button row.
        root.contentPane.add(scroll).expand().fill();

        // Dynamic message
        Label lDynamicMessage = new Label(message, R.skin, "small");
        lDynamicMessage.setWrap(true);
        lDynamicMessage.setAlignment(Align.left);
        tableInScroll.add(lDynamicMessage).pad(Value.percentWidth(0.02f, root)).expand().fill();

        // Update now?
        Label lUpdateNow = new Label(S.qUpdateNow, R.skin, "small");
        lUpdateNow.setWrap(true);
        lUpdateNow.setAlignment(Align.center);
        root.contentPane.row();
        root.contentPane.add(lUpdateNow).pad(Value.percentWidth(0.02f, root)).expandX().fillX();

        // Buttons OK or EXIT
        Table buttonPane = new Table(R.skin);
        root.contentPane.row();
        root.contentPane.add(buttonPane);
        // OK
        ImageButton okayButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-check");
        okayButton.add(img).pad(img.getPrefHeight()/10f);
        okayButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Opens the update link and then exits the app.
                goToUpdate(updateLink, true);
            }
        });
        buttonPane.add(okayButton);
        // EXIT
        ImageButton cancelButton = new ImageButton(R.skin);
        img = Reg.createImage("button-x");
        cancelButton.add(img).pad(img.getPrefHeight()/10f);
        cancelButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Declining a required update ends the app; this page has no path to the splash
                // screen.
                game.exit();
            }
        });
        buttonPane.add(cancelButton);
    }

    private void showUpdateRecommended(final String message, final String updateLink) {
        ScreenAdapter prevScreen = new ExitScreen(game, this);
        root = new RootTable(game, S.titleUpdateRecommended, null, prevScreen, true, LayoutOption.ADAPTING);
        Table tableInScroll = new Table();
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        tableInScroll.pad(Value.percentWidth(0.07f, root));
        ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
        scroll.setScrollingDisabled(true, false);
        scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        root.contentPane.add(scroll).expand().fill();

        // Dynamic message
        Label lDynamicMessage = new Label(message, R.skin, "small");
        lDynamicMessage.setWrap(true);
        lDynamicMessage.setAlignment(Align.left);
        tableInScroll.add(lDynamicMessage).pad(Value.percentWidth(0.02f, root)).expand().fill();

        // Update now?
        Label lUpdateNow = new Label(S.qUpdateNow, R.skin, "small");
        lUpdateNow.setWrap(true);
        lUpdateNow.setAlignment(Align.center);
        root.contentPane.row();
        root.contentPane.add(lUpdateNow).pad(Value.percentWidth(0.02f, root)).expandX().fillX();

        // Buttons OK or EXIT
        Table buttonPane = new Table(R.skin);
        root.contentPane.row();
        root.contentPane.add(buttonPane);
        // OK
        ImageButton okayButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-check");
        okayButton.add(img).pad(img.getPrefHeight()/10f);
        okayButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                goToUpdate(updateLink, true);
            }
        });
        buttonPane.add(okayButton);
        // No, cancel
        ImageButton cancelButton = new ImageButton(R.skin);
        img = Reg.createImage("button-x");
        cancelButton.add(img).pad(img.getPrefHeight()/10f);
        cancelButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                // Unlike the forced page, declining here continues to the splash screen just as
                // when no update is offered.
                showNormalSplash();
            }
        });
        buttonPane.add(cancelButton);
    }

    private void showNormalSplash() {
        game.setScreen(new SplashScreen(game));
    }

    private void goToUpdate(String updateLink, boolean exitAfterwards) {
        // The link comes straight from the server reply; both callers pass exitAfterwards as true,
        // so the app always exits after opening it.
        Gdx.net.openURI(updateLink);
        if (exitAfterwards) {
            game.exit();
        }
    }

}
