/*
 * Lists the items of one Menu through ItemAdapter and titles the screen with the menu name.
 * setMenu and setOnItemAddedListener must be called before the view is created, because
 * onViewCreated reads the menu name and hands the listener to the adapter. A long press toggles an
 * item's state and refreshes the list, and setAdapter can later swap in another menu.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;

import java.util.ArrayList;

public class ProductListFragment extends ListFragment {

    public Menu menu;
    public ArrayList<Item> itemlist;
    private TextView textView = null;
    public ItemAdapter.OnItemAddedListener listener;
    public ItemAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init sets the title before setAdapter runs, so setAdapter finds textView non-null and
        // titles the list again.
        setOnItemLongClickListeners(view);
        init();
        setAdapter(menu);
    }

    public void init(){
        setTextView(menu.getName());
    }

    public void setAdapter(Menu menu){

        this.menu = menu;
        // The adapter is built on menu.items, so passing a new menu replaces both the rows and the
        // title.
        adapter = new ItemAdapter(getActivity(),R.layout.list_item,menu.items);
        setListAdapter(adapter);
        if(textView != null)
            textView.setText(menu.getName());
        // If setOnItemAddedListener was never called, a null listener is passed on as it is.
        adapter.setOnItemAddedListener(listener);
    }
    void setTextView(String text){
        // The title view is found through the activity, so it must exist in the activity's layout.
        textView = (TextView) getActivity().findViewById(R.id.listTitle);
        textView.setText(text);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    public static ProductListFragment newInstance(){
        return new ProductListFragment();
    }
    public void setOnItemLongClickListeners(View v) {
        final ListView lv = (ListView)v.findViewById(android.R.id.list);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // toggleState changes the item itself; getView then rebinds the pressed row at
                // once, and notifyDataSetChanged redraws the rest.
                Item item = (Item)parent.getItemAtPosition(position);
                item.toggleState();
                lv.getAdapter().getView(position, view, parent);
                adapter.notifyDataSetChanged();



                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    public void setMenu(Menu menu){
        this.menu = menu;
    }

    public void setOnItemAddedListener(ItemAdapter.OnItemAddedListener listener){
        this.listener = listener;
    }
}
