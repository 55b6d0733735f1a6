// Stand-in for Google Play services' GoogleApiClient: without Play services there is nothing to
// connect to, so the client only stands for the sign-in calls of Auth.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** Ties the client to the activity's lifecycle. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        /** Adds an API with its options. */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        /** Builds the client. */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
