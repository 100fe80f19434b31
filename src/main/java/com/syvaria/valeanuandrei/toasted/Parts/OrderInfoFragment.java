/*
 * Shows the details of one entry of ResourceManager.OrderInfoList, chosen by the position
 * argument: its number, its age and its status image. A five-second countdown fills the minute and
 * second fields, then swaps the timer for a completed message. The feedback button opens
 * OrderFeedbackFragment for the same position, replacing this fragment and adding the step to the
 * back stack.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

public class OrderInfoFragment extends Fragment {

    TextView timerSeconds;
    TextView timerMinutes;
    OrderInfo item;
    LinearLayout completedOrder;
    LinearLayout timerLayout;
    @Nullable
    @Override


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_info_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Button feedbackButton = (Button)view.findViewById(R.id.feedback_button);

        // The caller must supply position in the arguments; it indexes the shared list and is
        // passed unchanged to the feedback screen.
        final int position = getArguments().getInt("position");
        item = ResourceManager.OrderInfoList.get(position);

        TextView orderNumber = (TextView)view.findViewById(R.id.order_number);
        orderNumber.setText("Order # " + item.getNumber());

        TextView orderDate = (TextView) view.findViewById(R.id.order_date);
        orderDate.setText("Made " + item.getElapsedTimeToDisplay());

        timerMinutes = (TextView) view.findViewById(R.id.timer_minutes);
        timerSeconds = (TextView) view.findViewById(R.id.timer_seconds);
        completedOrder = (LinearLayout) view.findViewById(R.id.completed_message);
        timerLayout = (LinearLayout) view.findViewById(R.id.timer);
        ImageView statusImage  = (ImageView) view.findViewById(R.id.status_image);
        item.setStatusImage(statusImage, item.getStatus());


        // Runs for 5000 ms with a tick about every 1000 ms, whatever the order's status is.
        CountDownTimer timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // With 4000 ms left this shows 0 minutes and 4 seconds; the seconds field holds
                // the total remaining seconds.
                timerMinutes.setText(""+ millisUntilFinished / 1000 / 60);
                timerSeconds.setText(""+ millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {

                // When the countdown ends, the completed message takes the timer's place.
                completedOrder.setVisibility(View.VISIBLE);
                timerLayout.setVisibility(View.GONE);
            }
        };
        timer.start();

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OrderFeedbackFragment orderFeedbackFragment = new OrderFeedbackFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);

                orderFeedbackFragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.container, orderFeedbackFragment, "OrderFeedbackFragment");
                ft.addToBackStack("OrderFeedbackFragment");
                ft.commit();
                // Runs the replacement at once, so the feedback screen is in place when the click
                // handler returns.
                getFragmentManager().executePendingTransactions();
            }
        });

    }

}
