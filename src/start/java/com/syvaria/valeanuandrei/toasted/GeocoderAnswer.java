/*
 * Replaces Geocoder.getFromLocation for Robolectric, so that every reverse lookup returns whatever
 * list was last stored in the static field, whatever the coordinates or the limit.
 */
package com.syvaria.valeanuandrei.toasted;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A stand-in for the phone's geocoding backend, as a Robolectric shadow: every Geocoder answers
 * the address set here (Robolectric's own shadow keeps an answer per Geocoder object, and
 * FetchAddressIntentService makes its own).
 */
@Implements(Geocoder.class)
public class GeocoderAnswer {
    /**
     * This is null until a caller sets it, and it stays set for every later lookup until it is
     * replaced.
     */
    public static List<Address> answer;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        return answer;
    }
}
