// Stand-in for Play Billing's BillingFlowParams: what a purchase flow is to buy, built through
// BillingFlowParams.a().setProductDetailsParamsList(list).a() and
// ProductDetailsParams.a().setProductDetails(details).a().
package com.android.billingclient.api;

import java.util.List;

/**
 * The builders drop every argument and build empty params, unlike Play Billing, which keeps the
 * product details for the flow.
 */
public class BillingFlowParams {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        public Builder setProductDetailsParamsList(List productDetailsParamsList) {
            return this;
        }

        public BillingFlowParams a() {
            return new BillingFlowParams();
        }
    }

    public static class ProductDetailsParams {

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {

            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public ProductDetailsParams a() {
                return new ProductDetailsParams();
            }
        }
    }
}
