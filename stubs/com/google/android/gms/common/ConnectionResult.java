// Stand-in for Google Play services' ConnectionResult (the outcome of a failed connection; the local
// client never fails).
package com.google.android.gms.common;

public class ConnectionResult {
}
