// Stand-in for Play Billing's BillingResult: b() is the response code (0 OK, 1 user cancelled,
// 8 item not owned).
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
