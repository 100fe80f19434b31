// Stand-in for the Google Play services class com.google.android.gms.location.LocationRequest, not the real one.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Play services defaults to balanced power accuracy and a one-hour interval instead.
     */
    int priority = PRIORITY_HIGH_ACCURACY;
    long interval = 0;
    long fastestInterval = 0;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }
}
