/*
 * A horizontal scroll view that shows one scaled image per menu and keeps those image views in
 * menus, so callers can dim, highlight or attach listeners by index. getImageView builds a dimmed
 * view, and addImageViews appends views and places them in the inner layout.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

import java.util.ArrayList;

public class MenuSlider extends HorizontalScrollView {

    public ArrayList<ImageView> menus;

    public MenuSlider(Context context) {
        this (context, null);
    }

    public MenuSlider(Context context, AttributeSet attrs) {
        this (context, attrs, 0);

    }

    public MenuSlider(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
        menus = new ArrayList<ImageView> ( 30 );
    }

    public void addImageViews( ArrayList<ImageView> list){
        for (ImageView i:list) {
            try {
                menus.add ( i );
            }catch(Exception e){
                e.printStackTrace ();
            }
        }
        // The inner layout is looked up by id among this view's children, so the inflated layout
        // must supply a LinearLayout with that id.
        LinearLayout LinearLayoutInsideScrollView = (LinearLayout)this.findViewById ( R.id.LinearLayoutInsideScrollView );
        for (ImageView i:menus) {
            try {
                LinearLayoutInsideScrollView.addView ( i );
            }catch (Exception e){
                e.printStackTrace ();
            }
        }
    }

    public ImageView getImageView( Context context, Bitmap bm){
        ImageView image;

        if ( bm == null ){
             // A null bitmap falls back to the placeholder drawable.
             bm = BitmapFactory.decodeResource ( context.getResources ( ), R.drawable.placeholder );
        }
        // Size follows the screen: a sixth of its width, and 1.1 times that as height. For
        // example, a 1080 px wide screen gives 180 x 198 px images.
        int width = ResourceManager.screenWidth/6;
        int height = ( int) (width*1.1);
        image = new ImageView ( context );
        Bitmap bitmap = Bitmap.createScaledBitmap ( bm, width, height, false );
        Drawable drawable = new BitmapDrawable ( getResources ( ), bitmap );
        image.setImageDrawable ( drawable );
        image.setPadding ( 22, 10, 22, 3 );
        // Starts at 0.3 opacity, the same unselected value that resetAlpha uses.
        image.setAlpha ( 0.3f );
        return image;
    }

    public void resetAlpha(){
        for (ImageView i:menus){
            i.setAlpha ( 0.3f );
        }
    }

    public boolean loadImages(){
        return false;
    }

}
