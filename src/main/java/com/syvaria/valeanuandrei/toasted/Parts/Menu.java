/*
 * Holds one menu group with its image and the items that belong to it. On construction it files
 * itself into one of the two shared lists in ResourceManager, chosen by its modifier value. Items
 * join only through addItem, which checks group membership.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.graphics.Bitmap;

import com.syvaria.valeanuandrei.toasted.ResourceManager;

import java.util.ArrayList;

public class Menu {
    int id;
    String name;
    Bitmap image;
    public ArrayList<Item> items;
    String modifier;
    String URLtoImage;

    /**
     * Registers itself on creation: any modifier value other than "none" (case-insensitive) goes
     * to ResourceManager.modifierArray, otherwise to menusArray. modifier must not be null.
     */
    public Menu(String name, int id, Bitmap image, String modifier, String url) {
        this.name = name;
        this.id = id;
        this.image = image;
        this.modifier = modifier;
        items = new ArrayList<Item> ( );
        if(!modifier.equalsIgnoreCase ( "none" )){
            ResourceManager.modifierArray.add ( this );
        }else{
            ResourceManager.menusArray.add ( this );
        }

    }
    /**
     * Accepts the item only when its group id equals this menu's id and returns whether it was
     * added. A mismatched item is left out without error, so a caller can offer one item to every
     * menu and only the matching menu keeps it.
     */
    public boolean addItem( Item item) {
        if(item.getGroupID()==id){
            items.add ( item );
            return true;
        }else{
            return false;
        }

    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public Bitmap getImage() {
        return image;
    }
    public void setImage(Bitmap image) {
        this.image = image;
    }
}
