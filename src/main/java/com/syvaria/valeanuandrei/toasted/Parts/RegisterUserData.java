/*
 * Holds every field of the register and edit-profile forms in one shared, lazily created instance.
 * Screens fill it through the setters and then call sendToServer, which turns it into the JSON
 * body the server expects and posts it on a background thread. hasHomeAddress and hasWorkAddress
 * are ints that are sent exactly as set.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syvaria.valeanuandrei.toasted.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form data of a user being registered or edited. Coordinates are strings, "" until set.
 */
public class RegisterUserData {
    /**
     * Every string starts empty, so a partly filled form still writes each key, with an empty
     * value.
     */
    private String id = "", username = "", password = "", mobilePhone = "";
    private String firstName = "", lastName = "", email = "";
    private int hasHomeAddress = 0, hasWorkAddress = 0;
    private String lati = "", longi = "", lati2 = "", longi2 = "";
    private String street = "", city = "", country = "", altStreet = "", altCity = "", altCountry = "";

    /**
     * The one instance that the register and edit-profile screens share, kept in
     * ResourceManager.newUser.
     */
    public static RegisterUserData getInstance() {
        // The first call creates the instance. Later calls return the same object until
        // ResourceManager.newUser is reassigned, so values set on one screen are still there on
        // the next.
        if (ResourceManager.newUser == null) {
            ResourceManager.newUser = new RegisterUserData();
        }
        return ResourceManager.newUser;
    }

    /**
     * The password goes out as its hash, or as "NULL" to keep the stored one.
     */
    public JSONObject RegisterUserDataToJson() {
        JSONObject obj = new JSONObject();
        try {
            // While id is empty the key is left out entirely, so a new user's body has no id at
            // all.
            if (id.length() > 0) {
                obj.put("id", id);
            }
            obj.put("username", username);
            // Any other password goes out as generateHash's 64-character lowercase hex, never as
            // typed. The match against NULL is exact and case-sensitive, so "null" in lower case
            // would be hashed like any other text.
            obj.put("password", password.equals("NULL") ? password : ResourceManager.generateHash(password));
            obj.put("phone_mobile", mobilePhone);
            obj.put("first_name", firstName);
            obj.put("last_name", lastName);
            obj.put("email", email);
            // The flags and the four coordinates are written as given. lati1/longi1 carry the home
            // pair and lati2/longi2 the work pair, the same keys User reads back.
            obj.put("has_home_address", hasHomeAddress);
            obj.put("has_work_address", hasWorkAddress);
            obj.put("lati1", lati);
            obj.put("longi1", longi);
            obj.put("lati2", lati2);
            obj.put("longi2", longi2);
            obj.put("street", street);
            obj.put("city", city);
            obj.put("country", country);
            obj.put("alt_street", altStreet);
            obj.put("alt_city", altCity);
            obj.put("alt_country", altCountry);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Registers the user on the server in the background and tells the user how it went.
     */
    public void sendToServer(final Activity activity) {
        // The body is built here, on the calling thread, so the task sends the fields as they are
        // at this moment; later edits do not change it.
        final String body = RegisterUserDataToJson().toString();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Runs off the main thread. sendRequest returns null for a network error or for
                // any status other than 200.
                return ResourceManager.sendRequest("orderingRequests/register.php", body);
            }

            @Override
            protected void onPostExecute(String response) {
                // Success is judged only by a non-null response; the response text itself is never
                // inspected.
                Toast.makeText(activity, response != null ? "Registration complete, you can log in now"
                        : "Registration failed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getHasHomeAddress() {
        return hasHomeAddress;
    }

    public void setHasHomeAddress(int hasHomeAddress) {
        this.hasHomeAddress = hasHomeAddress;
    }

    public int getHasWorkAddress() {
        return hasWorkAddress;
    }

    public void setHasWorkAddress(int hasWorkAddress) {
        this.hasWorkAddress = hasWorkAddress;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public String getLati2() {
        return lati2;
    }

    public void setLati2(String lati2) {
        this.lati2 = lati2;
    }

    public String getLongi2() {
        return longi2;
    }

    public void setLongi2(String longi2) {
        this.longi2 = longi2;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAltStreet() {
        return altStreet;
    }

    public void setAltStreet(String altStreet) {
        this.altStreet = altStreet;
    }

    public String getAltCity() {
        return altCity;
    }

    public void setAltCity(String altCity) {
        this.altCity = altCity;
    }

    public String getAltCountry() {
        return altCountry;
    }

    public void setAltCountry(String altCountry) {
        this.altCountry = altCountry;
    }
}
