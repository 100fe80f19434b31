/*
 * Shows the logged-in user's orders from ResourceManager.OrderInfoList. If that list is null when
 * the view is created, GetOrdersForLoggedInUser fetches it for the user's id and then calls
 * onGotOrders, which refreshes the adapter and swaps the progress bar for the content. Otherwise
 * the content shows at once. Tapping a row opens OrderInfoFragment with that row's index.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.Tasks.GetOrdersForLoggedInUser;
import com.syvaria.valeanuandrei.toasted.ToastedMainActivity;

public class TrackOrderFragment extends Fragment implements GetOrdersForLoggedInUser.OnGotOrdersListener {

    /**
     * Built over ResourceManager.OrderInfoList; onGotOrders notifies it so the rows redraw.
     */
    private OrderInfoAdapter listAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.track_order_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires ResourceManager.loggedInUser to be non-null; TaskSelectionFragment opens this
        // screen only when isLoggedIn is set.
        if (ResourceManager.OrderInfoList == null) {
            new GetOrdersForLoggedInUser((ToastedMainActivity) getActivity(), this).execute(ResourceManager.loggedInUser.getUserId());
        } else {
            view.findViewById(R.id.get_orders_progress_bar).setVisibility(View.GONE);
            view.findViewById(R.id.track_order_content).setVisibility(View.VISIBLE);
        }

        // The list is wired up even while a fetch is running and fills when onGotOrders notifies
        // the adapter.
        initListView(view);
        initRefreshButton(view, this);
    }

    /**
     * listener is passed in as this fragment so the anonymous click class can hand it to each new
     * task.
     */
    private void initRefreshButton(View view, final GetOrdersForLoggedInUser.OnGotOrdersListener listener) {
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.refresh_button);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh always fetches again. onGotOrders then redraws the list and switches
                // which views are visible.
                new GetOrdersForLoggedInUser((ToastedMainActivity) getActivity(), listener).execute(ResourceManager.loggedInUser.getUserId());
            }
        });
    }

    private void initListView(View view) {
        final ListView listView = (ListView) view.findViewById(android.R.id.list);

        listAdapter = new OrderInfoAdapter(getActivity(), 0, ResourceManager.OrderInfoList);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               OrderInfoFragment orderInfoFragment = new OrderInfoFragment();
                Bundle bundle = new Bundle();
                // Passes the tapped row's index; the third row, for example, passes 2 under
                // "position" and is pushed on the back stack as "OrderInfoFragment2".
                bundle.putInt("position", position);
                orderInfoFragment.setArguments(bundle);

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.container, orderInfoFragment, "OrderInfoFragment");
                ft.addToBackStack("OrderInfoFragment" + position);
                ft.commit();
                getFragmentManager().executePendingTransactions();
            }
        });
    }

    /**
     * Views are looked up through the fragment's view; the fetch can end after the user has left
     * this screen, and then there is none.
     */
    @Override
    public void onGotOrders() {
        // The adapter is notified before the view check, so it refreshes even when the screen has
        // already gone.
        listAdapter.notifyDataSetChanged();
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.get_orders_progress_bar).setVisibility(View.GONE);
        view.findViewById(R.id.track_order_content).setVisibility(View.VISIBLE);
    }
}
