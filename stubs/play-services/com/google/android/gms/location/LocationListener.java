// Stand-in for the Google Play services interface com.google.android.gms.location.LocationListener, not the real one.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
