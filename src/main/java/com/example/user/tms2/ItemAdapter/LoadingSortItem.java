/*
 * Shows one row per map in listData. It copies six string values ("ID", three "truckDriverName"
 * entries, "state1" and "completionDate") into the TextViews of a freshly inflated
 * item_loading_sort view.
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 装运单排序Adapter
 */

public class LoadingSortItem extends BaseAdapter {
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    ArrayList<HashMap<String, Object>> listData;
    Context context;

    /**
     * Holds the list by reference; getCount reads its size on each call.
     */
    public LoadingSortItem(Context context, ArrayList<HashMap<String, Object>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Inflates a new view on every call and ignores the recycled one, so no holder is needed.
        // Each value is cast to String: a missing key shows empty text, and a non-String value
        // throws ClassCastException.
        view = LayoutInflater.from(context).inflate(R.layout.item_loading_sort, null);
        ((TextView) view.findViewById(R.id.ID)).setText((String) listData.get(position).get("ID"));
        ((TextView) view.findViewById(R.id.name_1)).setText((String) listData.get(position).get("truckDriverName1"));
        ((TextView) view.findViewById(R.id.name_2)).setText((String) listData.get(position).get("truckDriverName2"));
        ((TextView) view.findViewById(R.id.name_3)).setText((String) listData.get(position).get("truckDriverName3"));
        ((TextView) view.findViewById(R.id.state)).setText((String) listData.get(position).get("state1"));
        ((TextView) view.findViewById(R.id.doneTime)).setText((String) listData.get(position).get("completionDate"));
        return view;
    }
}
