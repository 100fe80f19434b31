// Stand-in for the Google Play services interface com.google.android.gms.location.FusedLocationProviderApi, not the real one.
// A plain class that hands requests on to Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> wrappers = new HashMap<>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = locationManager(client);
        android.location.LocationListener old = wrappers.remove(listener);
        if (old != null) {
            manager.removeUpdates(old);
        }
        android.location.LocationListener wrapper = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        wrappers.put(listener, wrapper);
        // Only the GPS provider and request.interval are used, so priority and fastestInterval
        // have no effect as they do with the fused provider. Updates arrive on the main looper
        // rather than the calling thread's.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, wrapper, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener wrapper = wrappers.remove(listener);
        if (wrapper != null) {
            locationManager(client).removeUpdates(wrapper);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
