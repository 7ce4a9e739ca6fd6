package com.valnodex.app.shop;

import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;

public class ShopConfig {

    /**
     * One SKU id serves as both store identifiers and the generic identifier, so the product code
     * must be the same in Google Play and the App Store.
     */
    public static Offer createOffer(SKU sku){
        Offer offer = new Offer();
        offer.putIdentifierForStore("GooglePlay", sku.id);
        offer.putIdentifierForStore("AppleiOS",   sku.id);
        offer.setIdentifier(sku.id);
        offer.setType(sku.offerType);
        return offer;
    }

    /**
     * in app produktliste
     */
    public enum SKU{

        /**
         * The id string is what reaches the stores; the constant name is only the Java handle.
         */
        RACECOINS_00500("test_sku_racecoins_00555", OfferType.CONSUMABLE),
        RACECOINS_01200("test_sku_racecoins_00999", OfferType.CONSUMABLE);

        private final String id;
        private final OfferType offerType;

        SKU(String pid, OfferType type){
            id = pid;
            offerType = type;
        }
    }


    /**
     * list of the distributors of the apk
     * each one has its own public key which is needed to validate the license for in-app purchases
     * */
    public enum DISTRIBUTOR {
        GOOGLE_PLAY("YOUR_GOOGLE_PLAY_PUBLIC_KEY"),
        YANDEX("somekey"),
        APPLAND("somekey"),
        SLIDEME("somekey"),
        APPLE_IOS("somekey");

        private final String publicKey;

        /**
         * Each distributor keeps its own license-validation key, read through getPublicKey.
         */
        DISTRIBUTOR(String publicKey){
            this.publicKey = publicKey;
        }



        public String getPublicKey(){
            return publicKey;
        }


    } // end enum Distributor



} // end class ShopConfig
