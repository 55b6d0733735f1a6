// Stand-in for Firebase Authentication's AuthCredential: holds the Google id token (for the
// stand-in sign-in, the account's email).
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
