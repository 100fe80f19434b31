/*
 * Shows the menu screen: a horizontal slider of menu images, a nested product list for the
 * selected menu, the running order total and a place-order button. Slider views are built in the
 * same order as ResourceManager.menusArray, so slider index j and menusArray index j name the same
 * menu. Tapping an image dims the others and swaps the product list's menu. Adding a product calls
 * back into onItemAdded, which re-reads the shared order total.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.ToastedMainActivity;

import java.util.ArrayList;

public class MenuFragment extends Fragment implements ItemAdapter.OnItemAddedListener{
    MenuSlider menuSlider;
    TextView currentPriceView;
    TextView currentPriceViewDecimal;
    ProductListFragment productListFragment;


    @Override
    public void onResume() {
        super.onResume();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate (R.layout.menu_fragment_layout_linear, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated ( view, savedInstanceState );

        menuSlider = (MenuSlider)view.findViewById ( R.id.MenuSlider );
        productListFragment = new ProductListFragment ( );
        // The list opens on the first menu, so menusArray must hold at least one entry by the time
        // the view is created.
        productListFragment.setMenu ( ResourceManager.menusArray.get ( 0 ) );


        //use the nested fragment for the products list
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.item_list_in_menu, productListFragment).commit();


        ArrayList<ImageView> list = new ArrayList<ImageView> ( );

        for ( Menu i : ResourceManager.menusArray){
            list.add ( menuSlider.getImageView ( getActivity ( ), i.getImage ( ) ) );
        }

        currentPriceView = (TextView)view.findViewById ( R.id.current_price_view );
        currentPriceViewDecimal = (TextView)view.findViewById ( R.id.current_price_view_decimal );

        // Views must be in the slider before the first one is highlighted and before listeners are
        // attached, since both walk menuSlider.menus.
        menuSlider.addImageViews ( list );
        menuSlider.menus.get ( 0 ).setAlpha ( 1f );
        this.setListenersForMenuSlider ( );

        //place order button listener
        this.setOnPlaceOrderListener(view);

        productListFragment.setOnItemAddedListener(this);
        this.displayPrice ( );
    }


    public void setListenersForMenuSlider(){
        for ( int i=0;i<menuSlider.menus.size ();i++){
            final int j = i;
            menuSlider.menus.get ( i ).setOnClickListener ( new View.OnClickListener ( ) {
                @Override
                public void onClick(View v) {
                    // Every image drops back to 0.3 opacity and only the tapped one is raised to
                    // full, which marks the current menu.
                    menuSlider.resetAlpha ();
                    v.setAlpha ( 1f );
                    productListFragment.setAdapter(ResourceManager.menusArray.get(j));
                }
            } );
        }
    }

    public void setOnPlaceOrderListener( View v){
        Button button = (Button)v.findViewById ( R.id.button );
        button.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick(View v) {
                if(ResourceManager.isLoggedIn) {
                    FragmentTransaction ft = getFragmentManager ( ).beginTransaction ( );
                    ft.replace ( R.id.container, new OrderFragment ( ), "OrderFragment" );
                    ft.addToBackStack ( "OrderFragment" );
                    ft.commit ( );
                    // Runs the replacement at once instead of leaving it queued.
                    getFragmentManager ( ).executePendingTransactions ();
                }else{
                    //login to place order
                    ToastedMainActivity activity = (ToastedMainActivity) getActivity ();
                    activity.displayLoginInPopup();
                }

            }
        } );
    }


    @Override
    public void onItemAdded() {
        this.displayPrice();
    }


    public void displayPrice(){

        ResourceManager.order.calculatePrice ();
        Double price = ResourceManager.order.getPrice ();
        // Splits the total into whole units and cents. For example, price 12.5 gives price%1 =
        // 0.5, which formats as "0.50", and substring(2) keeps "50", so the views read "12" and
        // ".50 SR".
        String unparsedDecimal = String.format ( "%.2f", price%1 );
        String decimal = unparsedDecimal.substring ( 2 );

        currentPriceView.setText ( "" + price.intValue () ) ;
        currentPriceViewDecimal.setText ( "." + decimal + " SR" );

    }
}
