// Stand-in for Firebase Authentication (Google's servers are missing on these machines). Signing in
// with a Google credential makes the account's email the user, with an id derived from it, so the
// same account gets the same id on every install. The user is kept until sign-out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        String email = credential.idToken;
        if (email == null || email.isEmpty()) {
            return new Task<>(null, new IllegalArgumentException("No account in the credential"));
        }
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid, email);
        return new Task<>(currentUser, null);
    }

    /** Sign-out: forgets the user. */
    public void signOut() {
        currentUser = null;
    }
}
