/*
 * Draws each order item as a checkout row with its name, price, an add-modifier button, a delete
 * control and one sub-row per modifier. Deletions go straight to ResourceManager.order, after
 * which the adapter refreshes and notifies its OnItemDeletedListener.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

import java.util.ArrayList;

public class OrderAdapter extends ArrayAdapter<OrderItem> {
    private OnItemDeletedListener listener;

    public interface OnItemDeletedListener {
        public void onItemDeleted();
    }

    ArrayList<OrderItem> items;
    private View.OnClickListener myCustomListener;

    public void setOnAddModClickListener( View.OnClickListener listener){
        this.myCustomListener = listener;
    }

    public void setOnItemDeletedListener(OnItemDeletedListener listener) {
        this.listener = listener;
    }

    public OrderAdapter(Context context, int textViewResourceId,
                        ArrayList<OrderItem> items) {
        super(context, textViewResourceId, items);
        this.items = items;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so the modifier sub-rows added below never pile
        // up on a reused view.
        v = vi.inflate(R.layout.list_item_checkout, null);
        TextView itemPrice = (TextView) v.findViewById(R.id.price);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.mylayout);

        Item item = items.get(position).getItem();
        itemPrice.setText(item.getPrice()+" SR");

        if (item != null) {
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(item.getName());
        }
        ImageButton b = (ImageButton) v.findViewById(R.id.button5);
        // One shared click listener serves every row, and the tag carries the row position so the
        // listener can tell which order item was tapped.
        b.setOnClickListener(myCustomListener);
        b.setTag(position);

        LinearLayout deleteItem = (LinearLayout) v.findViewById(R.id.deleteButton);
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The removal hits ResourceManager.order, so the list updates only if this adapter
                // wraps that order's item list. The listener must have been set, as it is called
                // without a check.
                ResourceManager.order.deleteItem(position);
                notifyDataSetChanged();
                listener.onItemDeleted();
            }
        });

        //inflate all the modifiers as their own individual linear layouts, and add them to the linear layout
        for(int i=0;i<items.get(position).getModifiers().size();i++){
            // j fixes this modifier's index for its delete button. After a delete,
            // notifyDataSetChanged redraws the rows so the indices match the shortened list again.
            final int j = i;
            View view = vi.inflate(R.layout.modifier_list_item_in_order_fragment, null);
            TextView textView = (TextView) view.findViewById(R.id.modifier_name);
            ImageButton deleteModifier = (ImageButton) view.findViewById(R.id.deleteModifierButton);

            textView.setText(items.get(position).getModifiers().get(i).getName());
            deleteModifier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResourceManager.order.deleteModifier(position, j);
                    notifyDataSetChanged();
                    listener.onItemDeleted();
                }
            });

            linearLayout.addView(view);
        }


        return v;
    }
}
