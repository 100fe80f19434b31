/*
 * An Item created without an image: null goes to the parent constructor and the image field is
 * cleared again.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.graphics.Bitmap;

public class Modifier extends Item {

    public Modifier(int ID, String name, String description, double price, Bitmap image, int groupID) {
        super ( ID, name, description, price, image, groupID,null);
        this.image = null;
    }

}
