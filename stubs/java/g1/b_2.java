// Stand-in for the billing library's connection state listener (imported under its shrunk name
// g1.b_2): a() hears the connection result, b() hears the service disconnecting.
package g1;

import com.android.billingclient.api.BillingResult;

public interface b_2 {
    void a(BillingResult billingResult);

    void b();
}
