/*
 * Adapts a list of Colmado stores for a Spinner, showing each store's name in the same row layout
 * for both the closed spinner and its drop-down list.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Colmado;

public class SpinnerStoreAdapter extends ArrayAdapter<String> {
    private final Context mContext;
    private final List<Colmado> items;
    private final int mResource;
    private final LayoutInflater mInflater;

    // Constructor
    public SpinnerStoreAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List items) {
        // A text view id of 0 is passed because ArrayAdapter's own views are not used: both view
        // methods go to createItemView. Each element must be a Colmado for getName to be read.
        super(context, resource, 0, items);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.items = items;

    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * Inflates a new view on every call without reusing convertView and sets R.id.textItem to the
     * store name at this position; the layout given to the constructor must contain that id.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {
        final View view = mInflater.inflate(mResource, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.textItem);
        textView.setText(items.get(position).getName());

        return view;
    }
}
