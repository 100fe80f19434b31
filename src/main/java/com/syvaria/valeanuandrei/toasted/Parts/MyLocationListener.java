/*
 * Fetches a single network-based location fix and reports it. The constructor starts updates; the
 * first fix is stored, shown as a toast, updates are stopped and the callback fires. Callers then
 * read getLocation or isLocationUpdated.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

public class MyLocationListener implements LocationListener {

    private Context context;
    private onLocationUpdatedListener listener;
    private LocationManager locationManager;
    private boolean isNetworkEnabled;
    private Location location = null;
    private boolean isLocationUpdated = false;


    public MyLocationListener ( Context context, onLocationUpdatedListener listener){
        this.context = context;
        this.listener = listener;
        locationManager = (LocationManager)context.getSystemService ( Context.LOCATION_SERVICE );
        isNetworkEnabled = locationManager.isProviderEnabled ( LocationManager.NETWORK_PROVIDER );

        // When the network provider is off, nothing is requested, so the callback never fires and
        // location stays null. Updates are requested with a 5000 ms and 10 m minimum between them.
        if(isNetworkEnabled){
            locationManager.requestLocationUpdates ( LocationManager.NETWORK_PROVIDER, 5000, 10f, this );
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        Toast.makeText ( context, "" + location.getLatitude ( ) + " " + location.getLongitude ( ), Toast.LENGTH_SHORT ).show ( );
        // Unregistering after the first fix makes this one-shot. The flag is set before the
        // callback, so the listener already sees it as true.
        locationManager.removeUpdates ( this );
        isLocationUpdated = true;
        listener.locationUpdated ( );
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {


    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    public boolean isLocationUpdated() {
        return isLocationUpdated;
    }

    public void setIsLocationUpdated( boolean isLocationUpdated) {
        this.isLocationUpdated = isLocationUpdated;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public interface onLocationUpdatedListener{
        public void locationUpdated();
    }
}
