/*
 * Builds the menu item rows and lets the user add an item to ResourceManager.order in a chosen
 * quantity. Each row shows the item's image, name, description and price. Its cart button opens a
 * dialog with a 1 to 99 number picker. Accepting adds that many OrderItem entries, calls the
 * OnItemAddedListener and refreshes the list, so rows for items already ordered show a check mark
 * and "Qty: n".
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<Item> {
    public interface OnItemAddedListener{
        void onItemAdded();
    }
    /**
     * This listener is called on every accepted add, so it has to be set before any dialog is
     * confirmed.
     */
    OnItemAddedListener listener;
    public void setOnItemAddedListener(OnItemAddedListener listener){
        this.listener = listener;
    }
    /**
     * This quantity is shared by the whole adapter and holds the picker value of the dialog that
     * is open.
     */
    int quantity;
    ArrayList<Item> items;
    ImageView checkMark;
    public ItemAdapter(Context context, int textViewResourceId,
                       ArrayList<Item> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        View v = convertView;
        final Item item = items.get(position);
        // Only items with state 0 get a row built. For any other state, convertView is returned as
        // given when there is one; a list built afresh has none, so the row is built then too.
        if(item.getState() == 0 || v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item, null);

            if (item != null) {
                checkMark = (ImageView) v.findViewById(R.id.check_mark);
                ImageView img = (ImageView) v.findViewById(R.id.item_image);

                TextView title = (TextView) v.findViewById(R.id.item_title);
                TextView description = (TextView) v.findViewById(R.id.item_description);
                TextView itemPrice = (TextView) v.findViewById(R.id.item_price);
                // The image URL is the server string resource, followed by
                // "assets/images/menu_items/" and the item's image file name.
                displayImage(img, getContext().getResources().getString(R.string.Server) + "assets/images/menu_items/" + item.urltoImage);

                if (title != null) {
                    title.setText(item.getName());
                }

                if (description != null) {
                    description.setText(item.getDescription());
                }

                if (itemPrice != null) {
                    itemPrice.setText("" + item.getPrice());
                }

                TextView addToOrder = (TextView) v.findViewById(R.id.cart_button);

                addToOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = getDialog();
                        ImageButton accept = (ImageButton) dialog.findViewById(R.id.accept);
                        ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
                        NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
                        // The picker limits the choice to 1 to 99. quantity is reset to 1 to match
                        // the picker's starting value, so accepting without scrolling adds one
                        // item.
                        numberPicker.setMinValue(1);
                        numberPicker.setMaxValue(99);
                        quantity = 1;
                        numberPicker.setWrapSelectorWheel(false);
                        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                quantity = newVal;
                            }
                        });
                        accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each unit becomes its own OrderItem, so a quantity of 3 adds
                                // three separate entries to the order.
                                for (int i = 0; i < quantity; i++) {
                                    ResourceManager.order.addItem(new OrderItem(item));
                                }
                                listener.onItemAdded();
                                if (quantity != 0) {
                                    checkMark.setVisibility(View.VISIBLE);
                                    // Refreshing makes getView run again, so rows for ordered
                                    // items pick up the check mark and the "Qty:" count below.
                                    notifyDataSetChanged();
                                }
                                dialog.dismiss();
                                // Resetting to 0 keeps the next dialog from using a stale value;
                                // each dialog sets it back to 1 when it opens.
                                quantity = 0;
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quantity = 0;
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });

                // For an item already in the order, the cart button's text becomes the count, such
                // as "Qty: 2" after two adds.
                if (ResourceManager.order.contains(item)) {
                    v.findViewById(R.id.check_mark).setVisibility(View.VISIBLE);
                    TextView textView = (TextView) v.findViewById(R.id.cart_button);
                    textView.setText("Qty: "+ ResourceManager.order.count(item));
                }
            }
        }

        return v;
    }

    /**
     * Each tap builds a new dialog, which closes on back or on a touch outside it.
     */
    private Dialog getDialog() {
        Dialog d = new Dialog(getContext(), R.style.myDialog);
        d.setContentView(R.layout.add_item_dialog);
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        return d;
    }

    /**
     * Loading is handed to the shared ResourceManager.imageLoader, which fills the view from the
     * URL.
     */
    private void displayImage(ImageView v, String URL){
        ResourceManager.imageLoader.DisplayImage(URL, v);
    }

}
