// Stand-in for the Google Play services class com.google.android.gms.maps.model.Marker, not the real one.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final LatLng position;
    private final String title;
    private final List<Marker> owner;

    /**
     * Made by GoogleMap.addMarker; owner is the map's marker list, which remove() takes it off.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        // A null position is kept here, while Google Maps refuses a marker without one.
        this.position = options.position;
        this.title = options.title;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
