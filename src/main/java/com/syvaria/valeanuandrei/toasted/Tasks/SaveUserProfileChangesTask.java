/*
 * Sends an edited profile to the server off the main thread and, back on the main thread, reports
 * the outcome with a toast. The JSON passed to execute goes out as the request body; a reply that
 * parses into a User replaces ResourceManager.loggedInUser, while a null reply or one that isn't
 * valid JSON leaves the old user in place and tells the user the save failed.
 */
package com.syvaria.valeanuandrei.toasted.Tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvaria.valeanuandrei.toasted.Parts.User;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the edited profile; the server answers with the saved user, which replaces the logged-in
 * one.
 */
public class SaveUserProfileChangesTask extends AsyncTask<JSONObject, Integer, User> {

    private Activity activity;

    public SaveUserProfileChangesTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected User doInBackground(JSONObject... objects) {
        // Only the first JSON object passed to execute is sent; any others are ignored.
        String response = ResourceManager.sendRequest("orderingRequests/updateProfile.php", objects[0].toString());
        try {
            // A null reply and malformed JSON both come back as null, and onPostExecute reads null
            // as failure.
            return response == null ? null : new User(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(User user) {
        if (user == null) {
            Toast.makeText(activity, "Your changes could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server's copy replaces the old user, so fields the server changed show up at once.
        ResourceManager.loggedInUser = user;
        Toast.makeText(activity, "Your profile has been saved", Toast.LENGTH_SHORT).show();
    }
}
