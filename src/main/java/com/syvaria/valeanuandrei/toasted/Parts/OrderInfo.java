/*
 * Wraps one order record from a JSONObject and keeps its id, its status and the time since its
 * date_entered field. Elapsed days, hours and minutes are computed once in the constructor against
 * the clock at that moment, so the text from getElapsedTimeToDisplay does not advance unless
 * calculateElapsedTime is called again. setStatusImage maps a status string to one of three
 * drawables.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.util.Log;
import android.widget.ImageView;

import com.syvaria.valeanuandrei.toasted.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
    private JSONObject orderInfoObject;
    private String number = null, status;

    private long elapsedTime, days, hours, minutes;
    public OrderInfo(JSONObject orderInfoObject) {
        this.orderInfoObject = orderInfoObject;
        try {
            number = orderInfoObject.getString("id");
            // A missing id or status is only logged, and that field stays null.
            status = orderInfoObject.getString("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        calculateElapsedTime();


    }

    public String getNumber() {
        return number;
    }

    /**
     * Fills days, hours and minutes.
     */
    public void calculateElapsedTime() {

        // This text is parsed only when the record has no date_entered field.
        String date_entered = "2015-06-15 08:12:22";
        try {
            date_entered = orderInfoObject.getString("date_entered");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Parsed in the default time zone with the pattern year-month-day hour:minute:second.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        try {
            date = dateFormat.parse(date_entered);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d("DATE", String.valueOf(date));
        Date currentDate = new Date();

        long diffInMili = currentDate.getTime() - date.getTime();
        // Each unit is the whole difference truncated, not a remainder: 90 minutes gives days 0,
        // hours 1 and minutes 90.
        days = TimeUnit.MILLISECONDS.toDays(diffInMili);
        hours = TimeUnit.MILLISECONDS.toHours(diffInMili);
        minutes = TimeUnit.MILLISECONDS.toMinutes(diffInMili);


    }

    public String getElapsedTimeToDisplay() {

        String string= null;
        // The largest non-zero unit wins, checked as days, then hours, then minutes; for the
        // 90-minute example the text is "1 hour ago..".
        if(!(days==0)){
            if(days==1){
                string = "1 day ago..";
            }
            else{
                string = days+" days ago..";
            }
        }
        else if(!(hours==0)){
            if(hours==1){
                string= "1 hour ago..";
            }
            else{
                string = hours + " hours ago..";
            }

        }
        else if(!(minutes==0)){
            if(minutes==1){
                string = "1 minute ago..";
            }
            else{
                string = minutes+" minutes ago..";
            }

        }
        else if(minutes==0){
            // Reached when the difference is under one minute.
            string = " just moments ago..";
        }



        return string;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusImage(ImageView statusImage, String status){

        // Any status other than these three leaves the image background unchanged.
        switch(status){
            case "pending":
                statusImage.setBackgroundResource(R.drawable.radio_buttons_1);
                break;

            case "out for delivery":
                statusImage.setBackgroundResource(R.drawable.radio_buttons_2);

                break;

            case "completed":
                statusImage.setBackgroundResource(R.drawable.radio_buttons_3);
                break;
        }
    }
}
