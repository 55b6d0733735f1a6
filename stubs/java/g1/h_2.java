// Stand-in for the billing library's owned purchases query parameters (imported as g1.h_2), built
// through h_2.a().b(productType).a(). The stand-in sells one kind of product, so the type is not kept.
package g1;

public class h_2 {

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {

        public Builder b(String productType) {
            return this;
        }

        public h_2 a() {
            return new h_2();
        }
    }
}
