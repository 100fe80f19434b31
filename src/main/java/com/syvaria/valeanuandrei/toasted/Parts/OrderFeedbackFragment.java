/*
 * Shows the number and elapsed time of one past order, picked from ResourceManager.OrderInfoList
 * by the position passed in its arguments.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

public class OrderFeedbackFragment extends Fragment {
    TextView orderDate;
    TextView orderNumber;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate ( R.layout.order_feedback_fragment, container, false );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated ( view, savedInstanceState );
        this.orderNumber = (TextView) view.findViewById ( R.id.order_number );
        this.orderDate = (TextView) view.findViewById ( R.id.order_date );

        // Arguments must be set with an int under "position". A missing key reads as 0, and the
        // position must fall inside OrderInfoList.
        final int position = getArguments ( ).getInt ( "position" );
        OrderInfo item = ResourceManager.OrderInfoList.get ( position );

        orderNumber.setText ( "Order # " + item.getNumber ( ) );
        orderDate.setText ( "Made " + item.getElapsedTimeToDisplay ( ) );

    }
}
