/*
 * Looks up the nearest branch for a location on a background thread. Then, on the main thread, it
 * stores the branch's id in the shared order and shows the branch's name in a toast.
 */
package com.syvaria.valeanuandrei.toasted.Tasks;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvaria.valeanuandrei.toasted.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the branch closest to the location and makes it the order's branch.
 */
public class GetClosestBranchToUser extends AsyncTask<Location, Integer, JSONObject> {

    private Activity activity;

    public GetClosestBranchToUser(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Location... locations) {
        // Only the first location is used, and its coordinates go into the query string of a GET
        // as Java formats the doubles.
        String response = ResourceManager.sendRequest("orderingRequests/getClosestBranch.php?latitude="
                + locations[0].getLatitude() + "&longitude=" + locations[0].getLongitude(), null);
        try {
            // A failed request and a response that is not a JSON object both end as null, which
            // onPostExecute reports as no branch found.
            return response == null ? null : new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject branch) {
        if (branch == null) {
            Toast.makeText(activity, "No branch could be found for this location", Toast.LENGTH_SHORT).show();
            return;
        }
        // A response without an id sets the branch to -1.
        ResourceManager.order.setBranch(branch.optInt("id", -1));
        Toast.makeText(activity, "Your order will come from " + branch.optString("name"), Toast.LENGTH_SHORT).show();
    }
}
