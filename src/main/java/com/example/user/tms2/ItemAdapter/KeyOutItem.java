/*
 * Adapter for a list of VIN rows, each with a checkbox; each row's map needs a "vin" entry.
 * Checked state lives in a static map from position to boolean, and the constructor rebuilds it
 * with false for every row. getIsSelected exposes that map, and getView only draws from it.
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.user.tms2.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 钥匙出库--待出库VIN列表，每行一个复选框
 */

public class KeyOutItem extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> listData;
    private Context context;
    //每行复选框的选中状态，按位置保存
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public KeyOutItem(ArrayList<HashMap<String, Object>> listData, Context context) {
        this.listData = listData;
        this.context = context;
        // The map is static, so creating a second adapter also resets the selection seen through
        // the first one.
        isSelected = new HashMap<Integer, Boolean>();
        // Entries exist only for positions present now, so listData must not grow while this
        // adapter is in use.
        for (int i = 0; i < listData.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * Returns the live map, not a copy, so a caller's put changes what getView shows on the next
     * redraw.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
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

    public static class ViewHolder {
        public TextView vin;
        public CheckBox cb;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_key_out, null);
            viewHolder = new ViewHolder();
            viewHolder.vin = (TextView) view.findViewById(R.id.key_out_vin);
            viewHolder.cb = (CheckBox) view.findViewById(R.id.key_out_cb);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Each row map needs a non-null "vin" value.
        viewHolder.vin.setText(listData.get(position).get("vin").toString());
        // Set from the map on every bind, so a recycled row takes the state of its new position
        // rather than its old one.
        viewHolder.cb.setChecked(isSelected.get(position));
        return view;
    }
}
