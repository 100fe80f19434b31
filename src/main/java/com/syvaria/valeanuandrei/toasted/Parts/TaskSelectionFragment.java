/*
 * Start screen with two image buttons: one always opens the menu, and the other opens order
 * tracking only for a logged-in user and otherwise asks the host activity for its login popup.
 * Each opens its screen by replacing R.id.container and adding the change to the back stack, so
 * Back returns here.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.ToastedMainActivity;

public class TaskSelectionFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.task_selection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Found through the fragment's own view, so both ids must be in task_selection_fragment.
        ImageButton orderButton = (ImageButton) view.findViewById(R.id.imageButton);
        ImageButton trackOrderButton = (ImageButton) view.findViewById(R.id.imageButton2);

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = TaskSelectionFragment.this.getFragmentManager();

                fragmentManager.beginTransaction()
                        .replace(R.id.container, new MenuFragment(), "MENU_LIST")
                        .addToBackStack("MenuFragment")
                        .commit();
                // Carries out the replace at once instead of on a later main-thread pass.
                fragmentManager.executePendingTransactions();
            }
        });

        trackOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gates tracking on the login flag, because TrackOrderFragment reads the logged-in
                // user's id as soon as its view is created.
                if (ResourceManager.isLoggedIn) {
                    FragmentManager fragmentManager = TaskSelectionFragment.this.getFragmentManager();

                    fragmentManager.beginTransaction()
                            .replace(R.id.container, new TrackOrderFragment(), "TRACK_ORDER")
                            .addToBackStack("Track_order")
                            .commit();
                    fragmentManager.executePendingTransactions();
                } else {
                    // The cast requires the host activity to be ToastedMainActivity.
                    ToastedMainActivity t = (ToastedMainActivity)getActivity();
                    t.displayLoginInPopup();
                }
            }
        });
    }
}
