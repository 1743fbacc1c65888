/*
 * Lists dispatch orders during vehicle entry. Each row shows a map's "dispatchNo", "scanNum" and
 * "noScanNum" strings. Tapping any of the three calls reDisShow on the static
 * CarEntryActivity.instance with the row position and a filter string. That instance must already
 * be set when a row is tapped, or the tap throws NullPointerException.
 */
package com.example.user.tms2.ItemAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms2.R;
import com.example.user.tms2.UI.CarEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车辆进场--显示多个调度单的adapter
 */

public class ScanMoreItem extends BaseAdapter {
    ArrayList<HashMap<String, Object>> listData;
    Context context;

    public ScanMoreItem(Context context, ArrayList<HashMap<String, Object>> listData) {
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
        // A new view is inflated on every call, so each set of listeners below belongs to one
        // freshly built row.
        view = LayoutInflater.from(context).inflate(R.layout.item_scanmore_list, null);
        TextView disNoView = (TextView) view.findViewById(R.id.disNO);
        disNoView.setText((String) listData.get(position).get("dispatchNo"));
        TextView scanNumView = (TextView) view.findViewById(R.id.scanNum);
        scanNumView.setText((String) listData.get(position).get("scanNum"));
        TextView noScanNumView = (TextView) view.findViewById(R.id.NoscanNum);
        noScanNumView.setText((String) listData.get(position).get("noScanNum"));
        //给调度单号添加跳转的监听
        disNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dispatch number passes an empty filter string.
                CarEntryActivity.instance.reDisShow(position, "");
            }
        });
        //给已经扫描添加跳转的监听
        scanNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanned count passes "1".
                CarEntryActivity.instance.reDisShow(position, "1");
            }
        });
        //给未扫描添加跳转的监听
        noScanNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unscanned count passes "0"; position is the final parameter captured by each
                // listener.
                CarEntryActivity.instance.reDisShow(position, "0");
            }
        });
        return view;
    }
}
