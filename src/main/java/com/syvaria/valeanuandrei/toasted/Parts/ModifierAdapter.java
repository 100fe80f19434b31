/*
 * Builds one list row per modifier item, showing its name, its price when nonzero and a check mark
 * when the current order item already holds it.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;

import java.util.ArrayList;

public class ModifierAdapter extends ArrayAdapter<Item> {
    ArrayList<Item> items;
    private OrderItem orderItem;


    /**
     * Must be called before rows are drawn, since getView asks this order item which modifiers it
     * contains.
     */
    public void setCurrentItem ( OrderItem item ) {
        this.orderItem = item;
    }

    public ModifierAdapter(Context context, int textViewResourceId,
                           ArrayList<Item> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each row starts from the layout's own visibility
        // for the price and check mark views.
        v = vi.inflate(R.layout.modifier_list_item, null);

        Item item = items.get(position);

        if (item != null) {
            ImageView checkMark = (ImageView) v.findViewById(R.id.check_mark);
            TextView title = (TextView) v.findViewById(R.id.name);
            LinearLayout priceLayout = (LinearLayout)v.findViewById(R.id.price_layout);
            TextView priceView = (TextView)v.findViewById(R.id.price_text);

            // Free modifiers, with a price of exactly 0.0, keep the price layout as the layout
            // file defines it.
            if (item.getPrice() != 0.0) {
                priceLayout.setVisibility(View.VISIBLE);
                priceView.setText(item.getPrice()+"");
            }

            if (title != null) {
                title.setText(item.getName());
            }

            if(orderItem.containsMod(item)) {
                checkMark.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }
}
