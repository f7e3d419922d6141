/*
 * List adapter for a booth's linked items: swap replaces the whole list and redraws, and getView
 * turns each item into a single line of text.
 */
package com.brivivel.android.app.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivivel.android.app.model.features.items.NamedItem;
import com.brivivel.android.app.model.features.items.Session;

import java.util.List;

/**
 * The items linked to a booth, one row each with the item's name (a session: its title).
 */
public class BoothContentAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Held as passed, not copied; null until the first swap, which getCount reads as zero rows.
     */
    private List<Parcelable> mItems;

    public BoothContentAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void swap(List<Parcelable> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Null before the first swap.
     */
    public List<Parcelable> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Parcelable getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so after a swap the same id can name a different item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, so recycled and newly inflated rows are
        // cast the same way.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        Parcelable item = getItem(position);
        // Each item must be a NamedItem or a Session: a NamedItem shows its name, and anything
        // else is cast to Session and shows its title.
        view.setText(item instanceof NamedItem ? ((NamedItem) item).name : ((Session) item).title);
        return view;
    }
}
