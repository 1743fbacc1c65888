/*
 * Shows detail rows. For each map in listData, getView inflates a new item_loading_task_datiled
 * view and fills four TextViews with the "vin", "locationNo", "ID" and "carType" strings.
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
 * 装运单作业详情Adapter
 */

public class LoadingTaskItemDatiled extends BaseAdapter {

    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    ArrayList<HashMap<String, Object>> listData;
    Context context;

    /**
     * Holds the caller's list by reference; getCount reads its size on each call.
     */
    public LoadingTaskItemDatiled(Context context, ArrayList<HashMap<String, Object>> listData) {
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
        // The recycled view is ignored and a new one is inflated on each call. "locationNo" is
        // shown in the view whose id names a storage name. Values are cast to String, so a missing
        // key shows empty text.
        view = LayoutInflater.from(context).inflate(R.layout.item_loading_task_datiled, null);
        ((TextView) view.findViewById(R.id.Loading_taskDatiled_vin)).setText((String) listData.get(position).get("vin"));
        ((TextView) view.findViewById(R.id.Loading_taskDatiled_storageName)).setText((String) listData.get(position).get("locationNo"));
        ((TextView) view.findViewById(R.id.ID)).setText((String) listData.get(position).get("ID"));
        ((TextView) view.findViewById(R.id.Loading_taskDatiled_CarTypr)).setText((String) listData.get(position).get("carType"));
        return view;
    }
}
