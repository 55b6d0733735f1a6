// Stand-in for the billing library's consume response listener (imported as g1.d_2).
package g1;

import com.android.billingclient.api.BillingResult;

public interface d_2 {
    void a(BillingResult billingResult, String purchaseToken);
}
