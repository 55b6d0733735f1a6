// Stand-in for the billing library's product details response listener (imported as g1.e_2).
package g1;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface e_2 {
    void a(BillingResult billingResult, List productDetailsList);
}
