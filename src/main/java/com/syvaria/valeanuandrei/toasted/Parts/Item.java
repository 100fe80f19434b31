/*
 * Plain holder for one product as parsed from the server, with a two-valued flag that toggleState
 * flips.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.graphics.Bitmap;

/**
 * One product of a menu. State 0 is the normal state; a long press in the list toggles it.
 */
public class Item {
    /**
     * These fields are package-private, so classes in the same package can read them directly
     * without the getters.
     */
    int id;
    String name;
    String description;
    double price;
    Bitmap image;
    int groupID;
    String urltoImage;
    /**
     * Only 0 and 1 ever occur: toggleState turns 0 into 1 and any other value into 0.
     */
    private int state = 0;

    public Item(int id, String name, String description, double price, Bitmap image, int groupID, String urltoImage) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.price = price;
        this.image = image;
        this.groupID = groupID;
        this.urltoImage = urltoImage;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public int getGroupID() {
        return groupID;
    }

    public int getState() {
        return state;
    }

    public void toggleState() {
        state = state == 0 ? 1 : 0;
    }
}
