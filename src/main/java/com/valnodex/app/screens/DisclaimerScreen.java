/*
 * Shows a scrollable disclaimer with accept and decline buttons, and records acceptance on the
 * server before moving on. Accepting posts a save request that carries the disclaimer id. When the
 * response has status OK and req_id REQ_SAVE, the screen passed to the constructor is shown on the
 * render thread. Declining, and the root table's back target, both lead to an ExitScreen whose own
 * back target is a fresh DisclaimerScreen built from the same arguments, so cancelling the exit
 * brings the disclaimer back. Non-OK statuses and transport failures go to the shared error
 * runnables.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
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
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

/**
 * Shows a disclaimer that the user must confirm.
 * Declining leads to the exit screen.
 */
public class DisclaimerScreen extends ScreenAdapter implements Net.HttpResponseListener {
    private RootTable root;

    protected final RaceApp game;

    /**
     * Shown only after the server answers the save request with OK; declining never reaches it.
     */
    private final ScreenAdapter nextScreen;

    /**
     * Sent as disclaimer_id, so the server can tell which disclaimer was accepted.
     */
    private final int disclaimerId;
    private final String disclaimerText;

    public DisclaimerScreen(RaceApp game, int disclaimerId, String disclaimerText, ScreenAdapter nextScreen) {
        this.game = game;
        this.nextScreen = nextScreen;
        this.disclaimerId = disclaimerId;
        this.disclaimerText = disclaimerText;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_DISCLAIMER_SCREEN, null);

        // Built from the same four arguments, so backing out of the exit screen returns to an
        // equivalent disclaimer whose show() rebuilds its whole layout.
        ScreenAdapter prevScreen = new ExitScreen(game, new DisclaimerScreen(game, disclaimerId, disclaimerText, nextScreen));

        root = new RootTable(game, S.titleDisclaimer, null, prevScreen, true, LayoutOption.ADAPTING);

        Label lDisclaimerText = new Label(disclaimerText, R.skin, "micro");
        lDisclaimerText.setWrap(true);
        lDisclaimerText.setAlignment(Align.left);

        Table tableInScroll = new Table();
        // Side padding is 5% of the root width on each side, so a 720 px root gives 36 px left and
        // right. expandX and fillX give the wrapped label the full row width to break lines
        // against.
        tableInScroll.add(lDisclaimerText).expandX().fillX().padLeft(Value.percentWidth(0.05f, root)).padRight(Value.percentWidth(0.05f, root));
        ScrollPane scrollPane = new ScrollPane(tableInScroll, R.skin);

        root.contentPane.add(scrollPane).expand().fill();

        Table buttonPane = new Table(R.skin);
        root.contentPane.row();
        root.contentPane.add(buttonPane);

        TextButton agreeButton = new TextButton(S.disclaimerAccept, R.skin, "small");
        agreeButton.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                agree();
            }
        });
        // Padding is a third of the button's preferred height on every side, so a 60 px tall
        // button gets 20 px.
        buttonPane.add(agreeButton).pad(agreeButton.getPrefHeight()/3f);

        TextButton declineButton = new TextButton(S.disclaimerDecline, R.skin, "small");
        declineButton.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                decline();
            }
        });
        buttonPane.add(declineButton).pad(declineButton.getPrefHeight()/3f);
    }

    @Override
    public void hide() {
        // dispose() is empty, so hiding releases nothing; the next show() builds a new root and
        // new listeners.
        dispose();
    }

    @Override
    public void dispose() {

    }

    private void agree() {
        // The throbber stays up until the response switches screens; an error shows a dialog whose
        // okay brings the disclaimer back.
        root.showThrobber();

        ObjectMap<String, Object> map = new ObjectMap<>();
        map.put("q", "disclaimer_accepted");
        map.put("disclaimer_id", disclaimerId);

        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_SAVE, Api.AUTH_INSERT);
        // This screen is the response listener. Its callbacks arrive off the render thread, which
        // is why the handlers post their UI work with postRunnable.
        Gdx.net.sendHttpRequest(r, this);
    }

    private void decline() {
        game.setScreen(new ExitScreen(game, new DisclaimerScreen(game, disclaimerId, disclaimerText, nextScreen)));
    }

    // *****************************************************
    //
    //      HTTP METHODS
    //
    // *****************************************************

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // Only status 200 counts as success; every other code, including other 2xx codes, goes to
        // the error runnable.
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());
            // A body without req_id yields REQ_UNDEFINED, which matches no case, so the response
            // is ignored and the screen does not change.
            int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);

            switch (reqId) {
                case Api.REQ_SAVE:
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            game.setScreen(nextScreen);
                        }
                    });
                    break;
            }
        } else {
            Gdx.app.postRunnable(new DefaultHttpErrorRunnable(httpResponse.getStatus().getStatusCode(), httpResponse.getResultAsString(), game, this));
        }
    }

    @Override
    public void failed(Throwable t) {
        // Passes the throwable together with this screen, so the shared failure handler knows
        // which screen raised it.
        Gdx.app.postRunnable(new DefaultFailedRunnable(t, game, this));
    }

    @Override
    public void cancelled() {
    }

}
