/*
 * Carries an address from a background service back to a screen. onReceiveResult parses the
 * Bundle's string into jsonAddress and only then notifies the listener, which reads the result
 * through getJSONAddress. The Handler given to the constructor decides which thread runs
 * onReceiveResult, and so which thread runs the listener.
 */
package com.syvaria.valeanuandrei.toasted;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the address that FetchAddressIntentService found, as a JSON string, and tells its
 * listener.
 */
public class AddressResultReceiver extends ResultReceiver {

    public interface OnAddressReceived {
        void onAddressReceived();
    }

    private Context context;
    private OnAddressReceived listener;
    private JSONObject jsonAddress = new JSONObject();

    public AddressResultReceiver(Context context, Handler handler, OnAddressReceived listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Any result code other than 0 is dropped without notifying the listener, so jsonAddress
        // keeps its previous value.
        if (resultCode != 0) {
            return;
        }
        try {
            // Text that is not a valid JSON object also leaves jsonAddress unchanged and skips the
            // listener.
            jsonAddress = new JSONObject(resultData.getString("com.syvaria.valeanuandrei.toasted.RESULT_DATA_KEY"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        listener.onAddressReceived();
    }

    public JSONObject getJSONAddress() {
        return jsonAddress;
    }
}
