/*
 * Shows the modifier choices for one order item and attaches the one the user taps. The item's
 * position comes from the fragment arguments and is used to look the item up in
 * ResourceManager.order. The MenuSlider gets one image per modifier group in
 * ResourceManager.modifierArray, and tapping an image swaps the list to that group's items.
 * Tapping a list row adds that modifier to the order item at the same position, then pops the back
 * stack.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

import java.util.ArrayList;

public class AddModifiersFragment extends Fragment{

    private ListView listView;
    private MenuSlider menuSlider;
    private OrderItem mCurrentOrderItem;
    private int mCurrentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.add_modifiers_fragment, container, false);
        // The arguments must carry "position". The same index picks the item here and is later
        // passed to addModifierToOrderItem, so both calls refer to the same order entry.
        mCurrentPosition = getArguments().getInt("position");
        mCurrentOrderItem = ResourceManager.order.getItems().get(mCurrentPosition);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuSlider = (MenuSlider) view.findViewById(R.id.MenuSlider);
        ArrayList<ImageView> list = new ArrayList<>();
        // Images are added in modifierArray order, so slider image i stands for group i;
        // setListenersForMenuSlider relies on this match.
        for(Menu i: ResourceManager.modifierArray){
            list.add(menuSlider.getImageView(getActivity(), i.getImage()));
        }
        menuSlider.addImageViews(list);
        setListenersForMenuSlider();
        listView = (ListView) view.findViewById(android.R.id.list);
        ModifierAdapter modifierAdapter = new ModifierAdapter(getActivity(),R.layout.list_item_checkout, ResourceManager.modifierArray.get(0).items);
        modifierAdapter.setCurrentItem(mCurrentOrderItem);
        listView.setAdapter(modifierAdapter);
        // The first group is listed by default, so its slider image is set fully opaque to mark it
        // as the selected one.
        menuSlider.menus.get(0).setAlpha(1f);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = (Item) parent.getItemAtPosition(position);
                ResourceManager.order.addModifierToOrderItem(item, mCurrentPosition);
                // One tap adds a single modifier and leaves the screen, so choosing a second
                // modifier means opening this screen again.
                getFragmentManager().popBackStack();
            }
        });
    }

    public void setListenersForMenuSlider(){
        for(int i=0; i<ResourceManager.modifierArray.size(); i++){
            // The click listener needs a final copy of the loop index to know which group it
            // opens.
            final int j = i;
            menuSlider.menus.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModifierAdapter modifierAdapter = new ModifierAdapter(getActivity(), R.layout.list_item_checkout, ResourceManager.modifierArray.get(j).items);
                    modifierAdapter.setCurrentItem(mCurrentOrderItem);
                    listView.setAdapter(modifierAdapter);
                    // Every image is reset first and then the tapped one is set to full opacity,
                    // so only one image looks selected at a time.
                    menuSlider.resetAlpha();
                    v.setAlpha(1f);
                }
            });
        }
    }
}
