// Stand-in for Google sign-in's GoogleSignInAccount: the account the user picked. Without Google's
// servers there is no signed id token, so the account's email serves as its token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The id token handed to GoogleAuthProvider. */
    public String getIdToken() {
        return email;
    }
}
