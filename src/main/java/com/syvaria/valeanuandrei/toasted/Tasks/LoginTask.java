/*
 * Runs a login request on a background thread and reports the outcome on the main thread.
 * doInBackground builds and sends the request. On a 200 response it stores the user and the token
 * in ResourceManager and saves the token. onPostExecute then calls exactly one listener method.
 */
package com.syvaria.valeanuandrei.toasted.Tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.syvaria.valeanuandrei.toasted.Parts.User;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a username and password hash, or with one saved access token. On success the
 * logged-in user and the new token are stored before the listener hears of it.
 */
public class LoginTask extends AsyncTask<String, Integer, Boolean> {

    public interface OnLoginListener {
        void onLoginSuccess();
        void onLoginFail();
    }

    private Activity activity;
    private OnLoginListener listener;

    public LoginTask(Activity activity, OnLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            JSONObject request = new JSONObject();
            // The argument count picks the mode: one argument is a token, and two or more are a
            // username and password, with any extras ignored.
            if (strings.length == 1) {
                request.put("access_token", strings[0]);
            } else {
                request.put("username", strings[0]);
                request.put("password", strings[1]);
            }
            String response = ResourceManager.sendRequest("orderingRequests/login.php", request.toString());
            if (response == null) {
                return false;
            }
            JSONObject obj = new JSONObject(response);
            // Both user and access_token must be in the response. If either is missing, the
            // JSONException path returns false.
            ResourceManager.loggedInUser = new User(obj.getJSONObject("user"));
            ResourceManager.accessToken = obj.getString("access_token");
            // Saving every new token lets the next launch's SplashActivity log in with it.
            ResourceManager.saveAccessTokenToPref();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread, so the listener can start activities or touch views.
        if (success) {
            listener.onLoginSuccess();
        } else {
            listener.onLoginFail();
        }
    }
}
