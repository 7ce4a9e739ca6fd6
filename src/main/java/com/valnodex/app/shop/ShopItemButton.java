/*
 * Builds one clickable shop tile and turns a click into a store purchase. The constructor lays out
 * four stacked rows inside the button: title, coin amount, product image and price tag. It keeps
 * only the Google Play id. The change listener logs an analytics event with that id and then calls
 * purchaseItem, which goes to the static PurchaseSystem.
 */
package com.valnodex.app.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class ShopItemButton extends Button {

    private final RaceApp game;
    /**
     * The product id handed to PurchaseSystem.purchase; the other constructor values only feed the
     * labels and image.
     */
    private final String shopItemId;


    public ShopItemButton(final RaceApp game, String title, String idGooglePlay, int nRaceCoin, String region, String priceCurrency, double price) {
        super(R.skin, "shop-item");
        setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        this.game = game;
        this.shopItemId = idGooglePlay;

        // item title
        add(new Label(title, R.skin, "small")).space(Value.percentHeight(0.05f, this));

        // amount of racecoins
        Table tRaceCoin = new Table(R.skin);
        tRaceCoin.add(Reg.createImage("racecoin", Reg.SIZE.s));
        tRaceCoin.add(new Label(S.raceCoins(nRaceCoin), R.skin, "micro"));
        // The row break sits before the coin table is added, so the title stays alone in the first
        // row.
        row();
        add(tRaceCoin).space(Value.percentHeight(0.02f, this));

        // image
        row();
        add(Reg.createImage(region, Reg.SIZE.l)).space(Value.percentHeight(0.05f, this));

        // price
        row();
        add(new Label(S.priceTag(priceCurrency, price), R.skin, "small")).space(Value.percentHeight(0.02f, this));


        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Analytics.log(Analytics.TYPE_SHOP_BUTTON, Analytics.DEFAULT, toShortString());
                purchaseItem();
            }
        });
    }



    private void purchaseItem() {
        // Without a registered manager the user gets an info dialog instead of a purchase attempt.
        if (PurchaseSystem.getManager() == null) {
            Gdx.app.debug("GDXPAY", "No purchase manager was found.");
            game.showInfoDialog(S.wordInfo, S.dialogMessageCantPurchase);
        } else {
            Gdx.app.debug("GDXPAY", "making the purchase now...");
            PurchaseSystem.purchase(shopItemId);
        }
    }

    /**
     * Returns just the product id, so a null id comes out as the text "null".
     */
    private String toShortString() {
        String s = "";
        s += shopItemId;
        return s;
    }

}
