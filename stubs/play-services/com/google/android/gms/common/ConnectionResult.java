// Stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult, not the real one.
package com.google.android.gms.common;

/**
 * Holds no error code here, unlike the Play services class.
 */
public class ConnectionResult {
}
