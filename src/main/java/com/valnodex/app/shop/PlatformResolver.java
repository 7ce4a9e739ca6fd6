/*
 * Wraps gdx-pay setup and purchase calls behind one shared manager reference. initializeIAP either
 * registers a supplied manager with PurchaseSystem or adopts one already registered there, then
 * installs the observer with the store config. It must run before requestPurchase or
 * requestPurchaseRestore, which forward to the static PurchaseSystem only when that reference is
 * set and otherwise just log an error.
 */
package com.valnodex.app.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;

/**
 * PlatformResolver is responsible for handling the in-app purchases depending
 * on the current platform.
 */
public abstract class PlatformResolver {

    /**
     * Null until initializeIAP finds a manager; subclasses and callers read it to tell whether
     * purchasing is available.
     */
    protected PurchaseManager mgr;

    public void initializeIAP(PurchaseManager purchaseManager, PurchaseObserver purchaseObserver, PurchaseManagerConfig request){

        mgr = purchaseManager;

        if(purchaseManager!=null){
            PurchaseSystem.setManager(mgr);
            // wir registrieren unseren Observer
            PurchaseSystem.install(purchaseObserver, request);

        } else {
            Gdx.app.log("GDXPAY-LOG", "gdx-pay: initializeIAP(): purchaseManager == null => call PurchaseSystem.hasManager()");
            // With no manager passed and none registered, mgr stays null and nothing is installed.
            if(PurchaseSystem.hasManager()) {
                // wir holen den manager, weil er schon da ist
                mgr = PurchaseSystem.getManager();
                PurchaseSystem.install(purchaseObserver, request);
                Gdx.app.log("GDXPAY-LOG", "PlatformResolver: initializeIAP : installed manager: " + mgr.toString());
            }
        }
    }


    public void requestPurchase(String productString){
        if(mgr!=null){
            PurchaseSystem.purchase(productString);
            Gdx.app.log("GDXPAY-LOG", "PurchaseSystem.purchase");
        } else {
            Gdx.app.log("GDXPAY-ERROR", "gdx-pay: requestPurchase(): purchaseManager == null");
        }
    }

    public void requestPurchaseRestore(){
        if(mgr!=null) {
            PurchaseSystem.purchaseRestore();
        } else {
            Gdx.app.log("GDXPAY-ERROR", "gdx-pay: requestPurchaseRestore(): purchaseManager == null");
        }
    }


    public PurchaseManager getPurchaseManager(){
        return mgr;
    }



} // end class PlatformResolver
