/*
 * Holds shop product data in two forms. ShopItem is an immutable record built from the values
 * passed to its constructor and read back through getters. TYPE is a fixed enum catalogue of five
 * coin packs, each pairing a title string, a coin amount, an image region name, a price with
 * currency and a Google Play product id.
 */
package com.valnodex.app.shop;

import com.valnodex.app.util.S;

public class ShopItem {

    private final int id;
    private final String code;
    private final int igcAmount;
    private final String priceCurrency;
    private final double price;
    private final String idGoogle;
    private final String idApple;

    /**
     * Arguments are stored as given, with no checks; here the currency comes before the price,
     * while TYPE's constructor takes the price first.
     */
    public ShopItem(int id, String code, int igcAmount, String priceCurrency, double price, String idGoogle, String idApple) {
        this.id = id;
        this.code = code;
        this.igcAmount = igcAmount;
        this.priceCurrency = priceCurrency;
        this.price = price;
        this.idGoogle = idGoogle;
        this.idApple = idApple;
    }

    public int getId() {
        return id;
    }
    public String getCode() {
        return code;
    }
    public int getIgcAmount() {
        return igcAmount;
    }
    public String getPriceCurrency() {
        return priceCurrency;
    }
    public double getPrice() {
        return price;
    }
    public String getIdGoogle() {
        return idGoogle;
    }
    public String getIdApple() {
        return idApple;
    }

    public enum TYPE {
        /**
         * Each constant's arguments follow the constructor's order, so PIGGYBANK means 500 coins,
         * region "shop-piggybank" and 5.00 CHF.
         */
        PIGGYBANK(S.shopItemPiggybank, 500, "shop-piggybank", 5.00, "CHF", "test_igc_00500"),
        WALLET(S.shopItemWallet, 1200, "shop-wallet", 10.00, "CHF", "test_igc_01200"),
        REGISTER(S.shopItemRegister, 2500, "shop-cashregister", 20.00, "CHF", "test_igc_02500"),
        SUITCASE(S.shopItemSuitcase, 6500, "shop-suitcase", 50.00, "CHF", "test_igc_00001"),
        VAULT(S.shopItemVault, 14000, "shop-vault", 100.00, "CHF", "test_igc_00002");

        private final String title;
        private final int nRaceCoin;
        private final String region;
        private final double price;
        private final String priceCurrency;
        private final String idGooglePlay;

        TYPE(String title, int nRaceCoin, String region, double price, String priceCurrency, String idGooglePlay) {
            this.title = title;
            this.nRaceCoin = nRaceCoin;
            this.region = region;
            this.price = price;
            this.priceCurrency = priceCurrency;
            this.idGooglePlay = idGooglePlay;
        }
    }
}
