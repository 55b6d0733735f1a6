// Stand-in for Firebase Authentication's FirebaseUser: the signed-in user's id and email.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** The user's id, the same on every install the user signs in on. */
    public String getUid() {
        return uid;
    }

    /** The user's email. */
    public String getEmail() {
        return email;
    }
}
