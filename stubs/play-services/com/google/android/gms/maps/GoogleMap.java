// Stand-in for the Google Play services class com.google.android.gms.maps.GoogleMap, not the real one.
// Keeps a camera position, a click listener and a list of markers; draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private CameraPosition camera;
    OnMapClickListener clickListener;
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap(CameraPosition camera) {
        this.camera = camera != null ? camera : new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.clickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps to the target at once, so getCameraPosition changes immediately, unlike the
        // animated move in Google Maps.
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
