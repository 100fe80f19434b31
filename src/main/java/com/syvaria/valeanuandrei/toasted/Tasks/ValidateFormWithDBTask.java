/*
 * Checks one sign-up value, a phone number or a username, against the server and marks the
 * matching field in the given view. The caller passes the type and the value to execute.
 * doInBackground stores the type in a field, sends both in a GET query and turns the reply into
 * pass or fail. onPostExecute reads the stored type to pick the field, sets its border and error
 * text, and calls onSuccess or onFail with the same type. Type strings other than "phone" and
 * "username" change no field and call neither listener method.
 */
package com.syvaria.valeanuandrei.toasted.Tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.syvaria.valeanuandrei.toasted.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class ValidateFormWithDBTask extends AsyncTask<String, Integer, Boolean> {

    private Activity activity;
    private String type;
    /**
     * The view that holds the mobile_no and username fields; onPostExecute searches this view
     * rather than the activity.
     */
    private View view;

    /**
     * Both methods receive the type string that was checked, so one listener can tell the phone
     * and username results apart.
     */
    public interface OnValidateListener{
        void onFail(String type);
        void onSuccess(String type);
    }

    private OnValidateListener listener;

    public ValidateFormWithDBTask(Activity activity, View view, OnValidateListener listener) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        if(strings != null) {
            // Kept in a field because onPostExecute receives only the Boolean result and still
            // needs to know which field to mark.
            type = strings[0];
            String value = strings[1];

            try {
                // encode the form value so it stays a single query parameter
                String encodedValue = value != null ? URLEncoder.encode(value, "UTF-8") : value;
                // Only the value is encoded; type is added to the query exactly as given.
                URL url = new URL(activity.getString(R.string.Server) + "orderingRequests/validateForm.php?type=" + type + "&value=" + encodedValue);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                InputStream is = con.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer(); // or StringBuilder
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();

                // An empty body counts as 0. Only a reply that parses to 1 means the value exists
                // and fails; any other integer passes, and a reply that is no integer fails.
                int responseInt = 0;
                if(response.length() > 0) {
                    responseInt = Integer.parseInt(response.toString().trim());
                }
                return responseInt != 1;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Network errors and unreadable replies also end here, so they are shown as if the value
        // were already taken.
        return false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Both fields are looked up on every result, although a given type uses only one of them.
        EditText et = (EditText) view.findViewById(R.id.mobile_no);
        EditText et_user = (EditText) view.findViewById(R.id.username);

        if(success){
            switch(type){
                case "phone":
                    // A passing phone number gets a green border, while a passing username only
                    // has its error cleared and keeps its background.
                    et.setBackgroundResource(R.drawable.form_border_green);
                    listener.onSuccess(type);
                    break;
                case "username":
                    et_user.setError(null);
                    listener.onSuccess(type);
                    break;
            }
        }else{
            switch (type){
                case "phone":
                    // On failure, either field gets the grey border and an error message before
                    // the listener is told.
                    et.setBackgroundResource(R.drawable.form_border_grey);
                    et.setError("Phone number already exists..");
                    listener.onFail(type);
                    break;
                case "username":
                    et_user.setBackgroundResource(R.drawable.form_border_grey);
                    et_user.setError("Username already exists..");
                    listener.onFail(type);
                    break;
            }
        }
    }

}
