// Stand-in for Google sign-in's GoogleSignInOptions: the stand-in sign-in asks for no scopes or
// tokens, so the options carry nothing.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** The default sign-in (id and basic profile). */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /** Requests an id token for the given web client id. */
        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        /** Requests the email address. */
        public Builder requestEmail() {
            return this;
        }

        /** Builds the options. */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
