// Stand-in for Google Play services' Status of a finished call: callers read nothing from it.
package com.google.android.gms.common.api;

public class Status {
}
