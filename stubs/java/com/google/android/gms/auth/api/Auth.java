// Stand-in for Google Play services' Auth entry point of Google sign-in (Play services are missing
// on these machines). The sign-in intent is Android's own account chooser; its result carries the
// picked account's name (an email). Sign-out has nothing to forget here: FirebaseAuth keeps the user.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /** The Google sign-in API, as added to a GoogleApiClient. */
    public static final Object GOOGLE_SIGN_IN_API = "google_sign_in_api";

    /** The Google sign-in calls. */
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        /** The sign-in intent: the chooser of the device's Google accounts. */
        public Intent getSignInIntent(GoogleApiClient apiClient) {
            return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    null, null, null, null);
        }

        /** A result without a picked account is a failed sign-in. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
        }

        /** Sign-out. */
        public StatusResult signOut(GoogleApiClient apiClient) {
            return new StatusResult();
        }
    }

    /** A finished call: the callback gets its status at once. */
    public static class StatusResult {

        public void setResultCallback(ResultCallback<Status> callback) {
            callback.onResult(new Status());
        }
    }
}
