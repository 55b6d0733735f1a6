// Stand-in for Play Billing's QueryProductDetailsParams: the products to look up, each built
// through Product.a().b(productId).c(productType).a().
package com.android.billingclient.api;

import java.util.List;

/**
 * Only the product list is kept; Product's builder drops the id and type, unlike Play Billing,
 * whose Product keeps both for the query.
 */
public class QueryProductDetailsParams {
    private final List productList;

    private QueryProductDetailsParams(List productList) {
        this.productList = productList;
    }

    List getProductList() {
        return productList;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List productList;

        public Builder setProductList(List productList) {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(productList);
        }
    }

    public static class Product {

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {

            public Builder b(String productId) {
                return this;
            }

            public Builder c(String productType) {
                return this;
            }

            public Product a() {
                return new Product();
            }
        }
    }
}
