// Stand-in for the Google Play services class com.google.android.gms.common.api.Api, not the real one.
// Only a marker object passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
