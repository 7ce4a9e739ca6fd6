package com.valnodex.stub;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.Date;
import java.util.UUID;

/**
 * Stand-in for the app store's billing (a gdx-pay PurchaseManager). It is not a store: every
 * purchase is answered as unpaid (canceled). Only a test's own call to payNextPurchase() makes the
 * next purchase paid, which hands the observer a Transaction for the offer bought.
 */
public class BillingStandIn implements PurchaseManager {

    private PurchaseObserver observer;
    private PurchaseManagerConfig config;
    private boolean payNext = false;

    /** For tests only: the next purchase is paid. */
    public void payNextPurchase() {
        payNext = true;
    }

    @Override
    public String storeName() {
        return "BillingStandIn";
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        // autoFetchInformation is ignored here and no offer information is ever fetched, unlike
        // gdx-pay's store managers, which fetch it when asked.
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (!payNext) {
            observer.handlePurchaseCanceled();
            return;
        }
        payNext = false;
        Offer offer = config.getOffer(identifier);
        if (offer == null) {
            observer.handlePurchaseError(new GdxPayException("unknown offer " + identifier));
            return;
        }
        Transaction t = new Transaction();
        t.setIdentifier(offer.getIdentifier());
        t.setStoreName(storeName());
        t.setOrderId(UUID.randomUUID().toString());
        t.setPurchaseTime(new Date());
        t.setTransactionData(t.getOrderId());
        observer.handlePurchase(t);
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        // Always UNAVAILABLE, so no offer ever carries a store price here, unlike gdx-pay's store
        // managers, which return fetched price information for known offers.
        return Information.UNAVAILABLE;
    }
}
