/*
 * Backs a drop-down with a full list and a filtered view of that list. The filter scans the full
 * list for items whose text contains the typed text, swaps the matches in as the view, and asks
 * the widget to redraw. getCount, getItem and getView read only the filtered view.
 */
package com.example.user.tms2.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView 的下拉适配器：输入的文字出现在选项中任意位置即列出该选项
 */
public class ArrayAdapter<T> extends BaseAdapter implements Filterable {
    private Context context;
    private int resource;
    private List<T> objects;
    /**
     * Starts as the very same list as objects. After the first filter it is a new list, so later
     * changes to objects show only after filtering again.
     */
    private List<T> shown;

    public ArrayAdapter(Context context, int resource, List<T> objects) {
        this.context = context;
        this.resource = resource;
        this.objects = objects;
        this.shown = objects;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when no reused view is passed in. The layout's root must be a
            // TextView because of the cast below.
            view = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        ((TextView) view).setText(getItem(position).toString());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> list = new ArrayList<T>();
                for (T item : objects) {
                    // The match is case-sensitive and may fall anywhere in the text: typing "12"
                    // keeps "A123" but drops "A21". A null constraint keeps every item.
                    if (constraint == null || item.toString().contains(constraint)) {
                        list.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the matches; an empty match list leaves the drop-down with no rows.
                shown = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
