/*
 * Renders each OrderInfo in a list as a row with its number, how long ago it was made, and a check
 * icon when the order is completed.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;

import java.util.ArrayList;

public class OrderInfoAdapter extends ArrayAdapter<OrderInfo> {
    ArrayList<OrderInfo> list;
    public OrderInfoAdapter(Context context, int textViewResourceId, ArrayList<OrderInfo> list){
        super(context, textViewResourceId, list);
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so no row state
        // carries over between positions.
        View v = vi.inflate(R.layout.order_info_list_item, null);
        TextView orderNumber = (TextView)v.findViewById(R.id.order_number);
        // Reads from the list passed to the constructor, which is also the adapter's backing list.
        orderNumber.setText("Order # " + list.get(position).getNumber());

        TextView orderDate = (TextView) v.findViewById(R.id.order_date);
        orderDate.setText("Made " + list.get(position).getElapsedTimeToDisplay());

        // Matches "completed" in any letter case; for other statuses the icon keeps the visibility
        // set in the layout.
        if(list.get(position).getStatus().equalsIgnoreCase("completed")){
            ImageView imageView = (ImageView) v.findViewById(R.id.order_completed_check_icon);
            imageView.setVisibility(View.VISIBLE);
        }



        return v;
    }
}
