/*
 * Walks a fresh user from the main menu through the More menu into the shop and taps the 1200-coin
 * item twice, reading the balance straight from the server's live User object. While
 * BillingStandIn cancels purchases, the balance must not move. After payNextPurchase, it must grow
 * by exactly 1200.
 */
package com.valnodex.app.shop;

import static com.valnodex.app.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.valnodex.app.screens.MoreMenuScreen;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.S;
import com.valnodex.stub.BillingStandIn;
import com.valnodex.stub.GameServerStandIn;

import org.junit.Test;

/** Issue 5: a tap on a shop item buys through the billing stand-in; only a paid purchase credits coins. */
public class ShopPurchaseTest {

    @Test
    public void unpaidPurchaseChangesNothingPaidOneCreditsTheItemsCoins() throws Exception {
        String name = unique("buyer");
        atMainMenu(name);
        BillingStandIn billing = installBilling();
        tap(find(ScreenButton.class, S.menuMore));
        waitForScreen(MoreMenuScreen.class);
        tap(find(ScreenButton.class, S.menuShop));
        waitForScreen(ShopScreen.class);
        waitFor("shop items", () -> !all(ShopItemButton.class).isEmpty());
        ShopItemButton wallet = find(ShopItemButton.class, S.raceCoins(1200));
        GameServerStandIn.User u = server.user(name);
        int before = u.raceCoins;

        tap(wallet);
        // A fixed wait, since no event signals that nothing was credited.
        idle(500);
        assertEquals(before, u.raceCoins);

        billing.payNextPurchase();
        tap(wallet);
        waitFor("1200 coins credited", () -> u.raceCoins == before + 1200);
        // Waiting again catches a second, duplicate credit.
        idle(300);
        assertEquals(before + 1200, u.raceCoins);
    }
}
