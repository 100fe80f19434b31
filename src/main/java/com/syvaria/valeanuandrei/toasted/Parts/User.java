/*
 * Read-only view of a user object sent by the server. The constructor copies sixteen keys into
 * strings once, and the getters format them for display. Every key is read with optString, so a
 * missing key becomes an empty string instead of throwing. getPrimaryAddress and
 * getSecondaryAddress use the latitude strings to decide whether an address exists.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import org.json.JSONObject;

/**
 * The logged-in user, as the server sends it. Coordinates are strings, "" when the user has no
 * such address.
 */
public class User {
    private String userId, username, firstName, lastName, email, phoneMobile;
    private String street, city, country, altStreet, altCity, altCountry;
    private String lati1, longi1, lati2, longi2;

    /**
     * LoginTask passes the object found under the response's user key. Its keys are the same
     * snake_case names that RegisterUserData writes.
     */
    public User(JSONObject obj) {
        userId = obj.optString("id");
        username = obj.optString("username");
        firstName = obj.optString("first_name");
        lastName = obj.optString("last_name");
        email = obj.optString("email");
        phoneMobile = obj.optString("phone_mobile");
        street = obj.optString("street");
        city = obj.optString("city");
        country = obj.optString("country");
        altStreet = obj.optString("alt_street");
        altCity = obj.optString("alt_city");
        altCountry = obj.optString("alt_country");
        lati1 = obj.optString("lati1");
        longi1 = obj.optString("longi1");
        lati2 = obj.optString("lati2");
        longi2 = obj.optString("longi2");
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    /**
     * The 9 stored digits in the local form, e.g. "501234567" gives "050 123 4567"; any other
     * text is shown as it is.
     */
    public String getFormatedPhoneNo() {
        // Only text of exactly nine characters is reformatted: a 0 is prefixed and the rest is
        // split 2, 3 and 4. A ten-digit number that already starts with 0 is therefore returned
        // untouched.
        if (phoneMobile.length() != 9) {
            return phoneMobile;
        }
        return "0" + phoneMobile.substring(0, 2) + " " + phoneMobile.substring(2, 5) + " "
                + phoneMobile.substring(5);
    }

    /**
     * The home address as "street, city, country".
     */
    public String getAddress() {
        // The parts are joined even when they are empty, which is why getPrimaryAddress checks
        // lati1 before using this.
        return street + ", " + city + ", " + country;
    }

    public String getAltAddress() {
        return altStreet + ", " + altCity + ", " + altCountry;
    }

    /**
     * Null when the user has no home address.
     */
    public String getPrimaryAddress() {
        // Presence is judged by the latitude alone, so street text without a latitude still gives
        // null.
        return lati1.length() > 0 ? getAddress() : null;
    }

    /**
     * Null when the user has no work address.
     */
    public String getSecondaryAddress() {
        // Same rule as the home address, keyed on lati2.
        return lati2.length() > 0 ? getAltAddress() : null;
    }

    public String getLati1() {
        return lati1;
    }

    public String getLongi1() {
        return longi1;
    }

    public String getLati2() {
        return lati2;
    }

    public String getLongi2() {
        return longi2;
    }

    public String getAddressStreet() {
        return street;
    }

    public String getAddressCity() {
        return city;
    }

    public String getAddressCountry() {
        return country;
    }

    public String getAltAddressStreet() {
        return altStreet;
    }

    public String getAltAddressCity() {
        return altCity;
    }

    public String getAltAddressCountry() {
        return altCountry;
    }
}
