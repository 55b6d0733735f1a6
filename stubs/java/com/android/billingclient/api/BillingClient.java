// Stand-in for Play Billing's BillingClient (the store is a service these machines lack). It
// answers UNPAID: the connection succeeds, each product asked for is found, nothing is owned and
// a purchase flow ends cancelled by the user. Only test code may put another purchaseFlow in
// place (its own class, among the tests); a purchase it completes is owned until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import g1.b_2;
import g1.c_2;
import g1.d_2;
import g1.e_2;
import g1.f_2;
import g1.g_2;
import g1.h_2;

public class BillingClient {
    /** How a purchase flow ends: the stand-in store never sells. Only tests set another. */
    public static PurchaseFlow purchaseFlow = new PurchaseFlow();

    static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    final g_2 purchasesUpdatedListener;
    final List<Purchase> ownedPurchases = new ArrayList<>();

    private BillingClient(g_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // starts the connection
    public void f(b_2 listener) {
        listener.a(new BillingResult(OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, e_2 listener) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (Object product : params.getProductList()) {
            productDetailsList.add(new ProductDetails());
        }
        listener.a(new BillingResult(OK), productDetailsList);
    }

    // queries the owned purchases
    public void e(h_2 params, f_2 listener) {
        listener.a(new BillingResult(OK), new ArrayList<>(ownedPurchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        purchaseFlow.launch(this);
        return new BillingResult(OK);
    }

    public static class PurchaseFlow {
        public void launch(BillingClient client) {
            client.purchasesUpdatedListener.a(new BillingResult(USER_CANCELED), null);
        }
    }

    // consumes a purchase
    public void a(c_2 params, d_2 listener) {
        for (Purchase purchase : ownedPurchases) {
            if (purchase.b().equals(params.getPurchaseToken())) {
                ownedPurchases.remove(purchase);
                listener.a(new BillingResult(OK), params.getPurchaseToken());
                return;
            }
        }
        listener.a(new BillingResult(ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    public static class Builder {
        private g_2 purchasesUpdatedListener;

        // enables pending purchases
        public Builder b() {
            return this;
        }

        public Builder c(g_2 purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public BillingClient a() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }
}
