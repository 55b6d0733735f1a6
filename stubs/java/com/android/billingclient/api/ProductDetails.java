// Stand-in for Play Billing's ProductDetails: the product the billing stand-in finds for each
// product asked for.
package com.android.billingclient.api;

public class ProductDetails {

    ProductDetails() {
    }
}
