/*
 * Ties the Play Billing in-app product "3q_almelin_no_show_ads" to the AD_VIEW preference.
 * initBilling builds the billing client with this object as its g_2 listener. Inside the callback
 * given to billingClient.f, it loads the product details into noAdsProduct and queries "inapp"
 * purchases. launchPurchaseFlow then uses whatever noAdsProduct holds. Results arriving in
 * a(BillingResult, List) go one purchase at a time to handlePurchase, whose listener clears
 * AD_VIEW and shows a toast.
 */
package app.almelin.sync;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import g1.b_2;
import g1.c_2;
import g1.d_2;
import g1.e_2;
import g1.f_2;
import g1.g_2;
import g1.h_2;
import prefs.PrefsHelper;

import java.util.List;

import mo.in.an.R;

/**
 * Verifies with Play Store whether or not the user has removed advertisement
 */
public class AdRemovalManager implements g_2 {

    /**
     * Set only by initBilling and read by the purchase callbacks for preferences and the toast, so
     * initBilling must run before any purchase result arrives.
     */
    Activity activity;

    /**
     * Stays null until the product query returns a non-empty list; only the first entry is kept.
     */
    public ProductDetails noAdsProduct;
    
    private BillingClient billingClient;

    /**
     * The client is stored in a field because launchPurchaseFlow and handlePurchase reuse it after
     * this method returns.
     */
    public void initBilling(final Activity activity) {
        this.activity = activity;

        billingClient = BillingClient.newBuilder(activity)
                .b()
                .c(this)
                .a();

        billingClient.f(new b_2() {
            @Override
            public void a(BillingResult billingResult) {

                // Both the product query and the purchase query are issued only when b() of the
                // result is 0; otherwise noAdsProduct stays null and AD_VIEW is left alone.
                if (billingResult.b() == 0) {
                    // load price

                    ImmutableList productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.a()
                                    .b("3q_almelin_no_show_ads")
                                    .c("inapp")
                                    .a());

                    QueryProductDetailsParams params = QueryProductDetailsParams.a()
                            .setProductList(productList)
                            .a();

                    billingClient.queryProductDetailsAsync(params, new e_2() {
                        @Override
                        public void a(BillingResult dr, List productDetailsList) {
                            // A null or empty list leaves any earlier noAdsProduct in place.
                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                noAdsProduct = (ProductDetails) productDetailsList.get(0);
                            }
                        }
                    });

                    // check if remove ads already purchased

                    h_2 queryPurchaseParams =
                            h_2
                                    .a()
                                    .b("inapp")
                                    .a();

                    f_2 purchaseResponseListener = new f_2() {
                        @Override
                        public void a(BillingResult billingResult, List purchases) {
                            if (billingResult.b() == 0) {
                                // Any returned purchase clears AD_VIEW; the list entries are not
                                // inspected, so one purchase of any inapp product is enough.
                                if (purchases != null && purchases.size() > 0) {
                                    SharedPreferences.Editor editor = PrefsHelper.getPreferences(activity).edit();
                                    editor.putBoolean("AD_VIEW", false);
                                    // commit() writes synchronously, so a read of AD_VIEW right
                                    // after this sees false.
                                    editor.commit();
                                }
                            }
                        }
                    };

                    billingClient.e(queryPurchaseParams, purchaseResponseListener);

                }
            }

            @Override
            public void b() {
            }
        });
    }

    /**
     * Depends on noAdsProduct being loaded by initBilling. The activity passed here, not the
     * stored field, hosts the flow.
     */
    public void launchPurchaseFlow(Activity activity) {

        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.a()
// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(noAdsProduct)
                                .a()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.a()
                .setProductDetailsParamsList(productDetailsParamsList)
                .a();

// Launch the billing flow
        billingClient.launchBillingFlow(activity, billingFlowParams);

    }

    /**
     * Listener set on the client in initBilling. When b() is 0 and the list is non-null, each
     * entry is cast to Purchase and handled in order.
     */
    @Override
    public void a(BillingResult billingResult, List purchases) {
        if (billingResult.b() == 0
                && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                handlePurchase(purchase);
            }
        } else {
            billingResult.b();
        }
    }

    /**
     * Builds c_2 parameters from purchase.b() and hands them with a d_2 listener to
     * billingClient.a. The preference change waits for that call's result, not for the purchase
     * result.
     */
    void handlePurchase(Purchase purchase) {

        c_2 consumeParams =
                c_2.b()
                        .b(purchase.b())
                        .a();

        d_2 listener = new d_2() {
            @Override
            public void a(BillingResult billingResult, String purchaseToken) {

                // Only a result whose b() is 0 clears AD_VIEW; on any other result the preference
                // and UI stay unchanged.
                if (billingResult.b() == 0) {
                    // change preferences
                    SharedPreferences.Editor editor = PrefsHelper.getPreferences(activity).edit();
                    editor.putBoolean("AD_VIEW", false);
                    editor.commit();

                    // Uses the activity stored by initBilling, not one passed to
                    // launchPurchaseFlow.
                    Toast.makeText(activity, activity.getString(R.string.setted_ads), Toast.LENGTH_SHORT).show();
                }
            }
        };

        billingClient.a(consumeParams, listener);

    }

}
