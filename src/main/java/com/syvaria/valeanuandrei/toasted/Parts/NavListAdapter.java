/*
 * Binds NavListItem objects to rows inflated from one layout resource. That layout must contain
 * TextViews with the ids nav_title and nav_description.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.R;

import java.util.ArrayList;

/**
 * Rows of the navigation list: each entry's title above its description.
 */
public class NavListAdapter extends ArrayAdapter<NavListItem> {
    /**
     * The row layout id, inflated in getView whenever the list offers no recycled row.
     */
    private int layout;

    public NavListAdapter(Context context, int layout, ArrayList<NavListItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is. Both texts are set every time, so no text from an
        // earlier position remains; attachToRoot is false because the list adds the row itself.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        NavListItem item = getItem(position);
        ((TextView) v.findViewById(R.id.nav_title)).setText(item.getTitle());
        ((TextView) v.findViewById(R.id.nav_description)).setText(item.getDescription());
        return v;
    }
}
