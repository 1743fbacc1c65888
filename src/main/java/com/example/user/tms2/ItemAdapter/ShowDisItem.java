/*
 * Lists notice rows. Each getView inflates a new item_showdis_view and copies six strings from the
 * row map ("ID", "vin", "toCity", "dealerName", "carTypeName" and "isScan") into its TextViews.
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
 * 装车通知界面Adapter
 */

public class ShowDisItem extends BaseAdapter {
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    ArrayList<HashMap<String, Object>> listData;
    Context context;

    /**
     * Keeps the caller's list by reference; getCount reads its size on each call.
     */
    public ShowDisItem(Context context, ArrayList<HashMap<String, Object>> listData){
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
        // There is no recycling: every call builds a fresh view. Each value is cast to String, so
        // a missing key shows empty text and a non-String value throws ClassCastException.
        view = LayoutInflater.from(context).inflate(R.layout.item_showdis_view, null);

        ((TextView)view.findViewById(R.id.ID)).setText((String) listData.get(position).get("ID"));
        ((TextView)view.findViewById(R.id.vin)).setText((String) listData.get(position).get("vin"));
        ((TextView)view.findViewById(R.id.toCity)).setText((String) listData.get(position).get("toCity"));
        ((TextView)view.findViewById(R.id.dealerName)).setText((String) listData.get(position).get("dealerName"));
        ((TextView)view.findViewById(R.id.carTypeName)).setText((String) listData.get(position).get("carTypeName"));
        ((TextView)view.findViewById(R.id.isScan)).setText((String) listData.get(position).get("isScan"));
        return view;
    }
}
