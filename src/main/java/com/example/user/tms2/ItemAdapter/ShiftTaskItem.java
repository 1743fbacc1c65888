/*
 * Lists shift tasks. Each getView inflates a new item_shift_task view and copies the vin, two
 * dates, color, type and "vehicleLaneNo" strings from the row map. It derives a status label from
 * "truckLaneNo" and numbers rows from 1: position 0 shows "1", because position + 1 is added first
 * and then joined to "".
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
 * 倒车移位任务--显示任务
 */

public class ShiftTaskItem extends BaseAdapter {
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    Context context;
    ArrayList<HashMap<String, Object>> listData;

    /**
     * Keeps the list by reference; getCount reads its size on each call.
     */
    public ShiftTaskItem(Context context, ArrayList<HashMap<String, Object>> listData) {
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

        // The recycled view is ignored; every call builds the row from scratch.
        view = LayoutInflater.from(context).inflate(R.layout.item_shift_task, null);
        ((TextView) view.findViewById(R.id.shift_task_vin)).setText((String) listData.get(position).get("vin"));
        ((TextView) view.findViewById(R.id.shift_task_appointDate)).setText((String) listData.get(position).get("truckSendDate"));
        ((TextView) view.findViewById(R.id.shift_task_outDate)).setText((String) listData.get(position).get("outStockDate"));
        ((TextView) view.findViewById(R.id.shift_task_carColor)).setText((String) listData.get(position).get("carColor"));
        ((TextView) view.findViewById(R.id.shift_task_carType)).setText((String) listData.get(position).get("carType"));
        TextView daoche_status = view.findViewById(R.id.daochezhuangtai);
        // A "truckLaneNo" equal to "0" shows "未倒库", and any other value shows "倒库中". The key must
        // be present, since equals is called on its value.
        if (listData.get(position).get("truckLaneNo").equals("0")) {
            daoche_status.setText("未倒库");
        } else {
            daoche_status.setText("倒库中");
        }
        ((TextView)view.findViewById(R.id.shift_task_xuhao)).setText(position + 1 + "");
        ((TextView)view.findViewById(R.id.shift_task_carLine2)).setText((String) listData.get(position).get("vehicleLaneNo"));
        return view;
    }
}
