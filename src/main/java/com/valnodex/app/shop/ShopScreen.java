/*
 * Shows the in-app shop: on show it builds a root layout whose back target is the main menu, puts
 * an empty scroll pane in it and asks the server for the shop items over HTTP. The reply arrives
 * on the network thread, is parsed there and then handed to the render thread, where each item
 * registers a consumable offer in the game's purchase config and becomes a ShopItemButton.
 * recreateShop lays those buttons out and runs again whenever the orientation changes, sharing the
 * button list and the requestProcessed flag with the response path.
 */
package com.valnodex.app.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class ShopScreen extends ScreenAdapter implements Net.HttpResponseListener {

    private RootTable root;
    private ScrollPane scroll;
    /**
     * Stays false until the first reply is processed, so resizes before that leave the empty
     * scroll pane alone.
     */
    private boolean requestProcessed = false;


    private Table tableInScroll;
    private ArrayList<ShopItemButton> shopItemButtons;
    protected final RaceApp game;

    public ShopScreen(RaceApp game) {
        this.game=game;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_SHOP_SCREEN, null);

        ScreenAdapter prevScreen = new MainMenuScreen(game);
        root = new RootTable(game, S.titleShop, null, prevScreen, true,LayoutOption.ADAPTING);

        tableInScroll = new Table(R.skin);
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        scroll = new ScrollPane(tableInScroll, R.skin);
        scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        root.contentPane.add(scroll).expand().fill();

        sendRequest();
    }

    private void sendRequest() {
        ObjectMap<String, Object> map = new ObjectMap<>();
        map.put("q", "shop_items");
        Net.HttpRequest r = NetUtils.createRequest(map);
        Gdx.net.sendHttpRequest(r, this);
    }

    private void processResponse(final JsonValue resp) {
        shopItemButtons = new ArrayList<ShopItemButton>();

        // Every element of the data array is read by key; the offer is identified by
        // shop_item_code, while the button purchases with google_id.
        final JsonValue data = resp.get("data");
        for (int i = 0; i<data.size; i++) {

            String shopItemCode = data.get(i).getString("shop_item_code");
            game.purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE)
                    .setIdentifier(shopItemCode));
            String shopItemNickname = data.get(i).getString("shop_item_nickname");
            int igcAmount = data.get(i).getInt("igc_amount");
            String googleId = data.get(i).getString("google_id");
            data.get(i).getString("apple_id");
            String imageCode = data.get(i).getString("image_code");
            String priceCurrency = data.get(i).getString("price_currency");
            double price = data.get(i).getDouble("price");


            shopItemButtons.add(new ShopItemButton(game, shopItemNickname,  googleId, igcAmount, imageCode, priceCurrency, price));

        }

        // Set before the layout call because recreateShop returns early while this is false.
        requestProcessed = true;
        recreateShop();

    }

    @Override
    public void resize(int width, int height) {
        if (game.hasOrientationChanged(width, height)) {
            recreateShop();
        }
    }

    private void recreateShop() {
        if (!requestProcessed) return;

        // 1. adjust scroll direction using scrolldisabled
        scroll.setScrollingDisabled(!game.isLandscape, game.isLandscape);

        // 2. recreate content
        tableInScroll.clear();
        for (ShopItemButton shopItemButton : shopItemButtons) {
            // In landscape all tiles share one row and are sized from 90% of the content pane
            // height; in portrait each tile gets its own row and is sized from its width.
            if (game.isLandscape) {
                tableInScroll.add(shopItemButton)
                        .minHeight(Value.percentHeight(0.9f, root.contentPane))
                        .minWidth(Value.percentHeight(0.9f, root.contentPane))
                        .space(Value.percentHeight(0.05f, root.contentPane));
            } else {
                tableInScroll.row();
                tableInScroll.add(shopItemButton)
                        .minHeight(Value.percentWidth(0.9f, root.contentPane))
                        .minWidth(Value.percentWidth(0.9f, root.contentPane))
                        .space(Value.percentWidth(0.05f, root.contentPane));
            }

        }

        // 3. tell roottable that we changed something and scrollpanes needs to know this too :(
        root.validate();
        scroll.layout();
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        // Any status other than 200 is dropped without feedback, leaving the shop empty.
        if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) return;

        final JsonValue resp = new JsonReader().parse(httpResponse.getResultAsString());
        int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
        // A reply without req_id falls back to Api.REQ_UNDEFINED and, like any id other than
        // REQ_DATA, is ignored.
        switch(reqId) {
            case Api.REQ_DATA: // shop items
                // scene2d is not thread-safe, so the parsed JSON is passed to the render thread
                // through postRunnable before any actors are built.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(resp);
                    }
                });
                break;
        }

    }

    /**
     * Network failures and cancellations are ignored, so the screen keeps its empty scroll pane.
     */
    @Override
    public void failed(Throwable t) {
    }

    @Override
    public void cancelled() {
    }


}
