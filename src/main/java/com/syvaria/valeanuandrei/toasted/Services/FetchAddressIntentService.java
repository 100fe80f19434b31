/*
 * Reverse-geocodes a Location passed in the intent into one address, packs some of its fields into
 * a JSON string and sends that string back through a ResultReceiver also taken from the intent.
 * onHandleIntent reads both extras and asks the platform Geocoder for at most one result. Only
 * when a result exists does it call deliverResultToReceiver, which wraps the JSON in a Bundle
 * under the result-data key. When the lookup throws or finds nothing, nothing is sent, so the
 * caller gets no reply at all.
 */
package com.syvaria.valeanuandrei.toasted.Services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAddressIntentService extends IntentService{

    /**
     * Assigned from each handled intent and read by deliverResultToReceiver, so it must be set
     * before that call.
     */
    protected ResultReceiver mReceiver;

    public FetchAddressIntentService(String name){
        super(name);
    }

    public FetchAddressIntentService(){
        // IntentService needs a name for its worker thread; the platform creates manifest-declared
        // services through this public no-argument constructor.
        super("Fetch Address");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = intent.getParcelableExtra("com.syvaria.valeanuandrei.toasted.LOCATION_DATA_EXTRA");
        mReceiver = intent.getParcelableExtra("com.syvaria.valeanuandrei.toasted.RECEIVER");

        // Stays null when either exception below is caught, and the check further down treats that
        // like an empty result.
        List<Address> addressList = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addressList = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // get just a single address
                    1);
        } catch (IOException ioException) {
            // Catch network or other I/O problems
        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid latitude or longitude values
        }

        if(addressList != null && addressList.size() != 0){
            Address address = addressList.get(0);
            JSONObject addressJSON = new JSONObject();
            try {
                // In org.json, putting a null value removes the key, so a field the Address lacks,
                // such as the postal code, is simply absent from the JSON.
                addressJSON.put("COUNTRY", address.getCountryName());
                addressJSON.put("POSTAL_CODE", address.getPostalCode());
                addressJSON.put("Sub locality", address.getSubLocality());
                addressJSON.put("SubAdminArea", address.getSubAdminArea());
                addressJSON.put("CITY", address.getLocality());
                addressJSON.put("STREET", address.getAddressLine(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Result code 0 is the only code this service ever sends.
            deliverResultToReceiver(0, addressJSON.toString());
        }
    }

    private void deliverResultToReceiver(int resultCode, String message){
        Bundle bundle = new Bundle();
        bundle.putString("com.syvaria.valeanuandrei.toasted.RESULT_DATA_KEY", message);
        mReceiver.send(resultCode, bundle);
    }
}
