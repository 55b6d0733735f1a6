// Stand-in for the billing library's consume parameters (imported as g1.c_2): the purchase token
// to consume, set through c_2.b().b(token).a().
package g1;

public class c_2 {
    private final String purchaseToken;

    private c_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public c_2 a() {
            return new c_2(purchaseToken);
        }
    }
}
