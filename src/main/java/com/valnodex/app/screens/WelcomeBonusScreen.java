/*
 * Fetches the welcome bonus from the server and shows a large race coin with rolling info text.
 * show sends the request and builds the root table with a throbber. On the render thread, the
 * reply's coin count is stored, user data is reloaded, and the coin and messages are shown.
 * Tapping the coin goes to the main menu; a long press explains race coins.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class WelcomeBonusScreen extends ScreenAdapter implements Net.HttpResponseListener {
    protected final RaceApp game;
    /**
     * The coin count the server reports; it is 0 when the reply lacks igc_received, and it feeds
     * the welcome gift message.
     */
    private Integer igcReceived;
    private RootTable root;
    private Image giantImage;

    public WelcomeBonusScreen(RaceApp game) {
        this.game = game;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_WELCOME_BONUS_SCREEN, null);
        // Sending before root exists works because the reply's widget work is posted to the render
        // thread, which runs it after show has built root, as long as show itself runs there.
        sendRequest();

        ScreenAdapter prevScreen = new MainMenuScreen(game);
        root = new RootTable(game, null, null, prevScreen, true, LayoutOption.ADAPTING);
        game.determineOrientation();
        root.showThrobber();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
    }

    private void sendRequest() {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        map.put("q", "welcome");
        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_DATA, Api.DATA);
        Gdx.net.sendHttpRequest(r, this);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            JsonReader j = new JsonReader();
            // Unlike the vehicle details screen, parsing and the req_id switch run on the network
            // thread; only processResponse moves to the render thread.
            final JsonValue resp = j.parse(httpResponse.getResultAsString());
            // Only req_id 2 is handled. Any other reply leaves the throbber showing.
            int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);

            switch (reqId) {
                case Api.REQ_DATA:
                    processResponse(resp);
                    break;
            }
        } else {
            // Errors pass this screen rather than the garage, so the dialog's follow-up returns
            // here, where show sends the request again.
            Gdx.app.postRunnable(new DefaultHttpErrorRunnable(httpResponse.getStatus().getStatusCode(), httpResponse.getResultAsString(), game, this));
        }
    }

    @Override
    public void failed(Throwable t) {
        Gdx.app.postRunnable(new DefaultFailedRunnable(t, game, this));
    }

    @Override
    public void cancelled() {

    }

    private void processResponse(final JsonValue resp) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Reads the first entry of the data array. A missing igc_received gives 0, while a
                // missing data array throws.
                igcReceived = resp.get("data").get(0).getInt("igc_received", 0);
                // User data is reloaded before setUserInfo reads userCode from it.
                RaceApp.userData.reload();
                showScreen();
                setUserInfo();
            }
        });
    }

    private void showScreen() {
        root.contentPane.clear();
        // Linear filtering is set on the texture fetched for the same name and size, which smooths
        // the coin when it is drawn at other sizes.
        Texture t = Reg.getTexture("racecoin", Reg.SIZE.l);
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        giantImage = Reg.createImage("racecoin", Reg.SIZE.l);
        // Scaling.none draws the texture at its own size, and the centered origin lets actions
        // scale or turn the coin around its middle.
        giantImage.setScaling(Scaling.none);
        giantImage.setOrigin(giantImage.getWidth() / 2, giantImage.getHeight() / 2);
        giantImage.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Any tap count of one or more leaves for the main menu.
                if (count >= 1) {
                    game.setScreen(new MainMenuScreen(game));
                }
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                game.showInfoDialog(S.dialogTitleRaceCoinInfo, S.dialogMessageRaceCoinInfo);
                // Returning true marks the long press as handled.
                return true;
            }
        });
        // In portrait the coin starts a new row of the content pane; in landscape it stays in the
        // current row.
        if (!game.isLandscape) {
            root.contentPane.row();
        }
        giantImage.addAction(ActionUtils.fadeInAction(1f));
        // minHeight keeps the cell at least as tall as the image itself.
        root.contentPane.add(giantImage).minHeight(giantImage.getHeight()).expand().fill();
    }

    private void setUserInfo() {
        String[] infoMessages = {
                S.hiUser(RaceApp.userData.userCode),
                S.raceCoinsWelcomeGift(igcReceived),
                S.exprLongPressRaceCoinFindOutMore,
                S.exprTapRaceCoinContinue,
        };

        // Shows the greeting, the coin count and the two gesture hints in order through rollInfo.
        game.rollInfo(infoMessages, 1f, 1f, 1f, 1f, 1f);
    }
}
