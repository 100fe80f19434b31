/*
 * Models one order line as a base item plus a list of modifier items. calculatePrice sums their
 * prices. createOrderItemJSON writes the item's ID, NAME and PRICE, plus a MODIFIERS array that
 * holds the same three fields for each modifier.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of the order: an item and the modifiers added to it.
 */
public class OrderItem {
    private Item item;
    /**
     * Keeps insertion order and allows duplicates, so callers that want each modifier once must
     * check containsMod before addModifiers.
     */
    private ArrayList<Item> modifiers = new ArrayList<Item> ( );

    public OrderItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public ArrayList<Item> getModifiers() {
        return modifiers;
    }

    public void addModifiers(Item modifier) {
        modifiers.add ( modifier );
    }

    /**
     * Removes by position, not by id. An index outside the list throws IndexOutOfBoundsException.
     */
    public void removeModifier(int index) {
        modifiers.remove ( index );
    }

    /**
     * Matches by id, like Order.contains.
     */
    public boolean containsMod(Item modifier) {
        for (Item i : modifiers) {
            if (i.getId ( ) == modifier.getId ( )) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item's price plus the price of each of its modifiers.
     */
    public double calculatePrice() {
        // For example, an item at 5.0 with modifiers at 1.5 and 0.5 gives 7.0. With no modifiers
        // the result is the item price alone.
        double price = item.getPrice ( );
        for (Item i : modifiers) {
            price += i.getPrice ( );
        }
        return price;
    }

    public JSONObject createOrderItemJSON() throws JSONException {
        JSONObject obj = itemJSON ( item );
        JSONArray mods = new JSONArray ( );
        for (Item i : modifiers) {
            mods.put ( itemJSON ( i ) );
        }
        obj.put ( "MODIFIERS", mods );
        return obj;
    }

    /**
     * Only id, name and price are written; description, image and group id are left out.
     */
    private static JSONObject itemJSON(Item i) throws JSONException {
        JSONObject obj = new JSONObject ( );
        obj.put ( "ID", i.getId ( ) );
        obj.put ( "NAME", i.getName ( ) );
        obj.put ( "PRICE", i.getPrice ( ) );
        return obj;
    }
}
