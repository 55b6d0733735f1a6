package com.android.billingclient.api;

import java.util.Collections;

/** Test code only: a purchase flow that completes paid, so a test can see a purchase handled. */
public class PaidPurchaseFlow extends BillingClient.PurchaseFlow {
    @Override
    public void launch(BillingClient client) {
        Purchase purchase = new Purchase("purchase-token-" + (client.ownedPurchases.size() + 1));
        client.ownedPurchases.add(purchase);
        client.purchasesUpdatedListener.a(new BillingResult(BillingClient.OK), Collections.singletonList(purchase));
    }
}
