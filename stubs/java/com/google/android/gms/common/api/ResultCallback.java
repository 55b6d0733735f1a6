// Stand-in for Google Play services' ResultCallback: gets the result of a finished call.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
