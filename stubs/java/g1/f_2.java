// Stand-in for the billing library's owned purchases response listener (imported as g1.f_2).
package g1;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface f_2 {
    void a(BillingResult billingResult, List purchases);
}
