/*
 * Asks the user to confirm quitting and, once confirmed, sends a logout request before calling
 * game.exit(). The check button sends the logout; the x button and the root table's back target
 * both return to the screen given to the constructor. The application exits on an OK response with
 * req_id REQ_LOGOUT, on a transport failure, and on cancellation. A non-OK status is only logged.
 * Any OK response first stores its session through NetUtils before the body is parsed.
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
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

/**
 * This screen only appears before actually quitting the application.
 * It asks for confirmation and logs out before the application is closed.
 */
public class ExitScreen extends ScreenAdapter implements Net.HttpResponseListener {
    private RootTable root;

    protected final RaceApp game;

    /**
     * Used both as the cancel button's target and as the root table's back target.
     */
    private final ScreenAdapter exitPrevScreen;

    public ExitScreen(RaceApp game, ScreenAdapter exitPrevScreen) {
        this.game = game;
        this.exitPrevScreen = exitPrevScreen;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_EXIT_SCREEN, null);

        root = new RootTable(game, S.titleExit, null, exitPrevScreen, true, LayoutOption.ADAPTING);

        Label l = new Label(S.dialogMessageConfirmExit, R.skin, "small");
        l.setWrap(true);
        l.setAlignment(Align.center);
        // Padding is 10% of the root width on each side, so a 720 px root gives 72 px around the
        // message.
        root.contentPane.add(l).pad(Value.percentWidth(0.1f, root)).expand().fill();

        ImageButton okayButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-check");
        okayButton.add(img).pad(img.getPrefHeight()/3f);
        okayButton.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                sendExitRequest();
            }
        });
        root.addButton(okayButton);

        ImageButton cancelButton = new ImageButton(R.skin);
        img = Reg.createImage("button-x");
        cancelButton.add(img).pad(img.getPrefHeight()/3f);
        cancelButton.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                game.setScreen(exitPrevScreen);
            }
        });
        root.addButton(cancelButton);

        root.rebuildButtonPane();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {

    }

    // *****************************************************
    //
    //      HTTP METHODS
    //
    // *****************************************************

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            // The session is stored before the body is parsed, so an OK response with an
            // unexpected req_id still updates it.
            String session = NetUtils.getSession(httpResponse);
            NetUtils.setSession(session);

            JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());
            // A missing req_id falls back to REQ_UNDEFINED, which matches no case, so the app
            // neither exits nor leaves this screen.
            int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);

            switch (reqId) {
                case Api.REQ_LOGOUT:
                    processLogoutResponse(resp);
                    break;
            }
        }
        else {
            // A non-OK status is only logged under the tag NET; the app stays on this screen and
            // does not exit.
            Gdx.app.error("NET", "the status code was " + statusCode);
        }
    }

    @Override
    public void failed(Throwable t) {
        // A transport failure still quits the application; the logout is skipped, not retried.
        exit();
    }

    @Override
    public void cancelled() {
        // exit without showing any message to the player
        exit();
    }

    private void sendExitRequest() {
        ObjectMap<String, Object> map = new ObjectMap<>();
        // The parameter map is empty, so the request carries only the request type and the LOGOUT
        // constant.
        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_LOGOUT, Api.LOGOUT);
        Gdx.net.sendHttpRequest(r, this);
    }

    private void processLogoutResponse(final JsonValue resp) {
        // The exit is posted to the render thread because this method runs on the network callback
        // thread.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                exit();
            }
        });
    }

    private void exit() {
        game.exit();
    }

}
