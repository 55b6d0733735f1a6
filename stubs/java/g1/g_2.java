// Stand-in for the billing library's purchases updated listener (imported as g1.g_2): hears how
// a purchase flow ended.
package g1;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface g_2 {
    void a(BillingResult billingResult, List purchases);
}
