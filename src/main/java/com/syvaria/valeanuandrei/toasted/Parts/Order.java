/*
 * Keeps the items of the current order along with branch, delivery location and a cached total,
 * and turns them into the JSON array sent when ordering. The total is held in price and changes
 * only through calculatePrice or setPrice; createJSONOrder and deleteItem call calculatePrice
 * themselves. Items are matched to menu items by id in contains and count.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.location.Location;

import com.syvaria.valeanuandrei.toasted.ResourceManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    private ArrayList<OrderItem> items;
    /**
     * -1 means no branch was chosen, and it is sent as is if setBranch is never called.
     */
    private int branch_id = -1;
    private Location mLocation = null;
    private double price = 0;
    private double vatTotal;

    public Order(){
        items = new ArrayList<OrderItem> ();
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderItem> items) {
        this.items = items;
    }

    public void addItem(OrderItem item){
        items.add ( item );
    }
    public String toString(){
        String output = "";
        for( OrderItem i: items){
            output += i.getItem ().getName ();
            output += "\n";
        }

        return output;
    }
    /**
     * position indexes items, and an out-of-range position throws IndexOutOfBoundsException.
     */
    public void addModifierToOrderItem(Item modifier, int position){
       items.get ( position ).addModifiers ( modifier );
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    //call this method to re-calculate the price of the order, rounded to two decimals
    public void calculatePrice(){
        price = 0;
        for ( OrderItem i : items){
            price += i.calculatePrice ();
        }
        vatTotal = price * 0.0;
        price += vatTotal;
        // Rounds to two decimals by formatting and reparsing. Locale.US keeps a dot separator so
        // parseDouble can read the text. For example, items summing to 4.433 give "4.43" and a
        // price of 4.43.
        String result =  String.format ( Locale.US, "%.2f", price );
        price = Double.parseDouble( result);

    }

    /**
     * Entries are single-key objects in a fixed order: DEVICE, PRICE, BRANCH, USER_ID, LATITUDE,
     * LONGITUDE, ADDRESS, MOBILE, PAYMENT, then one entry per order item. A logged-in user and a
     * set location are needed, since both are read without checks.
     */
    public JSONArray createJSONOrder(int address_type,String Address, int payment_type){
        JSONArray jArr = new JSONArray();
        JSONObject userIdObj = new JSONObject();
        JSONObject priceObj = new JSONObject();
        JSONObject branchObj = new JSONObject();
        JSONObject deviceObj = new JSONObject();
        JSONObject latitudeObj = new JSONObject();
        JSONObject longitudeObj = new JSONObject();
        JSONObject addressObj = new JSONObject();
        JSONObject mobileObj = new JSONObject();
        JSONObject paymentObj = new JSONObject();
        calculatePrice ();
        try {

            deviceObj.put("DEVICE","MO");
            priceObj.put ( "PRICE", price );
            //branch
            branchObj.put("BRANCH",branch_id);
            //user_id
            userIdObj.put("USER_ID", ResourceManager.loggedInUser.getUserId());
            //Location latitude longitude
            latitudeObj.put("LATITUDE",mLocation.getLatitude());
            longitudeObj.put("LONGITUDE",mLocation.getLongitude());
            //address
            switch(address_type){
                case 0:
                    addressObj.put("ADDRESS",Address);
                    break;
                case 1:
                    addressObj.put("ADDRESS",ResourceManager.loggedInUser.getAddress());
                    break;
                case 2:
                    addressObj.put("ADDRESS",ResourceManager.loggedInUser.getAltAddress());
                    break;
            }
            //mobile
            mobileObj.put("MOBILE",ResourceManager.loggedInUser.getPhoneMobile());
            //payment
            paymentObj.put("PAYMENT",payment_type);
            //place the json objects in the json array
            jArr.put(deviceObj);
            jArr.put ( priceObj );
            jArr.put(branchObj);
            jArr.put( userIdObj);
            jArr.put( latitudeObj );
            jArr.put( longitudeObj);
            jArr.put(addressObj);
            jArr.put(mobileObj);
            jArr.put(paymentObj);


        }catch(JSONException e){
            e.printStackTrace ();
        }

        for  (OrderItem i : items){
            try {
                jArr.put( i.createOrderItemJSON ());
            }catch(JSONException e){
                e.printStackTrace ();
            }
        }


        return jArr;
    }

    public void deleteItem(int position){
        items.remove ( position );
        // Recalculates so that getPrice reflects the removal at once.
        this.calculatePrice ();
    }
    public void deleteModifier(int position, int indexOfModif){
        items.get ( position ).removeModifier(indexOfModif);
    }

    public int getBranch() {
        return branch_id;
    }

    public void setBranch(int branch) {
        this.branch_id = branch;
    }

    public boolean isEmpty() {
        return items.isEmpty ();
    }

    /**
     * Matches on item id, so two different Item objects with the same id count as the same
     * product.
     */
    public boolean contains(Item item) {
        for (OrderItem i : items) {
           if(i.getItem().getId() == (item.id)){
               return true;
           }
        }
        return false;
    }

    /**
     * Counts order items sharing the item's id; for example, the same product added three times
     * gives 3.
     */
    public int count(Item item) {
        int counter = 0;

        for (OrderItem i : items) {
            if(i.getItem().getId() == (item.getId())){
                counter++;
            }
        }
        return counter;
    }


}
